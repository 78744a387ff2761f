/*
 * Checks that LaunchActivity fades in and hands off to MainActivity, and that each bottom tab
 * shows only its fragment and moves the selection drawable. It also checks that the two web tabs
 * load pages under server_url and that one back press only shows a toast. The tab checks read
 * MainActivity's static mFragments list, which the tests treat as indexed in the same order as
 * TABS.
 */
package cn.caltania.haze;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.caltania.haze.activities.LaunchActivity;
import cn.caltania.haze.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Index i here is taken to match fragment i in MainActivity.mFragments.
     */
    private static final int[] TABS = {R.id.btn_fg_one, R.id.btn_fg_two, R.id.btn_fg_three, R.id.btn_fg_four};

    @Test
    public void launchFadesInThenOpensMain() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The first-publish logo stays hidden.
        assertEquals(View.GONE, launch.findViewById(R.id.iv_first_publish_logo).getVisibility());
        Animation fade = launch.findViewById(R.id.launch_back).getAnimation();
        assertEquals(2000, fade.getDuration());
        // By the time setup() returns, the 2000 ms fade has already run its full length.
        assertTrue(AnimationUtils.currentAnimationTimeMillis() - fade.getStartTime() >= 2000);
        assertEquals(View.GONE, launch.findViewById(R.id.launch_back).getVisibility());
        // Once the fade ends, the next activity started is MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragmentOnly() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab = 0; tab < 4; tab++) {
            activity.findViewById(TABS[tab]).performClick();
            // Idling runs the fragment transaction that the click queued before hidden states are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int other = 0; other < 4; other++) {
                Fragment fragment = MainActivity.mFragments.get(other);
                // The message "tab/other", such as "2/0", names the failing pair; every fragment
                // except the clicked tab's must be hidden.
                assertEquals(tab + "/" + other, other != tab, fragment.isHidden());
                Drawable bottom = ((RadioButton) activity.findViewById(TABS[other])).getCompoundDrawables()[3];
                // Index 3 of getCompoundDrawables is the bottom drawable, and only the selected
                // tab's is created from fragment_bottom_seleck.
                assertEquals(other == tab, shadowOf(bottom).getCreatedFromResId() == R.drawable.fragment_bottom_seleck);
            }
        }
    }

    @Test
    public void webTabsLoadTheServerPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String server = activity.getString(R.string.server_url);
        activity.findViewById(R.id.btn_fg_three).performClick();
        // The rank page lives in the WebView of the third fragment's view.
        WebView rank = (WebView) MainActivity.mFragments.get(2).getView().findViewById(R.id.webview);
        assertEquals(server + "/rank", shadowOf(rank).getLastLoadedUrl());
        activity.findViewById(R.id.btn_fg_four).performClick();
        WebView hots = (WebView) MainActivity.mFragments.get(3).getView().findViewById(R.id.webview);
        assertEquals(server + "/hots", shadowOf(hots).getLastLoadedUrl());
        // The hots page also needs JavaScript turned on.
        assertTrue(hots.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void oneBackPressArmsTheExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press returns false and shows the exit prompt toast, and the activity
        // keeps running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
