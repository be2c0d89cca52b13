/*
 * Runs the app under Robolectric against a ChatServer process that is started fresh for every
 * test, with HTTP on port 7273 and WebSocket on port 7272. After each test the shared client is
 * closed, the server is stopped, and static state is wiped, so the next test starts from a blank
 * process. Subclasses drive the UI through login, next and waitFor. They act as other chat users
 * either over a live WebSocket with Member or through the server's HTTP control path with say.
 * waitFor is the synchronisation point: replies arrive on network threads and take effect only
 * once posted main-looper work runs.
 */
package com.brariria.imjczvat;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brariria.imjczvat.activity.ChatRoom1Activity;
import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.util.AppStore;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the chat server stand-in, one fresh server per test, and
 * clears the app's process-wide singletons afterwards as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced before every test; a test may stop it and assign a new instance, and resetProcess
     * stops whichever instance is current at the end.
     */
    protected ChatServer server;

    @Before
    public void startServer() throws Exception {
        // The first port is the HTTP one that get calls, the second the WebSocket one that Member
        // and the app connect to.
        server = ChatServer.start(7273, 7272);
    }

    @After
    public void resetProcess() throws Exception {
        // Closed first, while the singleton field still holds the client; the reflective wipe
        // below would drop the reference without closing its socket.
        MyWebSocketClient1.getInstance(RuntimeEnvironment.getApplication()).close();
        server.stop();
        // For each listed class, static fields that are neither final nor primitive are set to
        // null. Final fields cannot be reassigned this way, and Field.set with null on a primitive
        // throws, hence the filter.
        for (String name : new String[]{"socket.MyWebSocketClient1", "util.SharedPreferencesUnit", "util.UserUtil",
                "util.DownloadImageUtil3", "util.DiskLruCacheUtil", "util.ScreenInfoUtil", "view.BitmapCache2",
                "view.BitmapLruCache", "view.ImageContentResolver"}) {
            for (Field field : Class.forName("com.brariria.imjczvat." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // EventBus.getDefault() builds a new bus when this private static is null, so subscribers
        // registered by this test's activities are not seen by the next test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // AppStore and ChatRoom1Activity are not in the reflective list, so they get explicit
        // starting values; listDataBeans becomes an empty list rather than null.
        AppStore.userBean = null;
        AppStore.listDataBeans = new ArrayList<>();
        AppStore.isInitMessageData = false;
        AppStore.isGo = true;
        ChatRoom1Activity.groupId = 0;
        // FileProvider caches a path strategy per authority in this static map; emptying it makes
        // the next test resolve its provider afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The device's media store: one row per picture file, no thumbnails. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Must be set before any query on an images/media URI; for any other URI the loop
         * condition fails first, the array is never read, and the cursor is empty.
         */
        static String[] paths;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the caller passes, and each row supplies exactly
            // two values, so the projection must have two columns, read as id then path;
            // MatrixCursor.addRow throws otherwise. For example, paths {"a.jpg", "b.jpg"} gives
            // the rows (1, "a.jpg") and (2, "b.jpg").
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; uri.getPath().endsWith("/images/media") && i < paths.length; i++) {
                rows.addRow(new Object[]{i + 1, paths[i]});
            }
            return rows;
        }
        /**
         * Everything except query is inert: there is no type, insert returns null, and delete and
         * update report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Another member on the chat server: sends init as that user and keeps what arrives. */
    protected static class Member extends WebSocketClient {
        /**
         * Filled on the client's reader thread and scanned by the test thread in got(), hence a
         * concurrent queue.
         */
        final ConcurrentLinkedQueue<String> got = new ConcurrentLinkedQueue<>();
        /**
         * Released once by onWebsocketPong; the constructor waits on it.
         */
        private final CountDownLatch bound = new CountDownLatch(1);
        final int uid;

        /**
         * Blocks until connected, registers uid with an init frame, then waits up to 10 s for the
         * pong, failing the test otherwise.
         */
        Member(int uid) throws Exception {
            super(new URI("ws://chat.service.example:7272"));
            this.uid = uid;
            connectBlocking();
            send("{\"type\":\"init\",\"id\":\"" + uid + "\",\"avatar\":\"\",\"username\":\"m\",\"sign\":\"\"}");
            // the stand-in answers frames of one connection in order: the pong comes once init is done
            sendPing();
            assertTrue(bound.await(10, TimeUnit.SECONDS));
        }

        /**
         * Content is spliced into the JSON unescaped, so callers pass plain text without quotes or
         * backslashes. The group id is written as a bare number, while the user id is quoted.
         */
        void say(int group, String content) {
            send("{\"type\":\"chatMessage\",\"data\":{\"mine\":{\"avatar\":\"\",\"content\":\"" + content + "\",\"id\":\"" + uid
                    + "\",\"username\":\"m\",\"mine\":true},\"to\":{\"id\":" + group + ",\"type\":\"group\"}}}");
        }

        boolean got(int group, String content) {
            // The trailing comma keeps groups apart: for group 1 it looks for "id":1, which does
            // not match a frame carrying "id":12. The content is a plain substring match anywhere
            // in the frame.
            for (String m : got) if (m.contains("\"chatMessage\"") && m.contains("\"id\":" + group + ",") && m.contains(content)) return true;
            return false;
        }

        @Override public void onWebsocketPong(WebSocket conn, Framedata f) { bound.countDown(); }
        /**
         * Open, close and errors are ignored; a broken member shows up only as a latch timeout or
         * as got() never turning true.
         */
        @Override public void onOpen(ServerHandshake h) { }
        @Override public void onMessage(String m) { got.add(m); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }

    /** A GET to the stand-in (its API or its control path). */
    protected static String get(String path) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body makes next() throw NoSuchElementException.
        try (InputStream in = new URL("http://chat.service.example:7273" + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A member says something in a group through the stand-in's control path. */
    protected static void say(int group, int uid, String content) throws Exception {
        // Content is URL-encoded so non-ASCII text and spaces survive the query string; the server
        // must answer with exactly "ok".
        assertEquals("ok", get("/control/say?group=" + group + "&uid=" + uid + "&content=" + URLEncoder.encode(content, "UTF-8")));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of 10 s; the looper's virtual time is not advanced here, only its
        // queued work is run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything already posted to the main looper, so callbacks handed over by
            // network threads take effect before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that turns true at the last moment still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Real sleep, so other threads can deliver before the next round.
            Thread.sleep(20);
        }
    }

    /** Moves the pager through its pages; on each, the page's own dot is the only one lit. */
    protected static void swipeLightsOneDot(ViewPager pages, RadioGroup dots) {
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            // Without smooth scrolling the page is selected at once, before the dots are read; for
            // page 2, only dot 2 may be checked.
            pages.setCurrentItem(page, false);
            for (int dot = 0; dot < dots.getChildCount(); dot++) {
                assertEquals("page " + page + ", dot " + dot, dot == page, ((RadioButton) dots.getChildAt(dot)).isChecked());
            }
        }
    }

    /** Follows an activity start the way the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Consumes the next recorded start; if nothing was started the intent is null, and the
        // message reads "started null".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        // Builds the expected activity from the recorded intent and takes it through create, start
        // and resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Logs in through the login screen, as a user would. */
    protected static LoginActivity login(String user, String password) throws Exception {
        // Cleared so that the wait below sees only a toast raised by this login.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // Any toast ends the wait, success or failure, so callers check the outcome themselves.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }
}
