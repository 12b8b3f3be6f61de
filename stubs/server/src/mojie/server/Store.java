package mojie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the server replacement. Every table of seed.json (an array of objects)
 * becomes a mutable list of records; the files beside the seed are loaded into the default bucket
 * of the object store. Callers lock on the store while they read or change it.
 */
public class Store {

    public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** token -> uid of the user it acts as. */
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Long> tokenTimes = new HashMap<>();
    /** email -> {code, expiry in epoch seconds}; the code itself goes to the server log. */
    public final Map<String, String[]> emailCodes = new HashMap<>();
    /** custom-upload uuid -> object key uploaded from the phone page. */
    public final Map<String, String> customUploads = new HashMap<>();
    /** scan-login session -> uid that confirmed it. */
    public final Map<String, String> scanLogins = new HashMap<>();
    /** SecurityToken -> issued STS record (AccessKeyId, Expiration epoch seconds). */
    public final Map<String, JsonObject> stsTokens = new HashMap<>();
    /** "bucket/key" -> bytes and content type. */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Map<String, String> objectTypes = new HashMap<>();

    public String signKey;
    public String bucket;
    public List<String> buckets = new ArrayList<>();
    public JsonObject photoPrintDic;

    public static File defaultSeed() {
        String dir = System.getProperty("mojie.server.dir");
        if (dir != null) return new File(dir, "seed.json");
        File f = new File("stubs/server/seed.json");
        if (f.exists()) return f;
        return new File("seed.json");
    }

    public static Store load(File seedFile) throws IOException {
        Store s = new Store();
        JsonObject seed = JsonParser.parseString(
                new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray() || e.getKey().equals("buckets")) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
            s.tables.put(e.getKey(), rows);
        }
        s.signKey = str(seed, "sign_key");
        s.bucket = str(seed, "bucket");
        for (JsonElement b : seed.getAsJsonArray("buckets")) s.buckets.add(b.getAsString());
        s.photoPrintDic = seed.has("photo_print_dic") ? seed.getAsJsonObject("photo_print_dic") : new JsonObject();
        File files = new File(str(seed, "files"));
        if (!files.isAbsolute()) files = new File(seedFile.getAbsoluteFile().getParentFile(), str(seed, "files"));
        s.loadFiles(files, files);
        return s;
    }

    private void loadFiles(File root, File f) throws IOException {
        File[] list = f.listFiles();
        if (list == null) return;
        for (File c : list) {
            if (c.isDirectory()) {
                loadFiles(root, c);
            } else {
                String key = root.toPath().relativize(c.toPath()).toString().replace(File.separatorChar, '/');
                putObject(bucket, key, Files.readAllBytes(c.toPath()), null);
            }
        }
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    public JsonObject find(String table, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject r : table(table)) {
            if (value.equals(str(r, field))) return r;
        }
        return null;
    }

    public List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table)) {
            if (value != null && value.equals(str(r, field))) out.add(r);
        }
        return out;
    }

    /** Next numeric id of a table: one above the largest id it holds. */
    public int nextId(String table) {
        int max = 0;
        for (JsonObject r : table(table)) {
            try {
                max = Math.max(max, Integer.parseInt(str(r, "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    public JsonObject user(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : find("users", "uid", uid);
    }

    public String issueToken(String uid) {
        String token = Api.randomHex(32);
        tokens.put(token, uid);
        tokenTimes.put(token, nowSec());
        return token;
    }

    /** The last code sent to this email, or null (tests may read it instead of the log). */
    public synchronized String emailCode(String email) {
        String[] c = emailCodes.get(email == null ? null : email.toLowerCase());
        return c == null ? null : c[0];
    }

    public void putObject(String bucketName, String key, byte[] bytes, String type) {
        objects.put(bucketName + "/" + key, bytes);
        if (type != null && !type.isEmpty()) objectTypes.put(bucketName + "/" + key, type);
        else objectTypes.remove(bucketName + "/" + key);
    }

    public byte[] object(String bucketName, String key) {
        return objects.get(bucketName + "/" + key);
    }

    // ---- small record helpers ----

    public static String str(JsonObject o, String f) {
        if (o == null || !o.has(f) || o.get(f).isJsonNull()) return "";
        JsonElement e = o.get(f);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonArray arr(JsonObject o, String f) {
        return o != null && o.has(f) && o.get(f).isJsonArray() ? o.getAsJsonArray(f) : new JsonArray();
    }

    public static long nowSec() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String now() {
        return time(nowSec());
    }

    public static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sec * 1000L));
    }

    /** Epoch seconds of a "yyyy-MM-dd HH:mm:ss" time, 0 when empty or unreadable. */
    public static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
