/*
 * Checks the analytics wiring. Starting MainActivity must reach Umeng's log, and DefaultAnalyser's
 * routing must turn page names into event ids. Every NORMAL_EVENT must map to a distinct id.
 */
package cn.caltania.haze;

import android.content.Context;

import cn.caltania.haze.activities.MainActivity;
import cn.caltania.haze.analytics.DefaultAnalyser;
import cn.caltania.haze.analytics.IAnalyser;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void fragmentResumeReachesUmengAsPageEvent() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Collects messages logged under the MobclickAgent tag, which is where these tests read
        // Umeng calls from.
        List<String> logged = ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg)
                .collect(Collectors.toList());
        // Each tab's event, the page start of the shown HazeFragment with its F_ prefix, and the
        // activity resume must all appear.
        assertTrue(logged.toString(), logged.containsAll(Arrays.asList(
                "onEvent: haze", "onEvent: blow", "onEvent: rank", "onEvent: hots",
                "onPageStart: F_HazeFragment", "onResume: MainActivity")));
    }

    /** Records the event ids that DefaultAnalyser's routing sends. */
    private static class Recorder extends DefaultAnalyser {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onEvent(Context context, String event_id) {
            events.add(event_id);
        }
    }

    @Test
    public void routingStripsPrefixesAndCountsEachPageOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        recorder.onFragmentResume("RankFragment");
        recorder.onViewResume("HotsFragment");
        recorder.onPageStart("BlowFragment");
        recorder.onPageStart("F_");
        recorder.onFragmentResume("Unknown");
        recorder.onActivityResume(context, "HazeFragment");
        recorder.setAnalyticsMode(IAnalyser.ANALYTICS_FRAGMENT);
        recorder.onActivityResume(context, "BlowFragment");
        // Eight calls give five ids. RankFragment, HotsFragment, BlowFragment and HazeFragment map
        // to rank, hots, blow and haze, whichever entry point receives them. F_ on its own and
        // Unknown add nothing, and onActivityResume still sends blow after the mode becomes
        // ANALYTICS_FRAGMENT.
        assertEquals(Arrays.asList("rank", "hots", "blow", "haze", "blow"), recorder.events);
    }

    @Test
    public void eachNormalEventHasItsOwnId() {
        Set<String> ids = new HashSet<String>();
        for (NORMAL_EVENT event : NORMAL_EVENT.values()) {
            ids.add(KangAnalyticsEventFactory.getNormalEvent(event).event_id);
        }
        // Equal sizes mean that no two NORMAL_EVENT values share an event_id.
        assertEquals(NORMAL_EVENT.values().length, ids.size());
    }
}
