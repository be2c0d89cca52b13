/*
 * Opens the main screen from the package's launcher intent with the start guide marked as seen. It
 * checks that each bottom radio button switches the ViewPager to its page. It also checks that two
 * back presses exit by finishing every open activity, not just the main one. openMain is reused by
 * the other tests to reach the main screen.
 */
package com.brariria.imjczvat;

import android.view.KeyEvent;

import com.brariria.imjczvat.activity.LoginActivity;
import com.brariria.imjczvat.activity.MainActivity;
import com.brariria.imjczvat.config.AppConfig;
import com.brariria.imjczvat.util.SharedPreferencesUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTest {

    /** Opens MainActivity from the launcher intent as a later start does (the guide already seen). */
    static MainActivity openMain() {
        // The guide counter is saved before the activity is built, because the launch reads it
        // during setup.
        SharedPreferencesUnit.getInstance(RuntimeEnvironment.getApplication()).saveInt(AppConfig.START_PAGE_NO, AppConfig.START_PAGE_NUMBER);
        // The launch intent is resolved from the package manager, so MainActivity gets the same
        // intent a home-screen start gives it.
        return Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
    }

    @Test
    public void radioButtonsPageTheTabsAndBackTwiceClosesEveryActivity() {
        MainActivity main = openMain();
        int[] buttons = {R.id.rb_main_workbench, R.id.rb_main_my, R.id.rb_main_msg};
        // The expected pages match the buttons by index: workbench is page 1, my is page 2, and
        // messages is page 0. Messages comes last, so every click moves away from the current
        // page.
        int[] pages = {1, 2, 0};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], main.mViewPager.getCurrentItem());
        }
        // A second live activity shows that the exit closes other activities, not only the one
        // handling the key.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the press-again toast and finishes nothing. The second press,
        // sent right after, finishes both activities.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || other.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing() && other.isFinishing());
    }
}
