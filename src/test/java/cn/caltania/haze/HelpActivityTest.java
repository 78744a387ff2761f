package cn.caltania.haze;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.caltania.haze.activities.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpActivityTest {

    @Test
    public void scrollsTheBackgroundPicture() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Thread.sleep(50);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        Bitmap screen = Bitmap.createBitmap(320, height, Bitmap.Config.ARGB_8888);
        activity.createBackGround(new Canvas(screen), new Paint());
        // background.png is 120 px wide and 1200 high: moved down 10 px, its bottom ends 10 px below the screen
        assertEquals(0xFFB0BEC5, screen.getPixel(60, height - 1));
        assertEquals(Color.TRANSPARENT, screen.getPixel(200, height - 1));
    }
}
