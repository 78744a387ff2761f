package cn.caltania.blow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.ImageView;

/**
 * An ImageView that spins a bitmap about its centre. A background thread advances the angle.
 */
public class BlowerRotateView extends ImageView {
	private float _degree = 0;
	private float _x;
	private float _y;
	private Bitmap _bitmap;

	Paint paint;
	float cx;// 要旋转的图片的中心点的X坐标

	float cy;// 要旋转的图片的中心点的Y坐标

	int currentVolumeLevel;//当前音量级别
	int destVolumeLevel;//目标音量级别

	public BlowerRotateView(Context context, Bitmap bitmap) {
		super(context);
		_bitmap = bitmap;
		// The pivot is the bitmap centre. draw() places the bitmap at 0,0, so this is also its
		// drawn centre.
		cx = _bitmap.getWidth() / 2.0f;
		cy = _bitmap.getHeight() / 2.0f;

		paint = new Paint();
		paint.setAntiAlias(true);//去掉锯齿
	}

	public Bitmap get_bitmap() {
		return _bitmap;
	}

	public void set_bitmap(Bitmap _bitmap) {
		this._bitmap = _bitmap;
	}

	public void setDegree(float degree, float x, float y) {
		_degree = degree;
		_x = x;
		_y = y;
		invalidate();
	}

	public void setDegree(float degree) {
		_degree = degree;
		invalidate();
	}

	public float getDegree() {
		return _degree;
	}

	public float getRotateX() {
		return _x;
	}

	public float getRotateY() {
		return _y;
	}

	/**
	 * 设置音量级别，为了控制旋转速度，使速度均匀
	 * @param currentLevel 当前的音量级别
	 * @param destLevel 目标音量级别
	 */
	public void setVolumeLevel(int currentLevel,int destLevel) {
		currentVolumeLevel = currentLevel;
		destVolumeLevel = destLevel;

		// Only one thread runs at a time. A new one is made when there is none or the current one
		// has stopped rotating and is leaving its loop. Otherwise a call just updates the levels.
		if (null == rt || !rotating) {
			rt = new RotateThread();
			rotating = true;
			rt.start();
		} else {
			rotating = true;
		}
	}

	public boolean rotating = false;//旋转状态，是否进行旋转
	public long sleepTime = 40;
	public RotateThread rt;

	class RotateThread extends Thread {

		public void run() {
			// A thread that is no longer rt, after endRotate or a newer start, leaves its loop.
			while (rotating && rt == this) {
				// Each tick adds 4 degrees, then sleeps sleepTime ms. At level 0 the sleep grows 1
				// ms per tick up to 40, then the thread ends.
				if (destVolumeLevel == 0) {
					//逐渐减速，直到停止
					sleepTime++;
					if (sleepTime >= 40) {
						sleepTime = 40;
						rotating = false;//结束
					}
				} else if (currentVolumeLevel <= destVolumeLevel) {
					//加快
					sleepTime =20/(destVolumeLevel+1);
				} else if (currentVolumeLevel >= destVolumeLevel) {
					//slowly
					sleepTime++;
					if(sleepTime >=20/(destVolumeLevel+1) ){
						sleepTime = 20/(destVolumeLevel+1);
					}
				}

				// Keeps the angle below 364.
				if (_degree >= 360) {
					_degree -= 360;
				}
				_degree += 4;

				postInvalidate();
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {

				}
			}
			// Clearing rt lets the next setVolumeLevel start a fresh thread; a newer rt stays.
			if (rt == this) {
				rt = null;
			}
			super.run();
		}
	}

	@Override
	public void draw(Canvas canvas) {

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));// 画布抗锯齿

		canvas.rotate(_degree, cx, cy);

		canvas.drawBitmap(_bitmap, 0, 0, paint);

	}

	/**
	 * 结束音量旋转监听
	 */
	public void endRotate() {
		rotating = false;
		if (rt != null) {
			// Interrupting cuts the current sleep short, and rotating = false ends the loop.
			rt.interrupt();
			rt = null;
		}
	}
}
