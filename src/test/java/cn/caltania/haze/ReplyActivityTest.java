/*
 * Starts a HazeServer on a fixed port before each test and stops it after. It fills the server
 * through JsonUtil posts to /bbs/save, then opens ReplyActivity and waits until its list adapter
 * holds a given number of rows. Synthetic drags on the pull-to-refresh list trigger refresh or
 * paging. The tests check newest-first order, sending, the failure toasts and loading the next
 * page.
 */
package cn.caltania.haze;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.caltania.haze.activities.ReplyActivity;
import cn.caltania.ui.refresh.PullToRefreshListView;
import cn.caltania.utils.JsonUtil;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import server.HazeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
    private HazeServer server;
    private ReplyActivity activity;
    private PullToRefreshListView pull;
    private ListView list;

    @Before
    public void startServer() throws Exception {
        server = new HazeServer(HazeServer.PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each call stores one reply whose "content" field is the given text.
     */
    private static void store(String content) throws Exception {
        JsonUtil.postContent("http://localhost:" + HazeServer.PORT + "/bbs/save",
                Collections.singletonList(new BasicNameValuePair("content", content)), null, null);
    }

    private void open() {
        activity = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        pull = (PullToRefreshListView) activity.findViewById(R.id.lv_reply_list);
        list = pull.getRefreshableView();
    }

    /**
     * Waits until the first load has filled the adapter with exactly this many rows.
     */
    private void open(int rows) throws Exception {
        open();
        waitForRows(rows);
    }

    private void waitForRows(int rows) throws Exception {
        // The adapter stays null until the first load sets it, which is why it is null-checked.
        Host.waitFor(5, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // Gives the main looper 100 ms so the list lays out child views before row() reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Turns an adapter position into a child index, so this works only for rows on screen.
     */
    private String row(int position) {
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition())
                .findViewById(R.id.tv_reply_content)).getText().toString();
    }

    /**
     * Sends down, a short move, a move to the end, then up, 50 ms apart at x = 100. For example
     * drag(50, 250) gives y values 50, 70, 250 and 250.
     */
    private void drag(float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, fromY + (toY - fromY) / 10, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void listsRepliesAndPullDownRefreshes() throws Exception {
        store("first");
        store("second");
        open(2);
        // The newer reply comes first.
        assertEquals("second", row(0));
        String time = ((TextView) list.getChildAt(0).findViewById(R.id.tv_datetime)).getText().toString();
        // Stored times must show as "yyyy-MM-dd HH:mm".
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        store("third");
        // Dragging down 200 px pulls the list to refresh, which must fetch the third reply.
        drag(50, 250);
        waitForRows(3);
        assertEquals("third", row(0));
    }

    @Test
    public void sendPostsTheReplyAndShowsItFirst() throws Exception {
        // A fresh server has no replies, so the list opens empty.
        open(0);
        ((EditText) activity.findViewById(R.id.et_reply_content)).setText("first reply");
        activity.findViewById(R.id.btn_send).performClick();
        waitForRows(1);
        ((EditText) activity.findViewById(R.id.et_reply_content)).setText("new reply");
        activity.findViewById(R.id.btn_send).performClick();
        waitForRows(2);
        assertEquals("new reply", row(0));
        // Sending clears the input field, and the reply sent last is listed first.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_reply_content)).getText().toString());
    }

    @Test
    public void emptyTextAndStoppedServerToast() throws Exception {
        open(0);
        // With an empty field nothing is sent; a toast appears at once.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        server.stop();
        ((EditText) activity.findViewById(R.id.et_reply_content)).setText("lost");
        activity.findViewById(R.id.btn_send).performClick();
        // Sending to a stopped server toasts a save failure, and refreshing toasts an update
        // failure.
        Host.waitFor(5, () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        drag(50, 250);
        Host.waitFor(5, () -> "更新失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        // A new server is started so @After has a running one to stop.
        server = new HazeServer(HazeServer.PORT).start();
    }

    @Test
    public void pullUpAtTheEndLoadsTheNextPage() throws Exception {
        for (int i = 1; i <= 20; i++) {
            store("reply " + i);
        }
        // Of the 20 stored replies, the first load lists 15.
        open(15);
        drag(300, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // A pull-up short of the list's end loads nothing, so the count stays 15.
        assertEquals(15, list.getAdapter().getCount());
        // Selecting the last row brings the list to its end, where a pull-up pages.
        list.setSelection(14);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // a failed pull-up leaves the next page to the next one
        server.stop();
        drag(300, 100);
        Host.waitFor(5, () -> "加载失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        server = new HazeServer(HazeServer.PORT).start();
        for (int i = 1; i <= 20; i++) {
            store("reply " + i);
        }
        drag(300, 100);
        // The next page brings the total to 20, with the oldest reply last; getView builds row 19
        // because it may be off screen.
        waitForRows(20);
        assertEquals("reply 1", ((TextView) list.getAdapter().getView(19, null, list)
                .findViewById(R.id.tv_reply_content)).getText().toString());
    }

    @Test
    public void pullUpAfterAFailedFirstLoadListsThePage() throws Exception {
        // With the server down, the first load fails.
        server.stop();
        open();
        Host.waitFor(5, () -> "更新失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        server = new HazeServer(HazeServer.PORT).start();
        for (int i = 1; i <= 20; i++) {
            store("reply " + i);
        }
        // an empty list can't be dragged up, so the pull-up is called as the list would call it
        activity.onPullUpToRefresh(pull);
        // Newest first, the 20 replies begin with reply 20 through reply 6; the 5 rows after those
        // start with reply 5.
        waitForRows(5);
        assertEquals("reply 5", row(0));
    }
}
