package mojie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static mojie.server.Store.arr;
import static mojie.server.Store.str;

/**
 * The app's calls: "v3/..." answers code 0 on success, "xcx/..." answers 200. Each call reads
 * and changes the Store; error codes are the ones listed in the translation files (code_NNN).
 */
public class Api {

    /** Calls the app sends without a sign (sendPostXcxNoSign..., fileUpload, the phone upload page). */
    static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList(
            "xcx/advance_cut/cut", "xcx/advance_cut/color_film_query", "xcx/advance_cut/add_log",
            "xcx/mobile_push/push", "xcx/advance_cut/custom_upload"));
    static final SecureRandom RANDOM = new SecureRandom();

    /** One request: form (or multipart) fields, query fields, uploaded parts, own base URL. */
    public static class Req {
        String name;
        Map<String, String> form;
        Map<String, String> query;
        Map<String, MojieServer.Part> files;
        String base;
        /** The caller's address, as this server sees it. */
        String remote;
        boolean v3;
        boolean multipart;

        String p(String k) {
            String v = form.get(k);
            if (v == null) v = query.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    final Store s;

    Api(Store store) {
        this.s = store;
    }

    JsonObject call(Req r) {
        r.v3 = r.name.startsWith("v3/");
        boolean unsigned = UNSIGNED.contains(r.name) || (r.multipart && r.name.equals("v3/feedback/add"));
        if (r.form.containsKey("sign") ? !signOk(r.form) : !unsigned) {
            if (r.name.equals("v3/util/aliyun-sts/sts.php")) {
                JsonObject o = new JsonObject();
                o.addProperty("StatusCode", 401);
                o.addProperty("ErrorCode", "InvalidSign");
                o.addProperty("ErrorMessage", "sign error");
                return o;
            }
            return err(401, "sign error");
        }
        switch (r.name) {
            case "xcx/login/login": return login(r);
            case "xcx/login/register": return register(r);
            case "xcx/user/query": return userQuery(r);
            case "xcx/user/update": return userUpdate(r);
            case "xcx/user/change_password": return changePassword(r);
            case "xcx/user/send_email_code": return sendEmailCode(r);
            case "xcx/user/reset_password": return resetPassword(r);
            case "xcx/user/scan_login": return scanLogin(r);
            case "xcx/user/join_group": return joinGroup(r);
            case "xcx/user/bind_device": return userBindDevice(r);
            case "xcx/user/del_massage": return deleteMessage(r);
            case "xcx/eagent/my_customer": return myCustomers(r);
            case "xcx/eagent/my_customer_one": return myCustomerOne(r);
            case "xcx/eagent/add_customer": return addCustomer(r);
            case "xcx/eagent/edit_customer": return editCustomer(r);
            case "xcx/eagent/bind_device": return agentBindDevice(r);
            case "xcx/admin/agent_area_query": return agentAreas(r);
            case "xcx/admin/device_query": return adminDevice(r);
            case "xcx/admin/device_agent_save": return deviceAgentSave(r);
            case "xcx/admin/consumables_query": return adminConsumable(r);
            case "xcx/admin/consumables_agent_save": return consumablesAgentSave(r);
            case "v3/ext/device_getList": return deviceList(r);
            case "v3/ext/consumables_getList": return consumablesList(r);
            case "v3/ext/consumables_check": return consumablesCheck(r, false);
            case "v3/ext/consumables_add": return consumablesCheck(r, true);
            case "v3/device/getMessage": return messages(r);
            case "v3/util/aliyun-sts/sts.php": return sts();
            case "xcx/dic/get": return dic(r);
            case "v3/assign_app/version": return appVersion(r);
            case "v3/get/ip": return outerIp(r);
            case "v3/product/modelType": return modelType(r);
            case "v3/feedback/add": return feedback(r);
            case "xcx/plaza/publish": return publish(r);
            case "xcx/plaza/publish_list": return publishList(r);
            case "xcx/plaza/publish_del": return publishDelete(r);
            case "xcx/advance_cut/model_ext_query": return modelExt(r);
            case "xcx/advance_cut/color_film_query": return colorFilm(r);
            case "xcx/advance_cut/cut": return cut(r);
            case "xcx/advance_cut/add_log": return addLog(r);
            case "xcx/advance_cut/device_precision": return precision(r);
            case "xcx/advance_cut/custom_upload_query": return customUploadQuery(r);
            case "xcx/advance_cut/custom_upload": return customUpload(r);
            case "xcx/mobile_push/push": return push(r);
            default: return err(404, "no such call: " + r.name);
        }
    }

    // ---- envelope and signing ----

    JsonObject ok(Req r, JsonElement data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", r.v3 ? 0 : 200);
        o.addProperty("msg", msg == null ? "success" : msg);
        if (data != null) o.add("data", data);
        return o;
    }

    JsonObject ok(Req r, JsonElement data) {
        return ok(r, data, null);
    }

    static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject err(int code, String msg, JsonElement data) {
        JsonObject o = err(code, msg);
        o.add("data", data);
        return o;
    }

    /** RetrofitRequest.sortParamsMap: MD5 of sorted k=v&...&key=KEY, upper case. */
    boolean signOk(Map<String, String> form) {
        List<String> keys = new ArrayList<>(form.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (sb.length() > 0) sb.append('&');
            sb.append(k).append('=').append(form.get(k));
        }
        sb.append("&key=").append(s.signKey);
        String sign = form.get("sign");
        return sign.equals(md5(sb.toString(), StandardCharsets.UTF_8))
                || sign.equals(md5(sb.toString(), Charset.defaultCharset()));
    }

    static String md5(String text, Charset cs) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(cs))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    String url(Req r, String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) return key;
        return r.base + s.bucket + "/" + key;
    }

    static JsonObject page(List<JsonObject> rows, int page, int perPage, JsonArray into) {
        JsonObject o = new JsonObject();
        o.addProperty("count", rows.size());
        int from = Math.max(0, (page - 1) * perPage);
        for (int i = from; i < rows.size() && i < from + perPage; i++) into.add(rows.get(i));
        o.add("list", into);
        return o;
    }

    static void sortDesc(List<JsonObject> rows, final String field) {
        rows.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = str(a, field), y = str(b, field);
                try {
                    return Long.compare(Long.parseLong(y), Long.parseLong(x));
                } catch (NumberFormatException e) {
                    return y.compareTo(x);
                }
            }
        });
    }

    // ---- account ----

    JsonObject login(Req r) {
        String name = r.p("username");
        JsonObject u = s.find("users", "mojie_id", name);
        if (u == null) u = userByEmail(name);
        if (u == null || !str(u, "password").equals(r.p("password"))) {
            return err(405, "wrong account or password");
        }
        u.addProperty("login_client", r.p("type"));
        JsonObject d = new JsonObject();
        d.addProperty("token", s.issueToken(str(u, "uid")));
        d.addProperty("uid", str(u, "uid"));
        return ok(r, d);
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : s.table("users")) {
            if (!email.isEmpty() && str(u, "email").equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    JsonObject register(Req r) {
        String email = r.p("email");
        if (!email.contains("@") || r.p("password").isEmpty()) return err(400, "email and password needed");
        if (userByEmail(email) != null) return err(406, "email already registered");
        int id = s.nextId("users");
        int mojieId = 10000000;
        for (JsonObject u : s.table("users")) {
            try {
                mojieId = Math.max(mojieId, Integer.parseInt(str(u, "mojie_id")));
            } catch (NumberFormatException ignored) {
            }
        }
        String name = email.substring(0, email.indexOf('@'));
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("uid", "u" + randomHex(12));
        u.addProperty("mojie_id", String.valueOf(mojieId + 1));
        u.addProperty("email", email);
        u.addProperty("password", r.p("password"));
        u.addProperty("name", name);
        u.addProperty("nickname", name);
        u.addProperty("login_type", "email");
        u.addProperty("login_method", "email");
        u.addProperty("is_e_agent", "0");
        u.addProperty("is_saleman", "0");
        u.addProperty("auth", "");
        u.addProperty("state", "1");
        u.addProperty("profile_photo", "");
        u.addProperty("create_time", Store.now());
        s.table("users").add(u);
        JsonObject d = new JsonObject();
        d.addProperty("token", s.issueToken(str(u, "uid")));
        d.addProperty("uid", str(u, "uid"));
        return ok(r, d);
    }

    JsonObject userView(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "uid", "name", "nickname", "email", "mojie_id", "profile_photo", "create_time",
                "state", "is_e_agent", "is_saleman", "auth", "login_type", "login_method", "login_client"}) {
            o.addProperty(f, str(u, f));
        }
        o.addProperty("token", token);
        Long t = s.tokenTimes.get(token);
        o.addProperty("token_create_timestamp", t == null ? "" : String.valueOf(t));
        JsonObject c = s.find("customers", "app_user_uid", str(u, "uid"));
        JsonObject agent = c == null ? null : s.find("users", "uid", str(c, "agent_uid"));
        if (agent != null) {
            JsonObject a = new JsonObject();
            a.addProperty("uid", str(agent, "uid"));
            a.addProperty("name", str(agent, "name"));
            a.addProperty("mobile", str(agent, "mobile"));
            a.addProperty("wechat", str(agent, "wechat"));
            o.add("e_agent", a);
        }
        return o;
    }

    JsonObject userQuery(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        if (!r.p("client").isEmpty()) u.addProperty("login_client", r.p("client"));
        return ok(r, userView(u, r.p("token")));
    }

    JsonObject userUpdate(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        for (String f : new String[]{"profile_photo", "nickname", "name"}) {
            if (r.form.containsKey(f)) u.addProperty(f, r.p(f));
        }
        return ok(r, userView(u, r.p("token")));
    }

    JsonObject changePassword(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        if (!str(u, "password").equals(r.p("old_password"))) return err(408, "old password is wrong");
        if (r.p("new_password").isEmpty()) return err(400, "new password needed");
        u.addProperty("password", r.p("new_password"));
        return ok(r, null);
    }

    JsonObject sendEmailCode(Req r) {
        JsonObject u = userByEmail(r.p("email"));
        if (u == null) return err(404, "email not registered");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.emailCodes.put(r.p("email").toLowerCase(), new String[]{code, String.valueOf(Store.nowSec() + 600)});
        System.out.println("[mojie-server] verification code for " + r.p("email") + ": " + code);
        return ok(r, null);
    }

    JsonObject resetPassword(Req r) {
        String email = r.p("email").toLowerCase();
        String[] c = s.emailCodes.get(email);
        JsonObject u = userByEmail(email);
        if (u == null) return err(404, "email not registered");
        if (c == null || !c[0].equals(r.p("code")) || Long.parseLong(c[1]) < Store.nowSec()) {
            return err(407, "wrong or expired code");
        }
        if (r.p("password").isEmpty()) return err(400, "password needed");
        u.addProperty("password", r.p("password"));
        s.emailCodes.remove(email);
        return ok(r, null);
    }

    /** The QR's own fields (everything but the routing and request fields) name the session. */
    JsonObject scanLogin(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        StringBuilder session = new StringBuilder();
        List<String> keys = new ArrayList<>(r.form.keySet());
        Collections.sort(keys);
        for (String k : keys) {
            if (Arrays.asList("_path", "token", "timestamp", "sign").contains(k)) continue;
            session.append(session.length() > 0 ? "&" : "").append(k).append('=').append(r.form.get(k));
        }
        if (session.length() == 0) return err(400, "no login session in the code");
        s.scanLogins.put(session.toString(), str(u, "uid"));
        System.out.println("[mojie-server] scan login " + session + " confirmed by " + str(u, "uid"));
        return ok(r, null, "login confirmed");
    }

    /** Joins the group of the e-agent/salesman named by the QR (uid, agent_uid or mojie_id). */
    JsonObject joinGroup(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        JsonObject agent = s.find("users", "uid", r.p("agent_uid"));
        if (agent == null) agent = s.find("users", "uid", r.p("uid"));
        if (agent == null) agent = s.find("users", "mojie_id", r.p("mojie_id"));
        if (agent == null || !(str(agent, "is_e_agent").equals("1") || str(agent, "is_saleman").equals("1"))) {
            return err(404, "group not found");
        }
        if (str(agent, "uid").equals(str(u, "uid"))) return err(400, "cannot join your own group");
        if (s.find("customers", "app_user_uid", str(u, "uid")) != null) return err(420, "already in a group");
        addCustomerRecord(agent, u);
        return ok(r, null, "joined the group of " + str(agent, "name"));
    }

    // ---- devices bound to users ----

    JsonObject bind(Req r, JsonObject u, String sn) {
        if (s.find("devices", "sn", sn) == null) return err(1005, "device does not exist");
        for (JsonObject d : s.findAll("user_devices", "sn", sn)) {
            if (!str(d, "uid").equals(str(u, "uid"))) return err(801, "device is bound to another account");
            return ok(r, null, "already bound");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", s.nextId("user_devices"));
        d.addProperty("uid", str(u, "uid"));
        d.addProperty("sn", sn);
        d.addProperty("status", "1");
        d.addProperty("remark", "");
        d.addProperty("valid_time", Store.time(Store.nowSec() + 365L * 24 * 3600));
        d.addProperty("refund_status", "0");
        d.addProperty("create_time", Store.now());
        d.addProperty("update_time", Store.now());
        s.table("user_devices").add(d);
        return ok(r, null, "bound");
    }

    JsonObject userBindDevice(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        return bind(r, u, r.p("sn"));
    }

    // ---- e-agent customers ----

    /** Customers belong to e-agents and salesmen; null when the user may act as one. */
    static JsonObject notAgent(JsonObject u) {
        if (u == null) return err(412, "token invalid");
        if (!(str(u, "is_e_agent").equals("1") || str(u, "is_saleman").equals("1"))) return err(403, "not an agent");
        return null;
    }

    JsonObject customerView(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject au = s.find("users", "uid", str(c, "app_user_uid"));
        JsonObject a = new JsonObject();
        a.addProperty("uid", str(au, "uid"));
        a.addProperty("email", str(au, "email"));
        a.addProperty("mojie_id", str(au, "mojie_id"));
        o.add("app_user", a);
        JsonArray devices = new JsonArray();
        for (JsonObject d : s.findAll("user_devices", "uid", str(c, "app_user_uid"))) devices.add(d.deepCopy());
        o.add("mall_user_device", devices);
        return o;
    }

    JsonObject addCustomerRecord(JsonObject agent, JsonObject user) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.nextId("customers"));
        c.addProperty("agent_uid", str(agent, "uid"));
        c.addProperty("app_user_uid", str(user, "uid"));
        c.addProperty("remark", "");
        c.addProperty("create_time", Store.now());
        c.addProperty("update_time", Store.now());
        s.table("customers").add(c);
        return c;
    }

    JsonObject myCustomer(JsonObject agent, String field, String value) {
        for (JsonObject c : s.findAll("customers", "agent_uid", str(agent, "uid"))) {
            if (str(c, field).equals(value)) return c;
        }
        return null;
    }

    JsonObject myCustomers(Req r) {
        JsonObject a = s.user(r.p("token"));
        if (notAgent(a) != null) return notAgent(a);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.findAll("customers", "agent_uid", str(a, "uid"))) rows.add(customerView(c));
        sortDesc(rows, "id");
        return ok(r, page(rows, r.i("page", 1), r.i("page_count", 10), new JsonArray()));
    }

    JsonObject myCustomerOne(Req r) {
        JsonObject a = s.user(r.p("token"));
        if (notAgent(a) != null) return notAgent(a);
        JsonObject c = myCustomer(a, "id", r.p("id"));
        return c == null ? err(404, "customer not found") : ok(r, customerView(c));
    }

    JsonObject addCustomer(Req r) {
        JsonObject a = s.user(r.p("token"));
        if (notAgent(a) != null) return notAgent(a);
        JsonObject u = s.find("users", "mojie_id", r.p("mojie_id"));
        if (u == null) return err(404, "user not found");
        if (str(u, "uid").equals(str(a, "uid"))) return err(400, "cannot add yourself");
        if (s.find("customers", "app_user_uid", str(u, "uid")) != null) return err(420, "already a customer");
        return ok(r, customerView(addCustomerRecord(a, u)));
    }

    JsonObject editCustomer(Req r) {
        JsonObject a = s.user(r.p("token"));
        if (notAgent(a) != null) return notAgent(a);
        JsonObject c = myCustomer(a, "app_user_uid", r.p("app_user_uid"));
        if (c == null) return err(404, "customer not found");
        c.addProperty("remark", r.p("remark"));
        c.addProperty("update_time", Store.now());
        return ok(r, customerView(c));
    }

    JsonObject agentBindDevice(Req r) {
        JsonObject a = s.user(r.p("token"));
        if (notAgent(a) != null) return notAgent(a);
        JsonObject c = myCustomer(a, "app_user_uid", r.p("app_user_uid"));
        if (c == null) return err(404, "customer not found");
        return bind(r, s.find("users", "uid", str(c, "app_user_uid")), r.p("sn"));
    }

    // ---- admin ----

    JsonObject admin(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        if (!str(u, "login_type").equals("admin")) return err(403, "admin only");
        return null;
    }

    JsonObject agentAreas(Req r) {
        JsonObject refused = admin(r);
        if (refused != null) return refused;
        JsonArray list = new JsonArray();
        for (JsonObject a : s.table("agent_areas")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(a, "id"));
            o.addProperty("name", str(a, "name"));
            o.addProperty("code", str(a, "code"));
            list.add(o);
        }
        return ok(r, list);
    }

    JsonObject deviceView(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("precision");
        JsonObject area = s.find("agent_areas", "id", str(d, "agent_area_id"));
        o.addProperty("area_code", str(area, "code"));
        o.addProperty("area_name", str(area, "name"));
        o.addProperty("admin_id", str(area, "admin_uid"));
        o.addProperty("is_deleted", "0");
        return o;
    }

    JsonObject adminDevice(Req r) {
        JsonObject refused = admin(r);
        if (refused != null) return refused;
        JsonObject d = s.find("devices", "sn", r.p("sn"));
        return d == null ? err(1005, "device does not exist") : ok(r, deviceView(d));
    }

    /** Area id "0" (the picker's "no limit" row) or empty clears the area. */
    JsonObject area(Req r) {
        String id = r.p("area_id");
        if (id.isEmpty() || id.equals("0")) return new JsonObject();
        return s.find("agent_areas", "id", id);
    }

    JsonObject deviceAgentSave(Req r) {
        JsonObject refused = admin(r);
        if (refused != null) return refused;
        JsonObject d = s.find("devices", "sn", r.p("sn"));
        if (d == null) return err(1005, "device does not exist");
        JsonObject area = area(r);
        if (area == null) return err(404, "agent area not found");
        d.addProperty("agent_area_id", str(area, "id"));
        d.addProperty("update_time", Store.now());
        return ok(r, deviceView(d));
    }

    JsonObject adminConsumable(Req r) {
        JsonObject refused = admin(r);
        if (refused != null) return refused;
        JsonObject l = s.find("licenses", "license", r.p("license"));
        if (l == null) return err(1003, "licence does not exist");
        JsonObject area = s.find("agent_areas", "id", str(l, "agent_area_id"));
        JsonObject o = new JsonObject();
        o.addProperty("license", str(l, "license"));
        o.addProperty("total", str(l, "total"));
        o.addProperty("is_used", str(l, "is_used"));
        o.addProperty("add_time", str(l, "add_time"));
        o.addProperty("agent_admin_id", str(area, "admin_uid"));
        o.addProperty("area_code", str(area, "code"));
        o.addProperty("area_name", str(area, "name"));
        return ok(r, o);
    }

    JsonObject consumablesAgentSave(Req r) {
        JsonObject refused = admin(r);
        if (refused != null) return refused;
        JsonObject l = s.find("licenses", "license", r.p("license"));
        if (l == null) return err(1003, "licence does not exist");
        if (str(l, "is_used").equals("1")) return err(1001, "licence already used");
        JsonObject area = area(r);
        if (area == null) return err(404, "agent area not found");
        l.addProperty("agent_area_id", str(area, "id"));
        l.addProperty("assign_time", Store.now());
        l.addProperty("update_time", Store.now());
        return ok(r, null);
    }

    // ---- devices and consumable licences ----

    JsonObject deviceList(Req r) {
        JsonArray list = new JsonArray();
        JsonObject d = s.find("devices", "sn", r.p("sn"));
        if (d != null) list.add(deviceView(d));
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.add("list", list);
        return ok(r, o);
    }

    /** A licence with its own area and the area of the device it is checked against or bound to. */
    JsonObject licenseView(JsonObject l, JsonObject device) {
        JsonObject o = l.deepCopy();
        JsonObject la = s.find("agent_areas", "id", str(l, "agent_area_id"));
        JsonObject da = device == null ? null : s.find("agent_areas", "id", str(device, "agent_area_id"));
        o.addProperty("is_deleted", "0");
        o.addProperty("agent_admin_id", str(la, "admin_uid"));
        o.addProperty("area_code", str(la, "code"));
        o.addProperty("is_current", device != null && str(device, "consumables_license").equals(str(l, "license")) ? "1" : "0");
        o.addProperty("consumables_agent_admin_id", str(la, "admin_uid"));
        o.addProperty("consumables_agent_area_code", str(la, "code"));
        o.addProperty("consumables_agent_area_name", str(la, "name"));
        o.addProperty("device_agent_admin_id", str(da, "admin_uid"));
        o.addProperty("device_agent_area_code", str(da, "code"));
        o.addProperty("device_agent_area_id", str(da, "id"));
        o.addProperty("device_agent_area_name", str(da, "name"));
        return o;
    }

    JsonObject consumablesList(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        if (!r.p("license").isEmpty()) {
            JsonObject l = s.find("licenses", "license", r.p("license"));
            if (l != null) rows.add(licenseView(l, s.find("devices", "sn", str(l, "device_sn"))));
        } else {
            JsonObject d = s.find("devices", "sn", r.p("sn"));
            for (JsonObject l : s.findAll("licenses", "device_sn", r.p("sn"))) rows.add(licenseView(l, d));
            sortDesc(rows, "add_time");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) list.add(o);
        JsonObject o = new JsonObject();
        o.addProperty("count", list.size());
        o.add("list", list);
        return ok(r, o);
    }

    /** The licence may go on the device unless it is tied to an agent area the device is not in. */
    boolean conflict(JsonObject l, JsonObject d) {
        String la = str(l, "agent_area_id");
        return !la.isEmpty() && !la.equals(str(d, "agent_area_id"));
    }

    JsonObject consumablesCheck(Req r, boolean add) {
        JsonObject d = s.find("devices", "sn", r.p("sn"));
        if (d == null) return err(1005, "device does not exist");
        JsonObject l = s.find("licenses", "license", r.p("license"));
        if (l == null) return err(1003, "licence does not exist");
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(licenseView(l, d));
        data.addProperty("count", 1);
        data.add("list", list);
        if (str(l, "is_used").equals("1")) return err(1001, "licence already used", data);
        if (conflict(l, d)) return err(1002, "licence belongs to another agent area", data);
        if (!add) return ok(r, data);
        long remain = parse(str(d, "consumables_remain")) + parse(str(l, "total"));
        d.addProperty("consumables_remain", String.valueOf(remain));
        d.addProperty("consumables_license", str(l, "license"));
        d.addProperty("update_time", Store.now());
        l.addProperty("is_used", "1");
        l.addProperty("device_sn", str(d, "sn"));
        l.addProperty("add_time", Store.now());
        l.addProperty("update_time", Store.now());
        l.addProperty("remain", String.valueOf(remain));
        JsonObject o = new JsonObject();
        o.addProperty("sn", str(d, "sn"));
        o.addProperty("license", str(l, "license"));
        o.addProperty("consumables_remain", String.valueOf(remain));
        return ok(r, o);
    }

    static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) return true;
        }
        return false;
    }

    static long parse(String n) {
        try {
            return Long.parseLong(n.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- messages ----

    boolean visible(JsonObject m, String uid) {
        if (has(arr(m, "deleted_by"), uid)) return false;
        String mu = str(m, "uid"), sn = str(m, "device_sn");
        if (mu.isEmpty() && sn.isEmpty()) return true;
        if (mu.equals(uid)) return true;
        for (JsonObject d : s.findAll("user_devices", "uid", uid)) {
            if (!sn.isEmpty() && str(d, "sn").equals(sn)) return true;
        }
        return false;
    }

    JsonObject messages(Req r) {
        String uid = r.p("user_uuid");
        String lang = r.p("language");
        long since = parse(r.p("update_time"));
        List<JsonObject> rows = new ArrayList<>();
        if (s.find("users", "uid", uid) != null) {
            for (JsonObject m : s.table("messages")) {
                if (!visible(m, uid)) continue;
                if (since > 0 && Math.max(Store.seconds(str(m, "create_time")), Store.seconds(str(m, "update_time"))) <= since) continue;
                JsonObject o = m.deepCopy();
                o.remove("deleted_by");
                o.remove("uid");
                for (JsonObject t : s.findAll("message_templates", "tpl_id", str(m, "tpl_id"))) {
                    if (!str(m, "tpl_id").isEmpty() && str(t, "language").equals(lang)) {
                        o.addProperty("trans_title", str(t, "title"));
                        o.addProperty("trans_content", str(t, "content"));
                        o.addProperty("trans_rich_content", str(t, "rich_content"));
                    }
                }
                rows.add(o);
            }
        }
        sortDesc(rows, "create_time");
        return ok(r, page(rows, r.i("page", 1), r.i("limit", 20), new JsonArray()));
    }

    JsonObject deleteMessage(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        JsonObject m = s.find("messages", "id", r.p("id"));
        if (m == null || !visible(m, str(u, "uid"))) return err(404, "message not found");
        JsonArray by = arr(m, "deleted_by");
        by.add(str(u, "uid"));
        m.add("deleted_by", by);
        return ok(r, null);
    }

    // ---- tokens and app data ----

    JsonObject sts() {
        JsonObject o = new JsonObject();
        long exp = Store.nowSec() + 3600;
        String token = "CAIS" + randomHex(60);
        o.addProperty("StatusCode", 200);
        o.addProperty("AccessKeyId", "STS." + randomHex(20));
        o.addProperty("AccessKeySecret", randomHex(40));
        o.addProperty("SecurityToken", token);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("Expiration", iso.format(new Date(exp * 1000L)));
        JsonObject rec = o.deepCopy();
        rec.addProperty("expires", exp);
        s.stsTokens.put(token, rec);
        return o;
    }

    JsonObject dic(Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("aliyun_oss_domain", r.base + s.bucket);
        JsonArray langs = new JsonArray();
        for (JsonObject l : s.table("languages")) langs.add(l.deepCopy());
        d.add("language", langs);
        d.add("photo_print_dic", s.photoPrintDic.deepCopy());
        return ok(r, d);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i].replaceAll("[^0-9].*$", "")) : 0;
            long q = i < y.length ? parse(y[i].replaceAll("[^0-9].*$", "")) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    JsonObject appVersion(Req r) {
        List<JsonObject> rows = s.findAll("app_versions", "type", r.p("type"));
        rows.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return compareVersions(str(b, "version"), str(a, "version"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject v : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("version", str(v, "version"));
            o.addProperty("download_url", url(r, str(v, "file")));
            o.addProperty("remark", str(v, "remark"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(r, d);
    }

    /** The phone's outer address (Utils.getOutNetIP). */
    JsonObject outerIp(Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("ip", r.remote);
        return ok(r, d);
    }

    JsonObject modelType(Req r) {
        JsonObject m = s.find("models", "id", r.p("id"));
        if (m == null) return err(404, "model not found");
        JsonArray list = new JsonArray();
        list.add(m.deepCopy());
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(r, d);
    }

    JsonObject feedback(Req r) {
        if (!r.p("user_uuid").isEmpty() && s.find("users", "uid", r.p("user_uuid")) == null) {
            return err(404, "user not found");
        }
        JsonObject f = new JsonObject();
        int id = s.nextId("feedback");
        f.addProperty("id", id);
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("timestamp")) f.addProperty(e.getKey(), e.getValue());
        }
        StringBuilder keys = new StringBuilder(r.p("img_oss_object"));
        for (MojieServer.Part part : r.files.values()) {
            String key = "feedback/android/" + id + "_" + (part.filename.isEmpty() ? part.name : part.filename);
            s.putObject(s.bucket, key, part.bytes, part.type);
            keys.append(keys.length() > 0 ? "," : "").append(key);
        }
        f.addProperty("img_oss_object", keys.toString());
        f.addProperty("create_time", Store.now());
        s.table("feedback").add(f);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        return ok(r, d);
    }

    // ---- plaza ----

    JsonObject publish(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        if (s.findAll("user_devices", "uid", str(u, "uid")).isEmpty()) return err(802, "no bound device");
        JsonObject p = new JsonObject();
        p.addProperty("id", s.nextId("publications"));
        p.addProperty("uid", str(u, "uid"));
        p.addProperty("title", r.p("title"));
        p.addProperty("content", r.p("content"));
        p.addProperty("nickname", r.form.containsKey("nickname") ? r.p("nickname") : str(u, "nickname"));
        p.addProperty("profile_photo", r.form.containsKey("profile_photo") ? r.p("profile_photo") : str(u, "profile_photo"));
        p.addProperty("type", r.p("type"));
        p.addProperty("create_time", Store.now());
        s.table("publications").add(p);
        JsonObject d = new JsonObject();
        d.addProperty("id", p.get("id").getAsInt());
        return ok(r, d);
    }

    JsonObject publishList(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        String uid = r.p("uid").isEmpty() ? str(u, "uid") : r.p("uid");
        List<JsonObject> rows = s.findAll("publications", "uid", uid);
        sortDesc(rows, "id");
        JsonArray list = new JsonArray();
        page(rows, r.i("page", 1), r.i("page_count", 20), list);
        return ok(r, list);
    }

    JsonObject publishDelete(Req r) {
        JsonObject u = s.user(r.p("token"));
        if (u == null) return err(412, "token invalid");
        JsonObject p = s.find("publications", "id", r.p("publish_id"));
        if (p == null) return err(404, "article not found");
        if (!str(p, "uid").equals(str(u, "uid"))) return err(403, "not your article");
        s.table("publications").remove(p);
        return ok(r, null);
    }

    // ---- cutting ----

    JsonObject modelExtView(JsonObject e, String lang) {
        JsonObject m = s.find("models", "id", str(e, "model_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(e, "id"));
        o.addProperty("model_id", str(e, "model_id"));
        o.addProperty("model_name", str(m, "name"));
        o.addProperty("ext_type", e.get("ext_type").getAsInt());
        o.addProperty("ext_name", str(e, "ext_name"));
        o.addProperty("plt_x", e.get("plt_x").getAsDouble());
        o.addProperty("plt_y", e.get("plt_y").getAsDouble());
        byte[] img = s.object(s.bucket, str(e, "plt_img"));
        o.addProperty("plt_img", img == null ? "" : "data:image/png;base64," + Base64.getEncoder().encodeToString(img));
        JsonArray pressures = new JsonArray();
        for (JsonElement id : arr(e, "pressure_ids")) {
            JsonObject p = s.find("pressures", "id", id.getAsString());
            if (p == null) continue;
            JsonObject q = new JsonObject();
            q.addProperty("id", p.get("id").getAsInt());
            JsonElement n = p.get("name");
            String name = n.isJsonObject()
                    ? (n.getAsJsonObject().has(lang) ? str(n.getAsJsonObject(), lang) : str(n.getAsJsonObject(), "en"))
                    : n.getAsString();
            q.addProperty("name", name);
            pressures.add(q);
        }
        o.add("pressure", pressures);
        return o;
    }

    JsonObject modelExt(Req r) {
        JsonObject e = s.find("model_exts", "id", r.p("id"));
        return e == null ? err(404, "model not found") : ok(r, modelExtView(e, r.p("language")));
    }

    JsonObject colorFilm(Req r) {
        if (!r.p("token").isEmpty() && s.user(r.p("token")) == null) return err(412, "token invalid");
        JsonObject f = s.find("films", "code", r.p("d"));
        if (f == null) return err(404, "film not found");
        JsonObject e = s.find("model_exts", "id", r.p("model_ext_id"));
        if (e == null) return err(404, "model not found");
        if (!has(arr(f, "model_ext_ids"), str(e, "id"))) return err(1008, "film does not fit this model");
        JsonObject o = modelExtView(e, "en");
        o.remove("plt_img");
        o.remove("pressure");
        for (String k : new String[]{"area_x", "area_y", "size_x", "size_y", "valid_x", "valid_y"}) {
            o.addProperty(k, f.get(k).getAsDouble());
        }
        o.addProperty("code", str(f, "code"));
        o.addProperty("flat_img", str(f, "flat_img"));
        o.addProperty("pressure_id", f.get("pressure_id").getAsInt());
        return ok(r, o);
    }

    JsonObject cut(Req r) {
        JsonObject d = s.find("devices", "sn", r.p("sn"));
        if (d == null) return err(1005, "device does not exist");
        JsonObject e = s.find("model_exts", "id", r.p("model_ext_id"));
        if (e == null) return err(404, "model not found");
        String pressure = r.p("pressure_id").isEmpty() ? r.p("material_id") : r.p("pressure_id");
        if (!has(arr(e, "pressure_ids"), pressure)) return err(400, "pressure not offered for this model");
        if (str(d, "locked").equals("1")) return err(1007, str(d, "locked_msg").isEmpty() ? "device locked" : str(d, "locked_msg"));
        long remain = parse(str(d, "consumables_remain"));
        if (remain <= 0) return err(1006, "no consumables left");
        d.addProperty("consumables_remain", String.valueOf(remain - 1));
        JsonObject job = new JsonObject();
        job.addProperty("id", s.nextId("cut_jobs"));
        for (Map.Entry<String, String> en : r.form.entrySet()) job.addProperty(en.getKey(), en.getValue());
        job.addProperty("pressure_id", pressure);
        job.addProperty("status", "sent");
        job.addProperty("create_time", Store.now());
        s.table("cut_jobs").add(job);
        JsonObject o = new JsonObject();
        o.addProperty("id", job.get("id").getAsInt());
        o.addProperty("consumables_remain", String.valueOf(remain - 1));
        return ok(r, o);
    }

    /** BaseStringResult: data is the new log id as text. */
    JsonObject addLog(Req r) {
        if (s.find("devices", "sn", r.p("sn")) == null) return err(1005, "device does not exist");
        if (s.find("films", "code", r.p("d")) == null) return err(404, "film not found");
        JsonObject log = new JsonObject();
        int id = s.nextId("print_logs");
        log.addProperty("id", id);
        log.addProperty("d", r.p("d"));
        log.addProperty("sn", r.p("sn"));
        log.addProperty("uid", r.p("uid"));
        log.addProperty("create_time", Store.now());
        s.table("print_logs").add(log);
        return ok(r, new JsonPrimitive(String.valueOf(id)));
    }

    JsonObject precision(Req r) {
        if (s.user(r.p("token")) == null) return err(412, "token invalid");
        JsonObject d = s.find("devices", "sn", r.p("sn"));
        if (d == null) return err(1005, "device does not exist");
        if (s.find("model_exts", "id", r.p("model_ext_id")) == null) return err(404, "model not found");
        JsonObject p = d.has("precision") ? d.getAsJsonObject("precision").deepCopy() : new JsonObject();
        for (String k : new String[]{"camera_zoom_x", "camera_zoom_y", "frame_zoom_x", "frame_zoom_y"}) {
            if (!p.has(k)) p.addProperty(k, 0f);
        }
        return ok(r, p);
    }

    JsonObject customUploadQuery(Req r) {
        JsonObject d = new JsonObject();
        String key = s.customUploads.get(r.p("uuid"));
        d.addProperty("url", key == null ? "" : url(r, key));
        return ok(r, d);
    }

    /** The phone page behind the upload QR posts the picture here (multipart: uuid, file). */
    JsonObject customUpload(Req r) {
        if (r.p("uuid").isEmpty() || r.files.isEmpty()) return err(400, "uuid and file needed");
        MojieServer.Part part = r.files.values().iterator().next();
        String key = "custom/" + r.p("uuid") + "/" + (part.filename.isEmpty() ? "picture.jpg" : part.filename);
        s.putObject(s.bucket, key, part.bytes, part.type);
        s.customUploads.put(r.p("uuid"), key);
        JsonObject d = new JsonObject();
        d.addProperty("url", url(r, key));
        return ok(r, d);
    }

    JsonObject push(Req r) {
        String target = r.p("target_value");
        boolean known = r.p("target").equals("ACCOUNT")
                ? s.find("devices", "sn", target) != null || s.find("users", "uid", target) != null
                : !target.isEmpty();
        if (!known) return err(404, "push target not found");
        JsonObject p = new JsonObject();
        p.addProperty("id", s.nextId("pushes"));
        for (String k : new String[]{"target", "target_value", "title", "body"}) p.addProperty(k, r.p(k));
        p.addProperty("create_time", Store.now());
        s.table("pushes").add(p);
        JsonObject d = new JsonObject();
        d.addProperty("message_id", p.get("id").getAsInt());
        return ok(r, d);
    }
}
