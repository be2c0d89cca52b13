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
import android.widget.EditText;

import com.brariria.imjczvat.activity.ChatRoom1Activity;
import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.util.AppStore;

import org.greenrobot.eventbus.EventBus;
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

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
    protected ChatServer server;

    @Before
    public void startServer() throws Exception {
        server = ChatServer.start(7273, 7272);
    }

    @After
    public void resetProcess() throws Exception {
        MyWebSocketClient1.getInstance(RuntimeEnvironment.getApplication()).close();
        server.stop();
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
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        AppStore.userBean = null;
        AppStore.listDataBeans = new ArrayList<>();
        AppStore.isInitMessageData = false;
        AppStore.isGo = true;
        ChatRoom1Activity.groupId = 0;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The device's media store: one row per picture file, no thumbnails. */
    public static class MediaStoreRows extends ContentProvider {
        static String[] paths;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; uri.getPath().endsWith("/images/media") && i < paths.length; i++) {
                rows.addRow(new Object[]{i + 1, paths[i]});
            }
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A GET to the stand-in (its API or its control path). */
    protected static String get(String path) throws Exception {
        try (InputStream in = new URL("http://chat.service.example:7273" + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A member says something in a group through the stand-in's control path. */
    protected static void say(int group, int uid, String content) throws Exception {
        assertEquals("ok", get("/control/say?group=" + group + "&uid=" + uid + "&content=" + URLEncoder.encode(content, "UTF-8")));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Follows an activity start the way the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Logs in through the login screen, as a user would. */
    protected static LoginActivity login(String user, String password) throws Exception {
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }
}
