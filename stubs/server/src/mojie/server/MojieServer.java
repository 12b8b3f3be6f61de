/*
 * Runs one loopback HTTP server for two kinds of traffic, both handled under a lock on the shared
 * Store. POSTs under v3/ and xcx/ go to Api and get JSON back. All other requests go to an
 * OSS-style object store. Multipart uploads are kept in memory from initiate through upload part,
 * list, complete and abort, keyed by upload id.
 */
package mojie.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local replacement of the app's server: one HTTP server answering both hosts the app talks to
 * (POST "v3/..." and "xcx/..." with form fields, JSON out) and the object store its uploads go to
 * (PUT/GET "/bucket/key", plus the multipart-upload calls of the OSS SDK). State lives in a
 * {@link Store} seeded from seed.json and the files beside it.
 */
public class MojieServer {

    /** One part of a multipart/form-data body. */
    public static class Part {
        String name = "";
        String filename = "";
        String type = "";
        byte[] bytes;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    /** uploadId -> "bucket/key" and its parts (part number -> bytes). */
    private final Map<String, String> uploadKeys = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploadParts = new HashMap<>();

    private MojieServer(int port, Store store) throws IOException {
        this.store = store;
        this.api = new Api(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8), null);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    public static MojieServer start(int port) throws IOException {
        return start(port, Store.defaultSeed());
    }

    public static MojieServer start(int port, File seedFile) throws IOException {
        return new MojieServer(port, Store.load(seedFile));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ , the base both app hosts point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MojieServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("[mojie-server] listening on " + server.baseUrl());
    }

    // ---- routing ----

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (method.equals("POST") && (path.startsWith("/v3/") || path.startsWith("/xcx/"))) {
            Api.Req r = new Api.Req();
            r.name = path.substring(1);
            r.query = query;
            r.files = new LinkedHashMap<>();
            r.form = new LinkedHashMap<>();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                r.multipart = true;
                for (Part p : parseMultipart(body, type)) {
                    if (p.filename.isEmpty()) {
                        r.form.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
                    } else {
                        r.files.put(p.name, p);
                    }
                }
            } else {
                r.form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            byte[] out;
            synchronized (store) {
                JsonObject answer = api.call(r);
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            send(ex, 200, "application/json;charset=utf-8", out, null);
            return;
        }
        synchronized (store) {
            objects(ex, method, path, query, body);
        }
    }

    // ---- object store ----

