/*
 * Checks new-message notifications while the app is in the background. After login and the first
 * synced history, the last activity is paused and stopped and a connectivity broadcast is sent.
 * Each message from another member then replaces the shown notification, with the sender as title
 * and the text as content. Once notifications are disabled and the app re-reads that state into
 * AppStore, a message is still stored in the chat table but nothing is shown.
 */
package com.brariria.imjczvat;

import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the content text of the first posted notification, or null when none is posted, so
     * waits can compare it to the expected message.
     */
    private static String shownText(NotificationManager manager) {
        return shadowOf(manager).size() == 0 ? null
                : String.valueOf(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void inTheBackgroundEachNewMessageIsNotifiedWhenNotificationsAreAllowed() throws Exception {
        LoginActivity login = login("zhangsan@example.com", "123456");
        // what was missed in group 2 arrives once the stand-in has taken the socket's init
        waitFor(() -> DatabaseUtils.queryNumEntries(AppStore.db, "chat_room_table", "groupid=2") == 1);
        // the last started activity stops: the app is in the background; then the network changes
        new Instrumentation().callActivityOnPause(login);
        new Instrumentation().callActivityOnStop(login);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A wait whose condition is already true serves as a settling step after the broadcast.
        waitFor(() -> true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        say(1, 2, "晚上七点聚餐");
        waitFor(() -> "晚上七点聚餐".equals(shownText(manager)));
        // Exactly one notification is posted, with the sender's name as its title.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("李四", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        say(1, 2, "地点在三楼");
        waitFor(() -> "地点在三楼".equals(shownText(manager)));

        // the user turns the app's notifications off
        manager.cancelAll();
        shadowOf(manager).setNotificationsEnabled(false);
        // The notification flag is cached in AppStore, so it has to be re-read after the system
        // setting changes for the next message to see it.
        AppStore.isOpenNotify = AppUtil.isOpenNotification(app);
        say(1, 2, "别迟到");
        // Waiting for the row in the database proves the message was received and handled. The
        // sleep and settle then give any notification time to appear before the zero count is
        // checked.
        waitFor(() -> DatabaseUtils.queryNumEntries(AppStore.db, "chat_room_table", "content='别迟到'") > 0);
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(0, shadowOf(manager).size());
    }
}
