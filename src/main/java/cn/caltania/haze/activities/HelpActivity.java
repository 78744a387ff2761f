/*
 * Shows a full-screen, title-less view whose background image scrolls downward without end,
 * painted on a SurfaceView from a timer thread. Two copies of one bitmap, one bitmap height apart,
 * move 10 pixels per tick, and a copy that runs past the bottom is placed above the other. The
 * surface callback starts a fresh daemon timer when the surface is created and cancels the task
 * and timer when it is destroyed.
 */
package cn.caltania.haze.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.Window;

import cn.caltania.base.KLog;
import cn.caltania.haze.R;

import java.util.Timer;
import java.util.TimerTask;

public class HelpActivity extends FragmentActivity {

	private static final String TAG = HelpActivity.class.getSimpleName();
	private int screenWidth, screenHeight;
	private Bitmap bitmap;
	private int locationY, locationY2;
	Paint paint;
	private SurfaceHolder holder;
	private TimerTask task;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView at the end of onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.background);
		SurfaceView view = new SurfaceView(this);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		locationY = 0;
		// The second copy starts exactly one bitmap height above the first, so the two tile with
		// no gap.
		locationY2 = locationY - bitmap.getHeight();
		holder = view.getHolder();
		holder.addCallback(new Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				task.cancel();
				// the timer's own thread ends with it, so none is left behind per surface
				if (timer != null) {
					timer.cancel();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// A cancelled TimerTask cannot be scheduled again, so use a fresh one
				task = createDrawTask();
				timer = new Timer(true);
				// The timer fires every 2 ms, and each run moves the image 10 pixels.
				timer.schedule(task, 0, 2);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});

		// This keeps task non-null, since surfaceDestroyed cancels it without a check.
		task = createDrawTask();
		this.setContentView(view);
	}

	private TimerTask createDrawTask() {
		return new TimerTask() {
			@Override
			public void run() {
				Canvas canvas = holder.lockCanvas();
				// The surface may already be gone
				if (canvas == null) {
					return;
				}
				createBackGround(canvas, paint);
				holder.unlockCanvasAndPost(canvas);
			}
		};
	}

	public void createBackGround(Canvas canvas, Paint paint) {
		KLog.print("当前位置:" + locationY + ",top:" + (bitmap.getHeight() - locationY + screenHeight));
		locationY += 10;
		locationY2 += 10;
		// At locationY 0, the bitmap's bottom edge lines up with the screen's bottom edge; with
		// height 800 and bitmap 1000, top is -200.
		int top = locationY + screenHeight - bitmap.getHeight();
		int top2 = locationY2 + screenHeight - bitmap.getHeight();
		// Positions for this frame are already computed above, so wrapping only affects the next
		// frame. With a bitmap height of 1000, locationY reaches 990 while locationY2 is -10, so
		// locationY becomes -1010.
		if (locationY >= bitmap.getHeight() - 10) {
			locationY = locationY2 - bitmap.getHeight();
		}
		if (locationY2 >= bitmap.getHeight() - 10) {
			locationY2 = locationY - bitmap.getHeight();
		}

		// 循环绘制
		canvas.drawBitmap(bitmap, 0, top, paint);
		canvas.drawBitmap(bitmap, 0, top2, paint);
	}

}
