/*
 * Scrolls a tall background downward slice by slice, with each slice scaled to the surface width,
 * until the scrolled distance nears the image height less one slice. surfaceCreated builds the
 * ImageUtil and then either resumes a 25 ms timer or draws the first frame through resetHeight.
 * Each tick holds the view's lock, refreshes the two slices from yPos, draws them shifted by speed
 * and advances yPos until overflow. A tick that finds isRun cleared or MainActivity.isStop set
 * ends the timer. destroy also recycles the slices and finishes the ImageUtil.
 */
package cn.caltania.haze.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.caltania.base.KApplication;
import cn.caltania.base.KLog;
import cn.caltania.haze.R;
import cn.caltania.haze.activities.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 背景图片 view
 */
public class BitmapSurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {
    private Context mContext;

    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * mRegionHeight is the height of one slice in screen pixels; it is 0 until the first slice
     * loads.
     */
    private int mSurfaceWidth, mSurfaceHeight, mRegionHeight;
    private Rect mSurfaceFrame;

    //移动速度
    private int defaultSpeed = 8;
    /**
     * speed starts at defaultSpeed, and refreshBitmap rescales it by scaleSize only while it still
     * equals defaultSpeed.
     */
    private int speed = defaultSpeed;

    private boolean isRun;//是否在移动


    private Matrix currentMatrix;
    private Matrix nextMatrix;

    private Bitmap currentScreenBitmap;
    private Bitmap nextScreenBitmap;

    /**
     * yPos is the scrolled distance in screen pixels and picks the slice index.
     */
    private int yPos = 0, lastPos = 0;
    private int currentScreen = 0;
    private ImageUtil mImageUtil;
    private int nextScreenBitmapHeight = 0;
    private int nextScreenBitmapScrolledHeight = 0;
    /**
     * scaleSize maps slice pixels to screen pixels: surface width over slice width.
     */
    private float scaleSize = 1f;
    /**
     * Holds the slice that the background thread in refreshBitmap recycles.
     */
    private Bitmap lastScreenBitMap;

    public BitmapSurfaceView2(Context context) {
        super(context);
        init(context);
    }


    public BitmapSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public BitmapSurfaceView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHeight = getHeight();
        mSurfaceWidth = getWidth();
        mImageUtil = new ImageUtil(KApplication.getSharedApplication().getApplicationContext(),
                R.drawable.background,
                mSurfaceWidth, mSurfaceHeight);
        currentMatrix = new Matrix();
        nextMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mTimer = new Timer();
        // A surface recreated while running resumes at once with yPos kept; otherwise the first
        // frame is drawn.
        if (isRun) {
            mTimerTask = getTimerTask();
            mTimer.schedule(mTimerTask, 0, 25);
        } else {
            resetHeight();
        }


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated makes a new timer, so this one and its thread end with the surface.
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

