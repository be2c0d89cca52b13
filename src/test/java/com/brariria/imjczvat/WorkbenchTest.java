/*
 * Checks the main screen's workbench tab. Its grid fills with four entries, the same entries are
 * stored under WorkBench_info in shared preferences, and the banner opens its page in
 * WebView2Activity. While logged out, a menu tap starts nothing and instead offers a login dialog
 * whose positive button opens LoginActivity. After login, the same tap opens the entry's link with
 * the user's access token appended.
 */
package com.brariria.imjczvat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.activity.MainActivity;
import com.brariria.imjczvat.activity.WebView2Activity;
import com.brariria.imjczvat.util.AppStore;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkbenchTest extends AppTest {

    /**
     * Clicks the item at position, passing the position also as the row id, and returns the intent
     * that the click started, or null if none. A null convertView makes getView build a fresh item
     * view just for the click. Robolectric's getNextStartedActivity removes the intent it returns,
     * so each check sees only starts newer than the last one read.
     */
    private static Intent tap(MainActivity main, GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bannerAndMenuFromTheStandInOpenTheirLinksWithTokenOrOfferLogin() throws Exception {
        MainActivity main = MainTest.openMain();
        main.findViewById(R.id.rb_main_workbench).performClick();
        GridView grid = (GridView) main.findViewById(R.id.gv_workbench);
        // Nothing is read until the adapter reports four items; the label at position 1 must then
        // also appear in the saved WorkBench_info string, tying the shown menu to what was stored.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals("考勤打卡", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_item_txt)).getText());
        assertTrue(SharedPreferencesUnit.getInstance(main).loadString("WorkBench_info").contains("考勤打卡"));

        main.findViewById(R.id.iv_workbench_logo).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(WebView2Activity.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://app.h5.example/news.html", banner.getStringExtra("link_url"));
        assertEquals("公司动态", banner.getStringExtra("webview_title"));

        // Logged out, the first entry starts no activity, and the newest alert dialog must be the
        // not-logged-in offer.
        assertEquals(null, tap(main, grid, 0));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未登录", shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the click so that any work the button posted has run
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("zhangsan@example.com", "123456");
        // After logging in, the same position-0 tap opens WebView2Activity directly. The expected
        // link is built from the access token of the user that login stored in AppStore.userBean.
        Intent menu = tap(main, grid, 0);
        assertEquals(WebView2Activity.class.getName(), menu.getComponent().getClassName());
        assertEquals("http://app.h5.example/notice.html?token=" + AppStore.userBean.getAccess_token(), menu.getStringExtra("link_url"));
        assertEquals("通知公告", menu.getStringExtra("webview_title"));
    }
}
