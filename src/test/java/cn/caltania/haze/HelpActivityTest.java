/*
 * Draws HelpActivity's scrolling background onto a bitmap 20 px taller than the display, and reads
 * pixel colours to find where the picture's bottom edge lands. It then lets the surface's timer
 * run briefly and checks that the edge has moved further down.
 */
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
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The extra 20 rows below the display's height make the picture's bottom edge visible in
        // the bitmap.
        Bitmap screen = Bitmap.createBitmap(320, height + 20, Bitmap.Config.ARGB_8888);
        activity.createBackGround(new Canvas(screen), new Paint());
        // one step moves background.png (2400 high) down 10 px: its bottom edge lies 10 px below the screen
        assertEquals(0xFFB0BEC5, screen.getPixel(60, height + 9));
        // Opaque at height + 9 and transparent at height + 10 puts the edge exactly 10 px below
        // the screen.
        assertEquals(Color.TRANSPARENT, screen.getPixel(60, height + 10));

        // the surface's timer takes further steps until the surface goes
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // 50 ms gives the timer time to take at least one more step before the surface is
        // destroyed.
        Thread.sleep(50);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Erasing leaves only the next draw's pixels to be tested.
        screen.eraseColor(Color.TRANSPARENT);
        activity.createBackGround(new Canvas(screen), new Paint());
        // Colour at height + 19 puts the edge at least 20 px below the screen, so the timer took
        // at least one more 10 px step.
        assertEquals(0xFFB0BEC5, screen.getPixel(60, height + 19));
    }
}
