/*
 * Runs MainActivity under Robolectric with a scripted microphone from Host.feedMicrophone, then
 * polls the main looper with Host.waitFor until the blow's outcome shows. The checks cover the
 * result text, the percent it quotes (from BlowUtils.getHazePercent), the doc picked from the
 * resource arrays, and how the foggy surface view scrolls and owns its timer thread. Other tests
 * pin the percent and doc breakpoints, and how ImageUtil slices the background. Each test that
 * installs a microphone source clears it at the end, because ShadowAudioRecord keeps its source
 * statically across tests.
 */
package cn.caltania.haze;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.TextView;

import cn.caltania.blow.BlowUtils;
import cn.caltania.haze.activities.MainActivity;
import cn.caltania.haze.views.BitmapSurfaceView2;
import cn.caltania.haze.views.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps decode and draw for real, so picture sizes, view heights and
 * pixels have real values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HazeTest {

    @Test
    public void blowOnHazeTabRunsPictureAndShowsHeight() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before they are looked up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BitmapSurfaceView2 foggy = (BitmapSurfaceView2) activity.findViewById(R.id.haze_back_ground_foggy);
        // Nothing creates a real surface under Robolectric, so each registered callback is told
        // about the fake holder's surface by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(foggy).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the 480 px wide picture is drawn 320 px wide: one screen of the surface holds 1.5 screens of rows
        assertEquals(2400 - 1.5 * foggy.getHeight(), foggy.getBackgroundHeight(), 2);
        TextView result = (TextView) activity.findViewById(R.id.result);
        Button start = (Button) activity.findViewById(R.id.btn_haze_start);
        // a short blow, then 再吹一次 and a longer one, which scrolls the picture to its top
        Host.feedMicrophone(new int[] {300, 3500}, new int[] {1000, 7000});
        start.performClick();
        // Polls every 20 ms for up to 10 s, idling the main looper between checks, until the first
        // result text appears.
        Host.waitFor(10, () -> result.getText().length() > 0);
        // The second blow holds RMS 7000 for 2500 ms instead of 1000.
        Host.feedMicrophone(new int[] {300, 3500}, new int[] {2500, 7000});
        start.performClick();
        // Runs work the click posted to the main thread before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        Host.waitFor(10, () -> result.getText().length() > 0);
        // ShadowLog records every Log call, so the analytics event and the image scaling message
        // can be looked up by tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent: haze_amount")));
        assertTrue(ShadowLog.getLogsForTag("KLog").stream().anyMatch(l -> l.msg.startsWith("scaleSize:")));

        // Group 1 is the height in metres, group 2 the percent beaten and group 3 the doc line.
        Matcher m = Pattern.compile("吹散了(\\d+)米高的雾霾，超过([\\d.]+)%的人。(.+)").matcher(result.getText());
        assertTrue(result.getText().toString(), m.matches());
        int height = Integer.parseInt(m.group(1));
        // With a delta of 0, the shown percent must parse back to exactly what getHazePercent
        // gives for that height.
        assertEquals(new BlowUtils().getHazePercent(height), Float.parseFloat(m.group(2)), 0f);
        // haze_array_234 is the array hazeDocsFollowTheSameBreakpoints expects for a height of
        // 8844.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.haze_array_234)).contains(m.group(3)));
        assertEquals("再吹一次", start.getText().toString());
        // The scroll goes on after the text appears, so overflow is checked only once the view has
        // stopped running.
        Host.waitFor(10, () -> !foggy.isRunning());
        assertTrue(foggy.overflow());
        controller.pause().stop().destroy();
        // Clears the static microphone source so later tests do not read this schedule.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void narrowScreenScrollsThePictureToItsEnd() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BitmapSurfaceView2 foggy = (BitmapSurfaceView2) controller.get().findViewById(R.id.haze_back_ground_foggy);
        // under half the picture's width: its slices are sampled by 2
        foggy.layout(0, 0, 200, 400);
        SurfaceHolder holder = shadowOf(foggy).getFakeSurfaceHolder();
        // Here surfaceCreated is called on the view itself, not through the holder's callback
        // list.
        foggy.surfaceCreated(holder);
        foggy.setSpeed(40);
        foggy.reStart();
        Host.waitFor(10, () -> !foggy.isRunning());
        assertTrue(foggy.overflow());

        // a new surface gets a new timer: the old one's thread ends with the old surface
        Set<Thread> before = timerThreads();
        foggy.surfaceCreated(holder);
        Set<Thread> created = timerThreads();
        created.removeAll(before);
        // The second surfaceCreated must add exactly one timer thread.
        assertEquals(1, created.size());
        foggy.surfaceDestroyed(holder);
        // Every thread added by that surfaceCreated must have ended within 5 s of
        // surfaceDestroyed.
        Host.waitFor(5, () -> created.stream().noneMatch(Thread::isAlive));
        controller.pause().stop().destroy();
    }

    /**
     * Thread.getAllStackTraces covers live threads only, so finished timers drop out of the set.
     */
    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    @Test
    public void tenSilentSecondsResetTheButton() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Button start = (Button) controller.get().findViewById(R.id.btn_haze_start);
        // With no steps, every read returns a zero-amplitude wave, so the recorder hears only
        // silence.
        Host.feedMicrophone();
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the click the button shows the blow prompt.
        assertEquals("对着话筒使劲吹吧！！", start.getText().toString());
        // The 15 s wait leaves room beyond the ten silent seconds the test name refers to.
        Host.waitFor(15, () -> start.getText().toString().equals("再吹一次"));
        assertTrue(start.isClickable());
        // Nothing was blown, so no result text is written.
        assertEquals("", ((TextView) controller.get().findViewById(R.id.result)).getText().toString());
        controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void hazePercentIsContinuousAtItsBreakpoints() {
        BlowUtils utils = new BlowUtils();
        assertEquals(20f, utils.getHazePercent(0), 0f);
        assertEquals(35f, utils.getHazePercent(4422), 0f);
        assertEquals(50f, utils.getHazePercent(8844), 0f);
        assertEquals(60f, utils.getHazePercent(12000), 0f);
        assertEquals(81f, utils.getHazePercent(20000), 0f);
        assertEquals(86f, utils.getHazePercent(30000), 0f);
        assertEquals(91f, utils.getHazePercent(50000), 0f);
        assertEquals(96f, utils.getHazePercent(85000), 0f);
        assertEquals(98f, utils.getHazePercent(120000), 0f);
        // The two highest points are checked to within 0.0001.
        assertEquals(99.99f, utils.getHazePercent(550000), 0.0001f);
        assertEquals(99.9999f, utils.getHazePercent(10000000), 0.0001f);
    }

    @Test
    public void hazeDocsFollowTheSameBreakpoints() {
        // Each pair is a height and the array its doc must come from. 8844 and 8845 fall on either
        // side of a band edge, as do 29999 and 30000.
        int[][] cases = {{8844, R.array.haze_array_234}, {8845, R.array.haze_array_8844},
                {12001, R.array.haze_array_12000}, {29999, R.array.haze_array_20000},
                {30000, R.array.haze_array_30000}, {50000, R.array.haze_array_50000},
                {85000, R.array.haze_array_85000}, {120000, R.array.haze_array_120000},
                {550000, R.array.haze_array_550000}};
        for (int[] c : cases) {
            List<String> docs = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(c[1]));
            // getHazeDocs returns a map whose "index" picks the entry in that array and whose
            // "doc" must equal it; the height is the failure message.
            java.util.Map<?, ?> map = BlowUtils.getHazeDocs(c[0]);
            int index = (Integer) map.get("index");
            assertEquals(String.valueOf(c[0]), docs.get(index), map.get("doc"));
        }
    }

    @Test
    public void imageIsSlicedFromTheBottomUp() {
        // background is 480 x 2400: a 240 px wide screen samples it by 2, so a 400 px screen holds 800 rows
        ImageUtil util = new ImageUtil(RuntimeEnvironment.getApplication(), R.drawable.background, 240, 400);
        // This is the height of the picture before sampling, not of a scaled slice.
        assertEquals(2400, util.getBitmapOriginalHeight());
        // 2400 rows sampled by 2 give 1200 rows, which is three 400-row slices, so indexes 0 to 2
        // exist and 3 gives null.
        for (int index = 0; index < 3; index++) {
            Bitmap slice = util.getBitmapByIndex(index);
            assertEquals(240, slice.getWidth());
            assertEquals(400, slice.getHeight());
        }
        assertNull(util.getBitmapByIndex(3));
        // The edge is at 1600, which is 2400 minus the 800 source rows that one screen holds.
        assertTrue(util.hasNextBitmap(1599));
        assertTrue(!util.hasNextBitmap(1600));
    }
}
