/*
 * Exercises the chat room, its emoji panel, group membership events, offline delivery and the
 * WebSocket client's reconnect handling against ChatServer, mostly as logged-in user 1. Before
 * each test, device() registers the alert sound with ShadowMediaPlayer, records every player
 * created, and reports ChatRoom1Activity as the top running task. Helpers read the app's
 * chat_room_table through AppStore.db, open rooms by tapping the main list or by passing extras
 * directly, and simulate typing, sending and a pull-down gesture. The tests then wait on stored
 * rows, adapter contents, title badges and player states.
 */
package com.brariria.imjczvat;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brariria.imjczvat.activity.ChatRoom1Activity;
import com.brariria.imjczvat.activity.MainActivity;
import com.brariria.imjczvat.activity.NewMessageNotificationActivity;
import com.brariria.imjczvat.adapter.ChatRoom1Adapter;
import com.brariria.imjczvat.adapter.MainMessage1Adapter;
import com.brariria.imjczvat.broadcastreceiver.MessageReceiver;
import com.brariria.imjczvat.config.AppConfig;
import com.brariria.imjczvat.old.ChatRoomActivity;
import com.brariria.imjczvat.old.MainMessageFragment;
import com.brariria.imjczvat.old.MyWebSocketClient;
import com.brariria.imjczvat.socket.MyWebSocketClient1;
import com.brariria.imjczvat.socket.bean.MessageDataBean;
import com.brariria.imjczvat.socket.bean.MessageListBean;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.AppUtil;
import com.brariria.imjczvat.util.MyGson;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 9, 10 and 16: the chat room, its emoji panel, group events, offline messages, socket upkeep. */
public class ChatRoomTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The create listener can be called from any thread that builds a player, hence the
     * synchronized list; index order is creation order, which the tests use to tell earlier
     * players from later ones.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void device() {
        // ShadowMediaPlayer needs media info for a data source before it can play it; the alert
        // sound gets a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alert),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // By default the room is reported as the top task;
        // earlierClientKeepsAChatMessageWhenNoTaskIsRunning replaces this with an empty list.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChatRoom1Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Logs user 1 in and waits until its missed messages (3 in group 1, 1 in group 2) are stored. */
    private void loginZhangsan() throws Exception {
        login("zhangsan@example.com", "123456");
        // Only group 2 is polled; after login it holds exactly one stored row.
        waitFor(() -> history(2).size() == 1);
    }

    /** Content|type|sendOk|showtime of user 1's stored rows of a group, oldest first. */
    private static List<String> history(int group) {
        // The group is bound as a string parameter, and ordering by id gives insertion order. A
        // row reads, for example, "你好|my|0|0": content, type, sendOk, showtime.
        List<String> rows = new ArrayList<>();
        try (Cursor c = AppStore.db.rawQuery("select content, type, sendOk, showtime from chat_room_table where userid=1 and groupid=? order by id",
                new String[]{"" + group})) {
            while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
        }
        return rows;
    }

    private static String last(List<String> rows) {
        // Throws on an empty list, so callers wait for rows first.
        return rows.get(rows.size() - 1);
    }

    private MainActivity main() {
        // Written before the activity is built, so MainActivity finds the value already stored
        // when it sets itself up.
        SharedPreferencesUnit.getInstance(app).saveInt(AppConfig.START_PAGE_NO, AppConfig.START_PAGE_NUMBER);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView groupList(MainActivity main) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.lv_main_msg);
        // Groups load asynchronously, so the list is returned only once it has at least one row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static MessageListBean.GroupBean row(ListView list, int group) {
        // Returns null when the group is absent, which the group-event tests use to prove a row
        // was removed.
        for (MessageListBean.GroupBean g : ((MainMessage1Adapter) list.getAdapter()).getList()) if (g.getId() == group) return g;
        return null;
    }

    /** Taps the message list row of a group and opens the room it starts. */
    private static ActivityController<ChatRoom1Activity> tapRow(MainActivity main, ListView list, int group) {
        // The click position is the group's index in the adapter's list; the view is null and the
        // id is 0, and the row's click handler records the activity start.
        list.performItemClick(null, ((MainMessage1Adapter) list.getAdapter()).getList().indexOf(row(list, group)), 0);
        return Robolectric.buildActivity(ChatRoom1Activity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Opens a room with the extras the message list puts. */
    private static ActivityController<ChatRoom1Activity> room(int group, int unread) {
        // Titles follow the pattern 群 plus the group number; unread is the value the room shows on
        // its title badge.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoom1Activity.class)
                .putExtra("groupId", group).putExtra("groupName", "群" + group).putExtra("unread", unread);
        return Robolectric.buildActivity(ChatRoom1Activity.class, intent).setup();
    }

    private static ChatRoom1Adapter messages(ChatRoom1Activity room) {
        // The message list has header views, so its adapter is a HeaderViewListAdapter that must
        // be unwrapped to reach ChatRoom1Adapter.
        return (ChatRoom1Adapter) ((HeaderViewListAdapter) ((ListView) room.findViewById(R.id.lv_chat_room_message)).getAdapter()).getWrappedAdapter();
    }

    private static String unreadAtServer(String token, int group) throws Exception {
        // Asks the server's list API with the user's token and returns that group's unread count
        // as a string, or null if the group is not listed.
        for (MessageListBean.GroupBean g : MyGson.GsonToBean(get("/api/im/getList?uid=1&token=" + token), MessageListBean.class).getGroup())
            if (g.getId() == group) return g.getMsg_count();
        return null;
    }

    private static String lastShown(ChatRoom1Activity room) {
        ChatRoom1Adapter a = messages(room);
        // The last adapter item is the newest message shown; this throws on an empty room.
        return a.getItem(a.getCount() - 1).getBean().getContent();
    }

    private static void send(ChatRoom1Activity room, String text) {
        ((EditText) room.findViewById(R.id.et_chat_room_input)).setText(text);
        room.findViewById(R.id.iv_chat_room_send).performClick();
    }

    private static void pullDown(ChatRoom1Activity room) {
        ListView list = (ListView) room.findViewById(R.id.lv_chat_room_message);
        // The pull gesture only applies with the list scrolled to its top; idling 100 ms lets the
        // list lay out at that position first.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View pull = room.findViewById(R.id.rv_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 60 and 400, up at 400, all at x 50 and the same timestamp: a
        // 390-pixel downward drag.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent ev = MotionEvent.obtain(t, t, e[0], 50, e[1], 0);
            pull.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /**
     * Three seeded rows plus 17 new ones make 20 in group 1. The room first shows the newest 10,
     * m8 to m17, and pulling down loads the rest. The badge "1" is the one missed message in group
     * 2. A sent message is stored at once with sendOk 0; an incoming one in the open room
     * vibrates. A group 2 message raises the badge and starts a player without changing the room.
     * Closing the room clears the list row and, eventually, the server's unread count.
     */
    @Test
    public void textRoomShowsHistorySendsReceivesAndMarksRead() throws Exception {
        loginZhangsan();
        for (int i = 1; i <= 17; i++) say(1, 2, "m" + i);
        waitFor(() -> history(1).size() == 20);
        MainActivity main = main();
        ListView list = groupList(main);
        ActivityController<ChatRoom1Activity> controller = tapRow(main, list, 1);
        ChatRoom1Activity room = controller.get();
        TextView badge = (TextView) room.findViewById(R.id.tv_title_message);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(10, messages(room).getCount());
        assertEquals("m8", messages(room).getItem(0).getBean().getContent());
        pullDown(room);
        assertEquals(20, messages(room).getCount());
        assertEquals("大家好，周一上午十点开项目例会。", messages(room).getItem(0).getBean().getContent());

        Member lisi = new Member(2);
        send(room, "你好");
        assertEquals("你好|my|0|0", last(history(1)));
        waitFor(() -> lisi.got(1, "你好"));
        lisi.say(1, "收到");
        waitFor(() -> "收到".equals(lastShown(room)));
        assertEquals("收到|other|0|0", last(history(1)));
        assertTrue(shadowOf((Vibrator) room.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        lisi.say(2, "周末见");
        waitFor(() -> "2".equals(badge.getText().toString()));
        assertTrue(players.stream().anyMatch(player -> player.getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals("收到", lastShown(room));

        controller.pause().stop().destroy();
        assertEquals("0", row(list, 1).getMsg_count());
        assertEquals("收到", row(list, 1).getLast_msg().getContent());
        String token = AppStore.userBean.getAccess_token();
        waitFor(() -> "0".equals(unreadAtServer(token, 1)));
        assertEquals("收到", lastShown(tapRow(main, list, 1).get()));
        lisi.close();
    }

    /**
     * Two group 1 messages with the list shown create two players, and the first must be released.
     * The second is then made strict, so that detaching and reattaching the list page, which
     * rebuilds its view, fails if the page touches a released player. The page must still show its
     * title, and the final detach must not throw.
     */
    @Test
    public void listPageReleasesEarlierAlertsAndSurvivesItsViewBeingRebuilt() throws Exception {
        loginZhangsan();
        MainActivity main = main();
        groupList(main);
        say(1, 2, "一");
        say(1, 2, "二");
        waitFor(() -> players.size() == 2);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // as on a device, a call on a released player throws
        players.get(1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        FragmentManager pages = main.getSupportFragmentManager();
        Fragment page = pages.getFragments().get(0);
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        assertEquals("消息", ((TextView) page.getView().findViewById(R.id.tv_title_txt)).getText().toString());
        pages.beginTransaction().detach(page).commitNow();
    }

    @Test
    public void noVibrationOrSoundWhenTheSettingsTurnThemOff() throws Exception {
        loginZhangsan();
        NewMessageNotificationActivity settings = Robolectric.buildActivity(NewMessageNotificationActivity.class).setup().get();
        // Each click turns one of the new-message alerts, sound or vibration, off.
        settings.findViewById(R.id.iv_new_message_notification_voice).performClick();
        settings.findViewById(R.id.iv_new_message_notification_vibrate).performClick();
        ChatRoom1Activity room = room(1, 0).get();
        Member lisi = new Member(2);
        lisi.say(1, "静音");
        lisi.say(2, "别处");
        // The group 2 message is counted on the badge while the group 1 message is shown. Two
        // players are still created, but neither starts, and the first is released.
        waitFor(() -> "1".equals(((TextView) room.findViewById(R.id.tv_title_message)).getText().toString()));
        assertEquals("静音", lastShown(room));
        assertFalse(shadowOf((Vibrator) room.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        for (ShadowMediaPlayer player : players) assertFalse(player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        lisi.close();
    }

    /**
     * The older MainMessageFragment, hosted in a plain FragmentActivity, and two older
     * ChatRoomActivity instances for groups 1 and 2 stay alive together. Each message creates
     * three players, six for two messages, and all three from the first message must be released.
     * Destroying the group 1 room unregisters it from EventBus and leaves an empty JSON array
     * under the key 1chatroom1.
     */
    @Test
    public void earlierRoomAndListReleaseOldAlertsAndEachRoomKeepsItsGroup() throws Exception {
        loginZhangsan();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMessageFragment(host)).commitNow();
        ActivityController<ChatRoomActivity> first = Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("groupId", 1)).setup();
        Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("groupId", 2)).setup();
        say(2, 2, "一");
        say(2, 2, "二");
        waitFor(() -> players.size() == 6);
        for (ShadowMediaPlayer player : players.subList(0, 3)) assertEquals(ShadowMediaPlayer.State.END, player.getState());
        first.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(first.get()));
        assertEquals("[]", SharedPreferencesUnit.getInstance(app).loadString("1chatroom1"));
    }

    @Test
    public void emojiPanelHasFourPagesAppendsAFaceAndDeletesIt() throws Exception {
        loginZhangsan();
        ChatRoom1Activity room = room(1, 0).get();
        room.findViewById(R.id.iv_chat_room_face).performClick();
        // Idles 200 ms so the panel is shown and laid out before its pages are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_chat_room_face).getVisibility());
        ViewPager pager = (ViewPager) room.findViewById(R.id.vp_chat_room_face);
        assertEquals(4, pager.getAdapter().getCount());
        swipeLightsOneDot(pager, (RadioGroup) room.findViewById(R.id.rg_chat_room_face_dot));
        List<String> faces = AppUtil.getFace(app);
        EditText input = (EditText) room.findViewById(R.id.et_chat_room_input);
        // Faces run 20 to a page, so page 3 cell 1 is face 61 (60 + 1) and page 0 cell 0 is face
        // 0.
        face(pager, 0, 0).performClick();
        face(pager, 3, 1).performClick();
        assertEquals(faces.get(0) + faces.get(61), input.getText().toString());
        // On page 3 the delete cell is cell 4; on page 0 it is cell 20. Each delete removes the
        // last whole face, not one character: first face 61, then face 0, leaving "".
        face(pager, 3, 4).findViewById(R.id.iv_face_del).performClick();
        assertEquals(faces.get(0), input.getText().toString());
        face(pager, 0, 20).findViewById(R.id.iv_face_del).performClick();
        assertEquals("", input.getText().toString());
    }

    /** The laid-out cell of a face page (the last cell of a page is the delete cell). */
    private View face(ViewPager pager, int page, int cell) {
        // ViewPager keeps only some pages as children, in no fixed order, so the page is
        // recognised by its first cell, which must show face page × 20.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_chat_room_face_gridview);
            if (AppUtil.getFace(app).get(page * 20).equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_chat_room_face)).getText().toString())) {
                View v = grid.getChildAt(cell);
                // A face cell yields its visible text view; the delete cell, whose face text is
                // not visible, yields the whole cell so the caller can find the delete icon inside
                // it.
                return v.findViewById(R.id.tv_chat_room_face).getVisibility() == View.VISIBLE ? v.findViewById(R.id.tv_chat_room_face) : v;
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** With the group's room open, the stand-in's change brings the dialog; OK closes the room, row and history gone. */
    private static void roomClosesOnTheServersWord(MainActivity main, ListView list, int group, String change, String message)
            throws Exception {
        ActivityController<ChatRoom1Activity> room = tapRow(main, list, group);
        // Remembered so that the wait below ends only on a dialog raised after the control call.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        get(change);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the OK click run before the activity and storage are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();
        assertEquals(null, row(list, group));
        assertEquals(0, history(group).size());
    }

    @Test
    public void groupEventsChangeTheListAndCloseTheOpenRoom() throws Exception {
        loginZhangsan();
        MainActivity main = main();
        ListView list = groupList(main);
        // Removing user 1 from group 2 closes its open room and drops its row. Adding the member
        // back makes the row reappear with the group's name. Dissolving group 1 leaves a single
        // row.
        roomClosesOnTheServersWord(main, list, 2, "/control/removeMember?group=2&uid=1", "您已被移除群聊");

        get("/control/addMember?group=2&uid=1");
        waitFor(() -> row(list, 2) != null);
        assertEquals("周末活动群", row(list, 2).getGroupname());

        roomClosesOnTheServersWord(main, list, 1, "/control/dissolve?group=1", "讨论组已解散");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void messagesSentWhileOfflineArriveAsHistoryAfterLogin() throws Exception {
        // User 4 speaks in group 2 before user 1 has logged in, so the message can only reach user
        // 1 as stored history at login.
        say(2, 4, "你不在的时候");
        login("zhangsan@example.com", "123456");
        waitFor(() -> history(2).size() == 2);
        // Delivered as type other with showtime 1, after the one seeded group 2 row.
        assertEquals("你不在的时候|other|0|1", last(history(2)));
        assertEquals("你不在的时候", lastShown(room(2, 0).get()));
    }

    @Test
    public void socketPingsReconnectsAndSendsInitAgainWhenTheServerReturns() throws Exception {
        loginZhangsan();
        MyWebSocketClient1 socket = MyWebSocketClient1.getInstance(app);
        // The badge shows the unread extra "5". Idling 10 s of looper time lets scheduled pings
        // run, and the socket must stay open throughout.
        room(2, 0).pause().stop().destroy();
        ChatRoom1Activity room = room(1, 5).get();
        assertEquals("5", ((TextView) room.findViewById(R.id.tv_title_message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(socket.isOpen());

        server.stop();
        waitFor(socket::isClosed);
        send(room, "断线时写的");
        // Written while disconnected: stored as unsent (sendOk 1) with a time label (showtime 1).
        assertEquals("断线时写的|my|1|1", last(history(1)));
        // the ping reconnects to a server that never answers the handshake: sending while connecting fails
        try (ServerSocket silent = new ServerSocket(7272)) {
            // accept waits up to 10 s for the client's reconnect attempt, which the 10 s idle
            // below triggers.
            silent.setSoTimeout(10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            try (Socket pending = silent.accept()) {
                send(room, "连接中写的");
                assertEquals("连接中写的|my|1|0", last(history(1)));
                room(1, 0).pause().stop().destroy();
            }
        }
        // Closing the silent socket ends the pending handshake; the client must close before the
        // server is started again.
        waitFor(socket::isClosed);
        server = ChatServer.start(7273, 7272);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(socket::isOpen);
        Member lisi = new Member(2);
        say(1, 3, "又连上了");
        waitFor(() -> "又连上了".equals(lastShown(room)));

        ListView list = (ListView) room.findViewById(R.id.lv_chat_room_message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 3 is "断线时写的", after the three seeded group 1 rows. Subtracting the first
        // visible position converts it to a child index, and clicking that row's send-state icon
        // resends it.
        list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.iv_chat_room_my_txt_sendok).performClick();
        waitFor(() -> lisi.got(1, "断线时写的"));
        // After resending, the row flips to sent (sendOk 0) and keeps its showtime of 1.
        assertTrue(history(1).contains("断线时写的|my|0|1"));
        lisi.close();
    }

    @Test
    public void backgroundReceiverTakesRepeatedConnectivityBroadcasts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two connectivity broadcasts arrive while the activity is stopped. Afterwards something
        // must still be subscribed to MessageDataBean events.
        controller.pause().stop();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(MessageDataBean.class));
        // back to the foreground and out again: still the one receiver
        controller.restart().resume().pause().stop();
        // A second trip to the foreground and back must not register another MessageReceiver;
        // exactly one must be left.
        assertEquals(1, shadowOf((Application) app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof MessageReceiver).count());
    }

    @Test
    public void earlierClientKeepsAChatMessageWhenNoTaskIsRunning() {
        // With no running task, the older client's onMessage must still keep the chat message.
        // listDataBeans starts empty in each test, so index 0 is this message.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        MyWebSocketClient.getInstance(app).onMessage("{\"message_type\":\"chatMessage\",\"data\":{\"id\":1,\"content\":\"在吗\"}}");
        assertEquals("在吗", AppStore.listDataBeans.get(0).getBean().getContent());
    }

    @Test
    public void timeLabelShowsOnceMoreThanFiveMinutesPassedSinceTheLastShownOne() throws Exception {
        loginZhangsan();
        // missed messages (seeded 7200, 7000 and 3600 s ago): first of the group, 200 s on, 3400 s on
        assertEquals(Arrays.asList("1", "0", "1"), showtimes(1));
        say(1, 2, "一小时后");
        waitFor(() -> history(1).size() == 4);
        // The new message arrives more than five minutes after the last labelled one, so it is
        // labelled.
        assertEquals("1", showtimes(1).get(3));

        ChatRoom1Activity room = room(2, 0).get();
        Member lisi = new Member(2);
        send(room, "半小时后");
        lisi.say(2, "马上");
        // Seeded row, own message, then the received one; the wait ensures "马上" is in before the
        // next send.
        waitFor(() -> messages(room).getCount() == 3);
        send(room, "又一条");
        // Rows 0 and 1 are labelled. "马上" and "又一条" follow within five minutes of the labelled
        // "半小时后", so they are not.
        assertEquals(Arrays.asList("1", "1", "0", "0"), showtimes(2));
        ListView list = (ListView) room.findViewById(R.id.lv_chat_room_message);
        int[] times = {R.id.tv_chat_room_other_txt_time, R.id.tv_chat_room_my_txt_time, R.id.tv_chat_room_other_txt_time, R.id.tv_chat_room_my_txt_time};
        for (int i = 0; i < 4; i++) {
            // Rows alternate other, my, other, my, so each row's time view has a different id.
            // getView with no convert view builds a fresh view for each row.
            assertEquals("row " + i, i < 2 ? View.VISIBLE : View.GONE, messages(room).getView(i, null, list).findViewById(times[i]).getVisibility());
        }
        lisi.close();
    }

    private static List<String> showtimes(int group) {
        List<String> out = new ArrayList<>();
        // The text after the last '|' is the showtime column of a history row.
        for (String row : history(group)) out.add(row.substring(row.lastIndexOf('|') + 1));
        return out;
    }
}
