/*
 * Scrolls one background image down the surface in a loop by drawing two stacked copies of it.
 * surfaceCreated decodes the image and a scale that fits its width to the surface, then either
 * starts a 1 ms timer or draws one still frame. Each tick calls setBitmap, which moves a copy that
 * has slid past the bottom back above the other (or finishes when isRepeat is off), draws both
 * copies and advances their offsets by speed. The offsets, times and the bitmap are shared between
 * the timer thread and the callers of resetHeight, reStart and setSpeed. resetHeight needs
 * surfaceCreated to have decoded the bitmap first.
 */
package cn.caltania.haze.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.caltania.haze.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 循环滚动背景图片的 view
 */
public class BitmapSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Context mContext;

    private SurfaceHolder mSurfaceHolder;

    private Paint mPaint;
    private Bitmap bitmap;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private int mSurfaceWidth, mSurfaceHeight;
    private Rect mSurfaceFrame;

    //移动速度
    private int speed = 5;

    /**
     * locationY and locationY2 are the two copies' downward offsets in image pixels; times counts
     * how often the first copy has wrapped, for getCurrentHeight.
     */
    private int locationY, locationY2, times = 0;

    private boolean isRun;//是否在移动
    private boolean isRepeat;//是否重复读取图片

    private float scale = 1.0f;

    public BitmapSurfaceView(Context context) {
        super(context);
        init(context);
    }


    public BitmapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public BitmapSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHeight = getHeight();
        mSurfaceWidth = getWidth();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Must come after the size reads, since the scale divides the surface width by the image
        // width.
        decodeResource(getResources(),
                R.drawable.background);
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.background);
        locationY = 0;
        // The second copy starts one image height above the first, in image pixels like every
        // offset, since the canvas matrix applies scale. For example, height 2000 gives -2000.
        locationY2 = locationY - bitmap.getHeight();

        mTimer = new Timer();
        // When not running, only the first frame is drawn; reStart starts the movement later.
        if (isRun) {
            mTimerTask = getTimerTask();
            mTimer.schedule(mTimerTask, 0, 1);
        } else {
            setBitmap();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops drawing on the lost surface. isRun stays, so surfaceCreated resumes the movement.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void init(Context context) {
        mContext = context;

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceFrame = mSurfaceHolder.getSurfaceFrame();
    }

    /**
     * Reads only the image bounds, without pixels, to fit the image width to the surface: a
     * 1080-wide surface and a 540-wide image give scale 2.
     */
    public void decodeResource(Resources res, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, opt);
        scale = mSurfaceWidth / (float) opt.outWidth; //图片的缩放比例

    }

    /**
     * Synchronized because both the timer thread and resetHeight's caller move the offsets and
     * draw.
     */
    private synchronized void setBitmap() {
        // surfaceHeight / scale is the surface height in image pixels, so at offset 0 the image
        // bottom meets the surface bottom: a 1920 surface at scale 2 with a 2000-high image gives
        // 960 - 2000 = -1040. Both starts are taken before any wrap, so a wrap shows from the next
        // frame.
        int startY = (int) (locationY + mSurfaceHeight / scale - bitmap.getHeight());//bitmap的裁减起始位置点
        int startY2 = (int) (locationY2 + mSurfaceHeight / scale - bitmap.getHeight());
        //简单地移动bitmap
        if (locationY >= bitmap.getHeight() - speed) {
            if (isRepeat) {
                locationY = locationY2 - bitmap.getHeight();
                times++;
            } else {
                finish();
            }
        }
        if (locationY2 >= bitmap.getHeight() - speed) {
            if (isRepeat) {
                locationY2 = locationY - bitmap.getHeight();
            } else {
                finish();
            }
        }

        Canvas canvas = mSurfaceHolder.lockCanvas(mSurfaceFrame);
        // A tick that began as the surface went finds no canvas.
        if (canvas == null) {
            return;
        }
        // The matrix maps image pixels to screen pixels, which is why every offset here is in
        // image pixels.
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, 0, startY, mPaint);
        canvas.drawBitmap(bitmap, 0, startY2, mPaint);

        // Offsets grow only after drawing, so this frame shows the starts computed above; with
        // speed 0 the image stays put.
        locationY += speed;
        locationY2 += speed;
        mSurfaceHolder.unlockCanvasAndPost(canvas);
    }

    public void finish() {
        isRun = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            mTimerTask = null;
        }
    }

    public void resetHeight() {
        mSurfaceHeight = getHeight();
        locationY = 0;
        locationY2 = locationY - bitmap.getHeight();
        setBitmap();
    }

    /**
     * 重新开始
     */
    public void reStart() {
        if (mTimer != null) {
            finish();
        }
        // isRun is set after scheduling, so the first tick may find it false and skip only that
        // frame.
        mTimer = new Timer();
        mTimer.schedule(getTimerTask(), 0, 1);
        isRun = true;
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {
            public void run() {
                if (isRun) {
                    setBitmap();
                }
            }
        };
    }

    /**
     * 根据音量等级重新开始移动
     */
    public void setVolumeLevel(int lastVolumeLevel, int volumeLevel) {
        // Only the previous level decides: any positive value restarts the movement from the
        // current offsets.
        if (lastVolumeLevel > 0) {
            reStart();
        }
    }

    /**
     * 是否在移动中
     */
    public boolean isRunning() {
        return isRun;
    }

    /**
     * 设置移动速度
     */
    public void setSpeed(int speed) {
        // Integer.MAX_VALUE steps the speed up by 5, and any result of 50 or more becomes 0, so
        // stepping from 45 gives 0.
        if (speed == Integer.MAX_VALUE) {
            this.speed += 5;
        } else {
            this.speed = speed;
        }
        if (this.speed >= 50) {
            this.speed = 0;//speed =0 即为停止运行
        }
    }

    /**
     * 获取当前移动到的高度
     */
    public int getCurrentHeight() {
        // Distance in image pixels over all loops: times 2, height 2000 and locationY 500 give
        // 4500.
        return times * bitmap.getHeight() + locationY;
    }

    /**
     * 获取背景图片的高度
     */
    public int getBackgroundHeight() {
        return bitmap.getHeight();
    }

}