    public void finish() {
        isRun = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            mTimerTask = null;
        }
    }

    /**
     * Takes the same lock as the ticks, so recycling never overlaps a tick's drawing; a later
     * resetHeight loads fresh slices.
     */
    public synchronized void destroy() {
        finish();
        yPos = 0;
        currentScreen = 0;
        recycleBitmap(currentScreenBitmap);
        currentScreenBitmap = null;
        recycleBitmap(nextScreenBitmap);
        nextScreenBitmap = null;
        if (mImageUtil != null) {
            mImageUtil.finish();
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Nulling both slices sends refreshBitmap into its loading branch, and since yPos is 0 it
     * loads index 0.
     */
    public void resetHeight() {
        mSurfaceHeight = getHeight();
        yPos = 0;
        currentScreenBitmap = null;
        currentScreen = 0;
        nextScreenBitmap = null;
        refreshBitmap();
        setBitmap();
    }

    /**
     * 重新开始
     */
    public void reStart() {
        if (mTimer != null) {
            finish();
        }
        mTimer = new Timer();
        // set before the first tick, which finishes the timer when isRun is false
        isRun = true;
        mTimer.schedule(getTimerTask(), 0, 25);
    }

    /***
     * 刷新显示的图片
     */
    private void refreshBitmap() {
        //根据y轴已经滚动的距离，得出当前要显示屏幕的索引
        final int current = mRegionHeight == 0 ? 0 : yPos / mRegionHeight;
        if (currentScreenBitmap == null && nextScreenBitmap == null) {
            //加载当前屏和下一屏的Bitmap
            checkMemory();
            currentScreenBitmap = mImageUtil
                    .getBitmapByIndex(current);
            nextScreenBitmap = mImageUtil
                    .getBitmapByIndex((current + 1));
            // For example, surface width 1080 and a 720x1280 slice give scaleSize 1.5 and
            // mRegionHeight 1920.
            scaleSize = (float) mSurfaceWidth / (float) currentScreenBitmap.getWidth();
            mRegionHeight = (int) (currentScreenBitmap.getHeight() * scaleSize);
            // Speed and matrices are set only when a next slice exists.
            if (nextScreenBitmap != null) {
                KLog.print("scaleSize:" + scaleSize + ",mRegionHeight:" + mRegionHeight + ",mSurfaceHeight:" + mSurfaceHeight);
                // Only an unchanged default speed is scaled, so 8 at scale 1.5 becomes 12; a speed
                // set through setSpeed keeps its value unless it equals 8.
                if (speed == defaultSpeed) {
                    speed = (int) (defaultSpeed * scaleSize);
                }
                nextScreenBitmapHeight = (int) (nextScreenBitmap.getHeight() * scaleSize);
                currentMatrix.setScale(scaleSize, scaleSize);
                nextMatrix.setScale(scaleSize, scaleSize);

                currentMatrix.postTranslate(0, 0);
                // Translating after scaling works in screen pixels, so the next slice sits exactly
                // its scaled height above the current one.
                nextMatrix.postTranslate(0, -nextScreenBitmapHeight);
            }

        } else if (current != currentScreen && nextScreenBitmap != null) {
            // Without a next slice there is nothing to move on to; the current one stays.
            //回收掉滚出屏幕部分的Bitmap
            lastScreenBitMap = currentScreenBitmap;
            // The old slice is recycled off the timer thread, and the field keeps it reachable
            // until then.
            new Thread() {
                @Override
                public void run() {
                    if (lastScreenBitMap != null && !lastScreenBitMap.isRecycled()) {
                        lastScreenBitMap.recycle();
                        System.gc();
                        KLog.print("回收不使用的Bitmap内存");
                        lastScreenBitMap = null;
                    }
                }
            }.start();

            currentScreenBitmap = nextScreenBitmap;
            // The next index follows yPos: with a 1920 region, yPos 3850 gives current 2, so slice
            // 3 loads as the next one.
            nextScreenBitmap = mImageUtil
                    .getBitmapByIndex((current + 1));
            scaleSize = (float) mSurfaceWidth / (float) currentScreenBitmap.getWidth();
            if (speed == defaultSpeed) {
                speed = (int) (defaultSpeed * scaleSize);
            }
            if (nextScreenBitmap != null) {
                nextScreenBitmapHeight = (int) (nextScreenBitmap.getHeight() * scaleSize);
                currentScreen = current;
                // Both matrices return to their start positions, so scrolling within the new
                // screen begins again from the top.
                currentMatrix.setScale(scaleSize, scaleSize);
                nextMatrix.setScale(scaleSize, scaleSize);

                currentMatrix.postTranslate(0, 0);
                nextMatrix.postTranslate(0, -nextScreenBitmapHeight);
            } else {
                KLog.print("nextScreenBitmap为空!.............");
            }
        }

    }

    private void checkMemory() {
    }

    /***
     * 重画Surface
     */
    private synchronized void setBitmap() {
        // Any canvas that gets locked is posted, even when no slice is drawn.
        Canvas canvas = mSurfaceHolder.lockCanvas(mSurfaceFrame);
        if (canvas != null && currentScreenBitmap != null) {
            if (nextScreenBitmap != null) {
                // Movement stops at overflow, but the frame is still drawn, so the last position
                // stays on screen.
                if (!overflow()) {
                    currentMatrix.postTranslate(0, speed);
                    nextMatrix.postTranslate(0, speed);
                }
                canvas.drawBitmap(currentScreenBitmap, currentMatrix, mPaint);
                if (nextScreenBitmap != null) {
                    canvas.drawBitmap(nextScreenBitmap, nextMatrix, mPaint);
                }

            } else {
                // With no next slice, the current one is drawn at its last position without
                // moving.
                canvas.drawBitmap(currentScreenBitmap, currentMatrix, mPaint);
            }
        }
        if (canvas != null) {
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 设置移动速度
     */
    public void setSpeed(int speed) {
        // Integer.MAX_VALUE steps the speed up by 5, and results of 50 or more become 0; the timer
        // then keeps redrawing an unchanged frame.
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
     * 根据音量等级设置是否移动
     */
    public void setVolumeLevel(int lastVolumeLevel, int volumeLevel) {
        // Only flips the flag: a tick that sees isRun false finishes the timer, so motion comes
        // back only through reStart or a later surfaceCreated.
        if (lastVolumeLevel > 0) {
            isRun = true;
        } else {
            isRun = false;
        }
    }

    /**
     * 获取背景图片可滚动的高度
     */
    public int getBackgroundHeight() {
        // Scrollable height in image pixels is the image height less one slice, so a 6000-high
        // image with 1280-high slices gives 4720.
        return mImageUtil.getBitmapOriginalHeight() - (int) (mRegionHeight / scaleSize);
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {

            public void run() {
                // destroy() waits for a tick in progress, and a later tick finds isRun cleared.
                synchronized (BitmapSurfaceView2.this) {
                    if (isRun && !MainActivity.isStop) {
                        // Checked before drawing, so the tick that reaches the end draws nothing
                        // and ends the timer.
                        if (overflow()) {
                            finish();
                        } else {
                            refreshBitmap();
                            setBitmap();
                            yPos += speed;
                        }
                    } else {
                        finish();
                    }
                }
            }
        };
    }

    public boolean isRunning() {
        return isRun;
    }

    /**
     * 获取当前移动到的高度
     */
    public int getCurrentHeight() {
        // Divides by the latest scaleSize to give image pixels: yPos 7080 at scale 1.5 gives 4720.
        return (int) (yPos / scaleSize);
    }

    public boolean overflow() {
        // With a scrollable height of 4720 this turns true from 4716 on, so movement stops up to 5
        // image pixels before the end.
        return getCurrentHeight() > getBackgroundHeight() - 5;
    }
}
