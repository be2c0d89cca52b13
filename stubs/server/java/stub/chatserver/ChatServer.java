// Stand-in for the app's chat server (which cannot be had here): the HTTP API on one port and the
// WebSocket on another, both backed by Store. Written from the client's callers only.
package stub.chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP API (GET with query parameters, multipart POST for uploads, /files/ for images, /control/
 * for group changes) and the chat WebSocket. Image URLs point at http://chat.service.example:PORT.
 */
public final class ChatServer {
    public static final String HOST = "chat.service.example";

    private final File dataDir = new File(System.getProperty("chatserver.data", "stubs/server/data"));
    private final File uploads;
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;
    private Ws ws;

    private ChatServer(int httpPort) throws IOException {
        uploads = Files.createTempDirectory("chatserver-uploads").toFile();
        store = new Store(dataDir, "http://" + HOST + ":" + httpPort, uploads);
    }

    /** Loads data.json afresh and listens on both ports; returns once both are bound. */
    public static ChatServer start(int httpPort, int wsPort) throws Exception {
        ChatServer s = new ChatServer(httpPort);
        try {
            s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "chatserver-http");
                t.setDaemon(true);
                return t;
            });
            s.http = HttpServer.create(new InetSocketAddress(httpPort), 50);
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            s.ws = s.new Ws(wsPort);
            s.ws.start();
            if (!s.ws.started.await(10, TimeUnit.SECONDS)) throw new IOException("WebSocket did not start on " + wsPort);
            if (s.ws.failure != null) throw new IOException("WebSocket port " + wsPort, s.ws.failure);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /** Closes both ports (and the sockets) and drops the uploaded files. */
    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        try {
            if (ws != null) ws.stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        File[] files = uploads.listFiles();
        if (files != null) for (File f : files) f.delete();
        uploads.delete();
    }

    public static void main(String[] args) throws Exception {
        final ChatServer s = start(7273, 7272);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("chat server stand-in: http 7273, ws 7272, data " + s.dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object out;
            switch (path) {
                case "/api/login/index": out = store.login(q); break;
                case "/api/user/forgetPwd": out = store.changePwd(q); break;
                case "/api/im/getList": out = store.list(q); break;
                case "/api/login/logout": out = store.logout(q); break;
                case "/api/Workbench/index": out = store.workbench(); break;
                case "/api/im/uploadImg": out = upload(ex, true); break;
                case "/api/user/upAvatar": out = upload(ex, false); break;
                case "/control/addMember": out = store.addMember(q); break;
                case "/control/removeMember": out = store.removeMember(q); break;
                case "/control/dissolve": out = store.dissolve(q); break;
                case "/control/say": out = store.say(q); break;
                default:
                    if (path.startsWith("/files/")) { file(ex, path.substring(7)); return; }
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            boolean text = out instanceof String;
            reply(ex, 200, text ? "text/plain" : "application/json",
                    (text ? (String) out : Store.GSON.toJson(out)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", "errorMSG:服务器内部错误".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(uploads, name);
        if (!f.isFile()) f = new File(new File(dataDir, "files"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp" : "image/jpeg";
        ex.getResponseHeaders().set("Content-Type", type);
        byte[] b = Files.readAllBytes(f.toPath());
        ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** multipart/form-data: text fields into a map, the part with a filename is the upload. */
    private Object upload(HttpExchange ex, boolean chat) throws IOException {
        Map<String, String> fields = query(ex.getRequestURI().getRawQuery());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return "errorMSG:请使用multipart/form-data上传";
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String fileName = null;
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] part = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, part, 0, part.length);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) {
                fileName = fn.group(1);
                file = part;
            } else if (name.find()) {
                fields.put(name.group(1), new String(part, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return store.upload(chat, fields, fileName, file);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- WebSocket
    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Ws(int port) {
            super(new InetSocketAddress(port));
            setReuseAddr(true);
            setConnectionLostTimeout(30);
        }

        @Override public void onOpen(WebSocket c, ClientHandshake h) { }

        @Override public void onClose(WebSocket c, int code, String reason, boolean remote) { store.closed(c); }

        @Override public void onMessage(WebSocket c, String text) {
            try {
                store.onText(c, text);
            } catch (RuntimeException e) {
                System.err.println("chat server stand-in: bad socket message " + text + ": " + e);
            }
        }

        @Override public void onError(WebSocket c, Exception e) {
            if (c == null) {
                failure = e;
                started.countDown();
            } else {
                System.err.println("chat server stand-in: socket error " + e);
            }
        }

        @Override public void onStart() { started.countDown(); }
    }
}
