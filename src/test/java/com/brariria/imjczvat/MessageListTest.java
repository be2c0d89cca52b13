/*
 * Covers the message tab of the main screen. It follows the tab from the logged-out prompt through
 * login to the group list sent by the chat server. It checks what each row shows and the room a
 * row opens. It then checks that the list saved in preferences is shown when the network is down.
 * Two more tests feed MainMessage1Adapter groups directly. They check the relative time labels,
 * the 99+ badge cap, and that a recycled row view shows its own preview and time rather than an
 * earlier row's.
 */
package com.brariria.imjczvat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brariria.imjczvat.activity.ChatRoom1Activity;
import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.activity.MainActivity;
import com.brariria.imjczvat.adapter.MainMessage1Adapter;
import com.brariria.imjczvat.adapter.MainMessageAdapter;
import com.brariria.imjczvat.socket.bean.MessageListBean;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListTest extends AppTest {

    /**
     * Returns the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loginPromptThenTheStandInGroupsCachedForOfflineAndARowOpensTheRoom() throws Exception {
        MainActivity main = MainTest.openMain();
        // While nobody is logged in, the prompt bar is visible. Its click starts the login
        // activity, and that captured intent is used to build the activity so the result can be
        // routed back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_no_login).getVisibility());
        main.findViewById(R.id.ll_main_no_login).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("zhangsan@example.com");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        // Login completes asynchronously, so the test waits for the activity to finish. It then
        // hands RESULT_OK to the main screen as Android would, which makes the list load.
        waitFor(login::isFinishing);
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);

        ListView list = (ListView) main.findViewById(R.id.lv_main_msg);
        // The server's two groups arrive over the network, so the count is polled. Once rows
        // exist, the logged-out prompt is hidden.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.ll_main_no_login).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周末活动群", text(row, R.id.tv_item_main_message_title));
        // Row 0 shows its unread count in the numeric badge.
        assertEquals("1", text(row, R.id.tv_item_main_message_num));
        assertEquals("周六去爬山，有人一起吗？", text(row, R.id.tv_item_main_message_msg));
        assertFalse(text(row, R.id.tv_item_main_message_time).isEmpty());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("项目讨论组", text(row, R.id.tv_item_main_message_title));
        // Row 1 shows a bracketed count in a second badge view, and a picture message previews as
        // a bracketed label instead of its content.
        assertEquals("[3条]", text(row, R.id.tv_item_main_message_num1));
        assertEquals("[图片]", text(row, R.id.tv_item_main_message_msg));
        // The fetched list is also kept in preferences under messageList, which the offline check
        // below depends on.
        assertTrue(SharedPreferencesUnit.getInstance(main).loadString("messageList").contains("项目讨论组"));

        // The click is for position 1. The started room intent carries the group id, the name with
        // its member count appended, and an unread value of 1.
        list.performItemClick(row, 1, 1);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoom1Activity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("groupId", 0));
        assertEquals("项目讨论组(3人)", room.getStringExtra("groupName"));
        assertEquals(1, room.getIntExtra("unread", 0));

        // The active network is replaced with a disconnected Wi-Fi state before a second main
        // screen is opened. That screen can only fill its list from the cached preferences, and it
        // shows the no-network label.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity offline = MainTest.openMain();
        ListView cached = (ListView) offline.findViewById(R.id.lv_main_msg);
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals("周末活动群", ((MessageListBean.GroupBean) cached.getAdapter().getItem(0)).getGroupname());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_main_no_network).getVisibility());
    }

    @Test
    public void rowTimeLabelsAndBadgeCap() {
        // The adapter runs on a bare Activity, so only its own row building is tested, with no
        // socket or main screen.
        MainMessage1Adapter adapter = new MainMessage1Adapter(Robolectric.buildActivity(Activity.class).setup().get());
        // Each entry is {days back, hour, minute}. The labels match by index. Today's rows get a
        // period word plus HH:mm, for example 0,19,5 gives the evening word with 19:05.
        // Yesterday's rows get yesterday plus a period word with no time, for example 1,10,0 gives
        // yesterday morning. Three days back gives MM-dd.
        int[][] times = {{0, 5, 30}, {0, 13, 0}, {0, 19, 5}, {1, 2, 0}, {1, 10, 0}, {1, 16, 0}, {1, 20, 0}, {3, 9, 0}};
        Calendar older = Calendar.getInstance();
        older.add(Calendar.DAY_OF_MONTH, -3);
        String[] labels = {"凌晨 05:30", "中午 13:00", "晚上 19:05", "昨天凌晨", "昨天早上", "昨天下午", "昨天晚上",
                new SimpleDateFormat("MM-dd").format(older.getTime())};
        for (int i = 0; i < times.length; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -times[i][0]);
            c.set(Calendar.HOUR_OF_DAY, times[i][1]);
            c.set(Calendar.MINUTE, times[i][2]);
            MessageListBean.GroupBean group = new MessageListBean.GroupBean();
            // Only row 0 has a count of 150, which must show as 99+. The count 2 shows as is.
            group.setMsg_count(i == 0 ? "150" : "2");
            group.setLast_msg(new MessageListBean.GroupBean.LastMsgBean());
            group.getLast_msg().setContent("hi");
            // Timelines are stored in seconds, hence the division of the millisecond time by 1000.
            group.getLast_msg().setTimeline(c.getTimeInMillis() / 1000);
            // Items are added one at a time and each new row is built at once by its index.
            adapter.addItem(group);
            View row = adapter.getView(i, null, null);
            assertEquals(labels[i], text(row, R.id.tv_item_main_message_time));
            assertEquals(i == 0 ? "99+" : "2", text(row, R.id.tv_item_main_message_num));
        }
    }

    @Test
    public void recycledRowsShowTheirOwnPreviewAndTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each entry is {unread count, content, hour, expected time label}. The third has empty
        // content and expects an empty time, so a recycled view must have both cleared, not left
        // from row 1 or 2.
        String[][] rows = {{"150", "多", "13", "中午 13:00"}, {"0", "读过", "5", "凌晨 05:00"}, {"0", "", "19", ""}};
        List<MessageListBean.GroupBean> groups = new ArrayList<>();
        for (String[] r : rows) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(r[2]));
            c.set(Calendar.MINUTE, 0);
            MessageListBean.GroupBean group = new MessageListBean.GroupBean();
            group.setMsg_count(r[0]);
            // No LastMsgBean is set here, so a new GroupBean must already hold one.
            group.getLast_msg().setContent(r[1]);
            group.getLast_msg().setTimeline(c.getTimeInMillis() / 1000);
            groups.add(group);
        }
        MainMessage1Adapter shown = new MainMessage1Adapter(activity);
        MainMessageAdapter old = new MainMessageAdapter(activity);
        shown.addItem(groups);
        old.addItem(groups);
        // Both adapters get the same groups and the same flag, so the same expectations apply to
        // each.
        shown.setupdata(true);
        old.setupdata(true);
        for (BaseAdapter adapter : new BaseAdapter[]{shown, old}) {
            View row = null;
            for (int i = 0; i < rows.length; i++) {
                // The view returned for one position is passed back as convertView for the next,
                // which is the recycling being tested.
                row = adapter.getView(i, row, null);
                assertEquals(rows[i][1], text(row, R.id.tv_item_main_message_msg));
                assertEquals(rows[i][3], text(row, R.id.tv_item_main_message_time));
            }
        }
    }
}