    private void objects(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body)
            throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String key = path.startsWith("/") ? path.substring(1) : path;
        String bucket = null;
        for (String b : store.buckets) {
            if (host.startsWith(b + ".")) bucket = b;
        }
        if (bucket == null) {
            int slash = key.indexOf('/');
            String first = slash < 0 ? key : key.substring(0, slash);
            if (store.buckets.contains(first)) {
                bucket = first;
                key = slash < 0 ? "" : key.substring(slash + 1);
            } else {
                bucket = store.bucket;
            }
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("x-oss-request-id", Api.randomHex(24).toUpperCase());
        // Writes are refused only for an unknown or expired STS token, and the Authorization
        // signature is never checked. OSS, by contrast, verifies the request signature and answers
        // SignatureDoesNotMatch when it is wrong.
        if (!method.equals("GET") && !method.equals("HEAD")) {
            String refusal = stsRefusal(ex);
            if (refusal != null) {
                sendXml(ex, 403, error(refusal, "The security token is not valid.", headers), headers);
                return;
            }
        }
        String uploadId = query.get("uploadId");
        if (method.equals("PUT") && uploadId != null) {
            TreeMap<Integer, byte[]> parts = uploadParts.get(uploadId);
            if (parts == null) {
                sendXml(ex, 404, error("NoSuchUpload", "The upload does not exist.", headers), headers);
                return;
            }
            parts.put(Integer.parseInt(query.get("partNumber")), body);
            headers.put("ETag", etag(body));
            send(ex, 200, null, new byte[0], headers);
        } else if (method.equals("PUT")) {
            store.putObject(bucket, key, body, ex.getRequestHeaders().getFirst("Content-Type"));
            headers.put("ETag", etag(body));
            send(ex, 200, null, new byte[0], headers);
        } else if (method.equals("POST") && query.containsKey("uploads")) {
            String id = Api.randomHex(32).toUpperCase();
            uploadKeys.put(id, bucket + "/" + key);
            uploadParts.put(id, new TreeMap<Integer, byte[]>());
            sendXml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + xml(key)
                    + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>", headers);
        } else if (method.equals("POST") && uploadId != null) {
            TreeMap<Integer, byte[]> parts = uploadParts.remove(uploadId);
            uploadKeys.remove(uploadId);
            if (parts == null) {
                sendXml(ex, 404, error("NoSuchUpload", "The upload does not exist.", headers), headers);
                return;
            }
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // Only part numbers are read from the completion body, so part ETags are ignored.
            // Out-of-order numbers are sorted instead of refused, and an empty list takes every
            // uploaded part. OSS answers InvalidPart for a mismatched ETag and InvalidPartOrder
            // for unsorted parts.
            Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            List<Integer> numbers = new ArrayList<>();
            while (m.find()) numbers.add(Integer.parseInt(m.group(1)));
            if (numbers.isEmpty()) numbers.addAll(parts.keySet());
            numbers.sort(Comparator.naturalOrder());
            for (Integer n : numbers) {
                if (!parts.containsKey(n)) {
                    sendXml(ex, 400, error("InvalidPart", "Part " + n + " was not uploaded.", headers), headers);
                    return;
                }
                all.write(parts.get(n));
            }
            store.putObject(bucket, key, all.toByteArray(), null);
            // The completed object's ETag is the MD5 of the whole assembled content. OSS gives
            // objects built by multipart upload an ETag that is not the plain MD5 of their
            // content.
            String tag = etag(all.toByteArray());
            sendXml(ex, 200, "<CompleteMultipartUploadResult><Location>" + xml("http://" + host + "/" + bucket + "/" + key)
                    + "</Location><Bucket>" + bucket + "</Bucket><Key>" + xml(key) + "</Key><ETag>" + xml(tag)
                    + "</ETag></CompleteMultipartUploadResult>", headers);
        } else if (method.equals("GET") && uploadId != null) {
            TreeMap<Integer, byte[]> parts = uploadParts.get(uploadId);
            if (parts == null) {
                sendXml(ex, 404, error("NoSuchUpload", "The upload does not exist.", headers), headers);
                return;
            }
            StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + bucket + "</Bucket><Key>" + xml(key)
                    + "</Key><UploadId>" + uploadId + "</UploadId><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> p : parts.entrySet()) {
                sb.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><ETag>").append(xml(etag(p.getValue())))
                        .append("</ETag><Size>").append(p.getValue().length).append("</Size></Part>");
            }
            sendXml(ex, 200, sb.append("</ListPartsResult>").toString(), headers);
        } else if (method.equals("DELETE")) {
            if (uploadId != null) {
                uploadParts.remove(uploadId);
                uploadKeys.remove(uploadId);
            } else {
                store.objects.remove(bucket + "/" + key);
            }
            send(ex, 204, null, null, headers);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] bytes = store.object(bucket, key);
            if (bytes == null) {
                sendXml(ex, 404, error("NoSuchKey", "The specified key does not exist.", headers), headers);
                return;
            }
            headers.put("ETag", etag(bytes));
            String type = store.objectTypes.get(bucket + "/" + key);
            send(ex, 200, type != null ? type : typeOf(key), method.equals("HEAD") ? null : bytes, headers);
        } else {
            sendXml(ex, 405, error("MethodNotAllowed", "The method is not allowed.", headers), headers);
        }
    }

    /** A request carrying an STS security token must carry one this server issued and that is still valid. */
    private String stsRefusal(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
        if (token == null) return null;
        JsonObject rec = store.stsTokens.get(token);
        if (rec == null) return "InvalidSecurityToken";
        if (rec.get("expires").getAsLong() < Store.nowSec()) return "SecurityTokenExpired";
        return null;
    }

    private static String error(String code, String message, Map<String, String> headers) {
        return "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
                + headers.get("x-oss-request-id") + "</RequestId><HostId>127.0.0.1</HostId></Error>";
    }

    private static String etag(byte[] bytes) {
        return "\"" + Api.md5(new String(bytes, StandardCharsets.ISO_8859_1), StandardCharsets.ISO_8859_1) + "\"";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String typeOf(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".xml")) return "application/xml";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (k.endsWith(".json")) return "application/json";
        if (k.endsWith(".html")) return "text/html;charset=utf-8";
        return "application/octet-stream";
    }

    // ---- HTTP helpers ----

    private static void sendXml(HttpExchange ex, int status, String xml, Map<String, String> headers) throws IOException {
        send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8), headers);
    }

    /** bytes == null sends headers only (HEAD, 204); a HEAD still reports the length. */
    private static void send(HttpExchange ex, int status, String type, byte[] bytes, Map<String, String> headers)
            throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (bytes == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(line);
                    if (n.find()) p.name = n.group(1);
                    Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (f.find()) p.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            p.bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
