/*
 * Runs the app from its launch intent under Robolectric and checks two things. On a first start,
 * the launcher activity finishes and hands over to the three-page guide, and the guide's last-page
 * button opens the main screen with three tabs. A later launch in the same test stays open. After
 * a login, every activity the manifest declares must get through creation with its layout without
 * throwing.
 */
package com.brariria.imjczvat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.brariria.imjczvat.activity.FirstStartActivity;
import com.brariria.imjczvat.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Uses the package manager's launch intent, the one a home screen sends, and runs the activity
     * through setup (create, start, resume) before returning it.
     */
    private MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartShowsTheGuideThenMainWithItsTabs() {
        MainActivity launcher = launch();
        // On the first start the launcher closes itself, so the test expects the guide to be the
        // activity it started rather than its own screen.
        assertTrue(launcher.isFinishing());
        FirstStartActivity guide = next(launcher, FirstStartActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_first_start);
        assertEquals(3, pages.getAdapter().getCount());
        swipeLightsOneDot(pages, (RadioGroup) guide.findViewById(R.id.rg_first_start_dot));
        // The button sits on the last of the three pages, so it is looked up in the fragment at
        // index 2 of the guide's fragment manager.
        guide.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.tv_first_start_button).performClick();
        MainActivity main = next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertEquals(3, ((RadioGroup) main.findViewById(R.id.rg_main)).getChildCount());

        // This launch comes after the guide's button was pressed in the same test, so the launcher
        // is expected to stay open and start nothing.
        MainActivity second = launch();
        assertTrue(!second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void everyActivityOfTheManifestCreatesWithItsLayout() throws Exception {
        login("zhangsan@example.com", "123456");
        // GET_ACTIVITIES fills the activities list from the manifest; each entry is loaded by
        // class name and set up, so any activity whose creation throws fails the test.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
        }
    }
}
