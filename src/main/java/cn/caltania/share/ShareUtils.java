/*
 * Puts default or result share content on MainActivity's static mController. For a blow result it
 * also opens the share panel and logs a BlowShare event. It saves a screenshot of a view, or of a
 * dialog's window, as a PNG file on external storage.
 */
package cn.caltania.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import cn.caltania.haze.R;
import cn.caltania.haze.activities.MainActivity;
import cn.caltania.haze.analytics.AnalyticsFactory;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory;
import cn.caltania.haze.analytics.KangAnalyticsEventFactory.NORMAL_EVENT;

import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享与截图
 */
public class ShareUtils {

    /**
     * 设置默认的分享内容
     */
    public static void shareContent(Activity activity) {
        MainActivity.mController.setShareContent(activity.getString(R.string.default_blower1));
        MainActivity.mController.setShareMedia(new UMImage(activity, R.drawable.haze_share_im));
    }

    /**
     * 截图保存到 SD 卡 comoncare/images/name；view 为空时截取 dialog 的窗口
     * @return 是否保存成功
     */
    public static boolean shoot(Activity activity, View view, Dialog dialog, String name) {
        // When view is null, dialog must be non-null; this line runs outside the try.
        View target = view != null ? view : dialog.getWindow().getDecorView();
        try {
            // A view not yet laid out has zero width or height; createBitmap then throws, and
            // shoot returns false.
            Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(),
                    Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(bitmap));
            File file = new File(Environment.getExternalStorageDirectory(), "comoncare/images/" + name);
            // If the directories can't be made, opening the FileOutputStream throws and shoot
            // returns false.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality of 100 has no effect; the stream closes in
                // finally even when compress fails.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Errors in drawing, the file or the stream all end as false after the stack trace is
            // printed.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 分享吹气结果; msg already begins with the percent, so the text says it once
     */
    public static void postBlowerContent(Activity activity, String num, float percent, String msg, UMImage image) {
        // num and msg fill the two placeholders of blower_share_content1 in that order; BlowTest
        // expects 我一口气吹出了, then num, a comma and msg.
        MainActivity.mController.setShareContent(
                activity.getString(R.string.blower_share_content1, num, msg));
        MainActivity.mController.setShareMedia(image);
        MainActivity.mController.openShare(activity, false);
        AnalyticsFactory.getAnalyser().onEvent(activity,
                KangAnalyticsEventFactory.getNormalEvent(NORMAL_EVENT.BlowShare));
    }
}
