/*
 * Drives the blow tab of MainActivity end to end under Robolectric with native graphics. A fed
 * microphone produces a result dialog that can be shared and replayed, and ten silent seconds
 * raise a prompt asking whether to go on.
 */
package cn.caltania.haze;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.caltania.haze.activities.MainActivity;
import cn.caltania.haze.fragments.BlowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlowTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Button start;

    @Before
    public void openBlowTab() {
        // Every media source reports a length of 60000 ms and no preparation delay, so the
        // fragment's players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Switching to the second tab makes mFragments.get(1) the BlowFragment whose view holds
        // the start button.
        activity.findViewById(R.id.btn_fg_two).performClick();
        ViewGroup blowerlayout = (ViewGroup) MainActivity.mFragments.get(1).getView().findViewById(R.id.blowerlayout);
        // The start button is the second child of blowerlayout, so this lookup depends on that
        // layout's order.
        start = (Button) blowerlayout.getChildAt(1);
    }

    @After
    public void stopRecording() {
        // Tearing the activity down stops recording, and clearing the audio source keeps one
        // test's samples out of the next.
        controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void blowShowsResultAndShares() throws Exception {
        Host.feedMicrophone(new int[] {300, 3500}, new int[] {1800, 7000});
        start.performClick();
        Host.waitFor(10, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String num = ((TextView) dialog.findViewById(R.id.blowe_num)).getText().toString();
        // The label ends in 毫升 and must fall between 100 and 500. Amounts up to 500 are at most
        // 8.3% of 6000, which is why the line must come from blow_array_0.
        int amount = Integer.parseInt(num.replace("毫升", ""));
        assertTrue(num, amount >= 100 && amount <= 500);
        String text = ((TextView) dialog.findViewById(R.id.result_text)).getText().toString();
        assertTrue(text, text.startsWith("击败了") && Arrays.stream(activity.getResources()
                .getStringArray(R.array.blow_array_0)).anyMatch(text::endsWith));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent: blow_amount")));
        // Reads the private blowerPlayer by reflection to check that the result sound is playing.
        Field player = BlowFragment.class.getDeclaredField("blowerPlayer");
        player.setAccessible(true);
        assertTrue("the result sound plays", ((MediaPlayer) player.get(MainActivity.mFragments.get(1))).isPlaying());

        // Sharing saves a screenshot as comoncare/images/blow.png and opens the share with text
        // built from num and the result text.
        dialog.findViewById(R.id.share_bar).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "comoncare/images/blow.png").isFile());
        assertTrue(ShadowLog.getLogsForTag("UMShare").stream().anyMatch(l -> l.msg.contains("openShare")
                && l.msg.contains(": 我一口气吹出了" + num + "，" + text + " | ") && l.msg.contains("blow.png")));

        // Another try restarts recording, which shows as the button displaying the blowing prompt
        // again.
        dialog.findViewById(R.id.more_time).performClick();
        Host.waitFor(2, () -> start.getText().toString().equals("对着话筒使劲吹吧！！"));
    }

    @Test
    public void tenSilentSecondsAskToGoOn() throws Exception {
        // No samples are fed, so the input stays silent until the prompt appears, within 15 s.
        Host.feedMicrophone();
        start.performClick();
        Host.waitFor(15, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还要继续吹吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(2, () -> start.getText().toString().equals("再吹一吹"));
    }
}
