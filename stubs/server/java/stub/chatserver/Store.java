// Stand-in for the app's chat server (which cannot be had here): its state and the work behind
// every HTTP path and socket message. Written from the client's callers only.
package stub.chatserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Users, groups, messages, tokens, read marks and socket bindings, kept in memory and loaded
 * fresh from data.json. Every public-facing method locks on the store.
 * Offline rule: per user and group the store keeps the id of the last message that reached one of
 * the user's sockets; on "init" the user gets, as logMessage, every message of its groups from
 * others past that mark (a fresh start delivers all seeded messages once).
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String TOKEN_BAD = "token已失效";

    static class User { int uid; String account, name, avatar, password; }
    static class Group { int id; String groupname, avatar; List<Integer> members = new ArrayList<>(); }
    static class Msg { int id, group, from; String content; long timestamp, ago; }
    static class Data { List<User> users; List<Group> groups; List<Msg> messages; List<Map<String, String>> banner, menu; }

    private final String base;
    private final File uploads;
    private final Data data;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, String> hashes = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Long> lastRead = new HashMap<>();     // "uid:gid" -> seconds
    private final Map<String, Integer> delivered = new HashMap<>(); // "uid:gid" -> message id
    private final Map<WebSocket, Integer> sockets = new HashMap<>();
    private int msgSeq, fileSeq;

    Store(File dataDir, String base, File uploads) throws IOException {
        this.base = base;
        this.uploads = uploads;
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Data.class);
        }
        long now = now();
        for (User u : data.users) { users.put(u.uid, u); hashes.put(u.uid, clientHash(u.password)); }
        for (Group g : data.groups) groups.put(g.id, g);
        for (Msg m : data.messages) {
            m.id = ++msgSeq;
            if (m.timestamp <= 0) m.timestamp = now - m.ago;
            m.content = m.content.replace("{base}", base);
            msgs.add(m);
        }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** md5hex(base64_nowrap(md5hex(pwd) as utf-8)), lower case: what the client sends. */
    static String clientHash(String pwd) {
        return md5(Base64.getEncoder().encodeToString(md5(pwd).getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static long toLong(Object o) {
        try { return o == null ? -1 : (long) Double.parseDouble(o.toString().trim()); } catch (NumberFormatException e) { return -1; }
    }

    static int toInt(Object o) { return (int) toLong(o); }

    String url(String file) { return file == null || file.startsWith("http") ? file : base + "/files/" + file; }

    private static String key(int uid, int gid) { return uid + ":" + gid; }

    private User byToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    private Msg lastMsg(int gid) {
        for (int i = msgs.size() - 1; i >= 0; i--) if (msgs.get(i).group == gid) return msgs.get(i);
        return null;
    }

    private int unread(int uid, int gid) {
        Long read = lastRead.get(key(uid, gid));
        int n = 0;
        for (Msg m : msgs) if (m.group == gid && m.from != uid && m.timestamp > (read == null ? 0 : read)) n++;
        return n;
    }

    // ---------------------------------------------------------------- HTTP API
    synchronized Object login(Map<String, String> q) {
        for (User u : users.values()) {
            if (u.account.equals(q.get("user")) && hashes.get(u.uid).equalsIgnoreCase(String.valueOf(q.get("pwd")))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.uid);
                return obj("access_token", token, "avatar", url(u.avatar), "uid", String.valueOf(u.uid),
                        "user_account", u.account, "user_name", u.name);
            }
        }
        return "errorMSG:用户名或密码错误";
    }

    synchronized Object changePwd(Map<String, String> q) {
        User u = byToken(q.get("token"));
        if (u == null) return TOKEN_BAD;
        if (!hashes.get(u.uid).equalsIgnoreCase(String.valueOf(q.get("old_pwd")))) return "errorMSG:原密码错误";
        String pwd = q.get("new_pwd");
        if (pwd == null || pwd.isEmpty() || !pwd.equals(q.get("affirm_pwd"))) return "errorMSG:两次密码不一致";
        hashes.put(u.uid, pwd.toLowerCase());
        return "修改成功";
    }

    synchronized Object logout(Map<String, String> q) {
        return tokens.remove(String.valueOf(q.get("token"))) == null ? TOKEN_BAD : "退出成功";
    }

    synchronized Object list(Map<String, String> q) {
        User u = byToken(q.get("token"));
        if (u == null || (q.get("uid") != null && toInt(q.get("uid")) != u.uid)) return TOKEN_BAD;
        List<Object[]> rows = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!g.members.contains(u.uid)) continue;
            Msg last = lastMsg(g.id);
            Map<String, Object> lm = last == null ? obj("id", 0, "content", "", "timeline", 0L)
                    : obj("id", last.id, "content", last.content, "timeline", last.timestamp);
            rows.add(new Object[]{last == null ? 0L : last.timestamp, obj("id", g.id, "groupname", g.groupname,
                    "avatar", url(g.avatar), "user_count", String.valueOf(g.members.size()),
                    "msg_count", String.valueOf(unread(u.uid, g.id)), "last_msg", lm)});
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> list = new ArrayList<>();
        for (Object[] r : rows) list.add(r[1]);
        return obj("mine", obj("id", u.uid, "username", u.name, "avatar", url(u.avatar), "sign", "", "status", "online"), "group", list);
    }

    synchronized Object workbench() {
        return obj("banner", withUrl(data.banner, "img_path"), "menu", withUrl(data.menu, "icon_img"));
    }

    private List<Map<String, String>> withUrl(List<Map<String, String>> in, String field) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : in) {
            Map<String, String> c = new LinkedHashMap<>(m);
            c.put(field, url(m.get(field)));
            out.add(c);
        }
        return out;
    }

    /** uploadImg (chat picture, needs the token) or upAvatar (sets that user's avatar). */
    synchronized Object upload(boolean chat, Map<String, String> fields, String fileName, byte[] bytes) throws IOException {
        User u = chat ? byToken(fields.get("token")) : users.get(toInt(fields.get("uid")));
        if (u == null) return chat ? TOKEN_BAD : "errorMSG:用户不存在";
        if (bytes == null || bytes.length == 0) return "errorMSG:没有收到文件";
        String ext = fileName == null ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        if (!ext.matches("[a-z0-9]{1,5}") || ext.equals(fileName)) ext = "jpg";
        String name = (chat ? "img_" : "avatar_" + u.uid + "_") + (++fileSeq) + "_" + now() + "." + ext;
        try (FileOutputStream out = new FileOutputStream(new File(uploads, name))) { out.write(bytes); }
        if (!chat) u.avatar = name;
        return obj("src", url(name));
    }

    // ---------------------------------------------------------------- control path
    synchronized Object addMember(Map<String, String> q) {
        Group g = groups.get(toInt(q.get("group")));
        User u = users.get(toInt(q.get("uid")));
        if (g == null || u == null) return "errorMSG:群或用户不存在";
        if (g.members.contains(u.uid)) return "errorMSG:已是群成员";
        g.members.add(u.uid);
        lastRead.put(key(u.uid, g.id), now());
        Msg last = lastMsg(g.id);
        delivered.put(key(u.uid, g.id), last == null ? 0 : last.id);
        push(u.uid, "addGroup", obj("id", g.id, "groupname", g.groupname, "avatar", url(g.avatar),
                "user_count", String.valueOf(g.members.size()), "msg_count", "0"));
        return "ok";
    }

    synchronized Object removeMember(Map<String, String> q) {
        Group g = groups.get(toInt(q.get("group")));
        int uid = toInt(q.get("uid"));
        if (g == null || !g.members.remove(Integer.valueOf(uid))) return "errorMSG:不是群成员";
        push(uid, "delGroup", obj("id", g.id, "subtype", "1"));
        return "ok";
    }

    synchronized Object dissolve(Map<String, String> q) {
        Group g = groups.remove(toInt(q.get("group")));
        if (g == null) return "errorMSG:群不存在";
        for (int uid : g.members) push(uid, "delGroup", obj("id", g.id, "subtype", ""));
        msgs.removeIf(m -> m.group == g.id);
        return "ok";
    }

    /** Makes uid say content in group, as if sent over its socket (for tries and tests). */
    synchronized Object say(Map<String, String> q) {
        Msg m = post(toInt(q.get("uid")), toInt(q.get("group")), q.get("content"));
        return m == null ? "errorMSG:不是群成员" : "ok";
    }

    // ---------------------------------------------------------------- WebSocket
    synchronized void closed(WebSocket c) { sockets.remove(c); }

    synchronized void onText(WebSocket c, String text) {
        JsonObject in = GSON.fromJson(text, JsonObject.class);
        String type = str(in.get("type"));
        JsonObject d = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
        Integer uid = sockets.get(c);
        if ("init".equals(type)) {
            User u = users.get(toInt(str(in.get("id"))));
            if (u == null) return;
            sockets.put(c, u.uid);
            for (Group g : groups.values()) {
                if (!g.members.contains(u.uid)) continue;
                Integer mark = delivered.get(key(u.uid, g.id));
                for (Msg m : msgs) {
                    if (m.group != g.id || m.id <= (mark == null ? 0 : mark)) continue;
                    if (m.from != u.uid) {
                        User f = users.get(m.from);
                        send(c, "logMessage", obj("group_id", g.id, "username", f.name, "avatar", url(f.avatar),
                                "content", m.content, "timestamp", m.timestamp));
                    }
                    delivered.put(key(u.uid, g.id), m.id);
                }
            }
        } else if ("chatMessage".equals(type)) {
            JsonObject mine = d.has("mine") ? d.getAsJsonObject("mine") : new JsonObject();
            JsonObject to = d.has("to") ? d.getAsJsonObject("to") : new JsonObject();
            if (uid == null) {
                uid = toInt(str(mine.get("id")));
                if (!users.containsKey(uid)) return;
                sockets.put(c, uid);
            }
            if (post(uid, toInt(str(to.get("id"))), str(mine.get("content"))) != null) send(c, "sendOk", obj());
        } else if ("read".equals(type) && uid != null) {
            long t = toLong(str(d.get("last_time")));
            lastRead.put(key(uid, toInt(str(d.get("group_id")))), t > 0 ? t : now());
        }
    }

    private static String str(JsonElement e) { return e == null || e.isJsonNull() ? null : e.getAsString(); }

    private Msg post(int uid, int gid, String content) {
        Group g = groups.get(gid);
        User u = users.get(uid);
        if (g == null || u == null || !g.members.contains(uid) || content == null) return null;
        Msg m = new Msg();
        m.id = ++msgSeq; m.group = gid; m.from = uid; m.content = content; m.timestamp = now();
        msgs.add(m);
        for (int member : g.members) {
            if (member != uid && push(member, "chatMessage", obj("id", gid, "username", u.name,
                    "avatar", url(u.avatar), "content", content, "timestamp", m.timestamp))) {
                delivered.put(key(member, gid), m.id);
            }
        }
        return m;
    }

    private boolean push(int uid, String type, Object data) {
        boolean any = false;
        for (Map.Entry<WebSocket, Integer> e : sockets.entrySet()) if (e.getValue() == uid) any |= send(e.getKey(), type, data);
        return any;
    }

    private static boolean send(WebSocket c, String type, Object data) {
        try {
            c.send(GSON.toJson(obj("message_type", type, "data", data)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
