/*
 * Scrolls a tall background one screen-sized slice at a time and, once the volume has triggered
 * it, shows a growing height text. surfaceCreated builds the ImageUtil for the surface size, and
 * resetHeight loads the first two slices and draws one frame. reStart then runs a 1 ms timer; each
 * of its ticks refreshes the slices from yPos, draws them with both matrices shifted by speed, and
 * advances yPos. The timer ends through finish when no slice follows yPos, when another tab is
 * showing, or when the surface goes.
 */
package cn.caltania.haze.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.caltania.base.KApplication;
import cn.caltania.haze.R;
import cn.caltania.haze.activities.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 分屏滚动背景图片并显示吹散高度的 view
 */
public class BitmapSurfaceView1 extends SurfaceView implements SurfaceHolder.Callback {
    private Context mContext;

    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private int mSurfaceWidth, mSurfaceHeight;
    private Rect mSurfaceFrame;

    //移动速度
    private int speed = 5;

    private boolean isRun;//是否在移动
    private boolean isShowText;

    private Matrix currentMatrix;
    private Matrix nextMatrix;

    private Bitmap currentScreenBitmap;
    private Bitmap nextScreenBitmap;

    /**
     * yPos is the scrolled distance in screen pixels, currentScreen is the index of the screen
     * whose slice is in currentScreenBitmap, and heightNum is the number shown in the text.
     */
    private int yPos = 0;
    private int currentScreen = 0;
    private int heightNum = 0;
    private ImageUtil mImageUtil;

    public BitmapSurfaceView1(Context context) {
        super(context);
        init(context);
    }


    public BitmapSurfaceView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public BitmapSurfaceView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHeight = getHeight();
        mSurfaceWidth = getWidth();
        mImageUtil = new ImageUtil(
                KApplication.getSharedApplication().getApplicationContext(),
                R.drawable.background, mSurfaceWidth, mSurfaceHeight);
        currentMatrix = new Matrix();
        nextMatrix = new Matrix();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        resetHeight();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated starts again from the first frame, so the movement ends with the surface.
        finish();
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
     * Clearing currentScreenBitmap sends refreshBitmap into its loading branch, which rebuilds
     * both matrices for position 0.
     */
    public void resetHeight() {
        mSurfaceHeight = getHeight();
        yPos = 0;
        currentScreenBitmap = null;
        currentScreen = 0;
        heightNum = 0;
        refreshBitmap();
        setBitmap();
    }

    /**
     * 重新开始
     */
    public void reStart() {
        // isRun is set after scheduling, so the first tick may find it false and skip its frame.
        if (mTimer != null) {
            finish();
        }
        mTimer = new Timer();
        mTimer.schedule(getTimerTask(), 0, 1);
        isRun = true;
    }

    private void refreshBitmap() {
        // Index of the screen that yPos lies in: with a 1920 surface, yPos 4000 gives 2.
        final int current = yPos / mSurfaceHeight;
        // Loads the slice for this screen and the one after it, with the next one placed one
        // surface height above the current one.
        if (currentScreenBitmap == null || nextScreenBitmap == null) {

            currentScreenBitmap = mImageUtil
                    .getBitmapByPosition(mSurfaceHeight
                            * current);
            nextScreenBitmap = mImageUtil
                    .getBitmapByPosition(mSurfaceHeight
                            * (current + 1));

            currentMatrix.setTranslate(0, 0);
            nextMatrix.setTranslate(0, -mSurfaceHeight);

            // Each matrix then stretches its slice to the full surface width and height.
            currentMatrix.postScale((float) mSurfaceWidth
                            / (float) currentScreenBitmap.getWidth(),
                    (float) mSurfaceHeight
                            / (float) currentScreenBitmap.getHeight());

            nextMatrix.postScale((float) mSurfaceWidth
                            / (float) nextScreenBitmap.getWidth(),
                    (float) mSurfaceHeight
                            / (float) nextScreenBitmap.getHeight());
        } else if (current != currentScreen) {
            currentScreenBitmap = nextScreenBitmap;
            nextScreenBitmap = mImageUtil
                    .getBitmapByPosition(mSurfaceHeight
                            * (current + 1));
            currentScreen = current;
            currentMatrix.setTranslate(0, 0);
            nextMatrix.setTranslate(0, -mSurfaceHeight);
        }
    }

    /**
     * The timer thread and resetHeight's caller both move the shared matrices, hence synchronized.
     */
    private synchronized void setBitmap() {
        Canvas canvas = mSurfaceHolder.lockCanvas(mSurfaceFrame);
        if (canvas != null && currentScreenBitmap != null && nextScreenBitmap != null) {
            // The matrices hold the displayed shift and grow by speed each frame, while yPos
            // tracks the same distance for refreshBitmap.
            currentMatrix.postTranslate(0, speed);
            nextMatrix.postTranslate(0, speed);

            canvas.drawBitmap(currentScreenBitmap, currentMatrix, mPaint);
            canvas.drawBitmap(nextScreenBitmap, nextMatrix, mPaint);

            if (isShowText) {
                // The number grows by 30 per drawn frame, and the first frame, at 30, shows no
                // text; the third frame shows 90.
                heightNum += 30;
                if (heightNum != 30) {
                    Paint paint = new Paint();
                    paint.setTextSize(40);
                    paint.setColor(Color.YELLOW);
                    paint.setTypeface(Typeface.SERIF);
                    if (heightNum > 8000 && heightNum < 9200) {
                        canvas.drawText("雾霾被吹了\n" + heightNum + "米", mSurfaceWidth / 2 - 180, mSurfaceHeight / 2 - 100, paint);
                    } else {
                        canvas.drawText("雾霾被吹了\n" + heightNum + "米  ", mSurfaceWidth / 2 - 180, mSurfaceHeight / 2 - 100, paint);
                    }
                }
            }
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 设置移动速度
     */
    public void setSpeed(int speed) {
        // Integer.MAX_VALUE steps the speed up by 5, and results of 50 or more become 0, which the
        // timer treats as a pause while it keeps ticking.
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
     * 获取背景图片的高度
     */
    public int getBackgroundHeight() {
        return mImageUtil.getBitmapOriginalHeight();
    }

    private TimerTask getTimerTask() {
        return new TimerTask() {
            public void run() {
                // Ticks are skipped, not ended, while isRun is false, MainActivity.isStop is set
                // or speed is 0, so the timer keeps running until finish.
                if (isRun && !MainActivity.isStop) {
                    if (speed > 0) {
                        refreshBitmap();
                        setBitmap();
                        yPos += speed;
                        // Checked after yPos advances, so the frame that reaches the end is still
                        // drawn before the timer stops.
                        if (!mImageUtil.hasNextBitmap(yPos)) {
                            finish();
                        }
                        if (KApplication.getSharedApplication().showingIndex != 0) {//当切换到其他tab时，停止动画
                            finish();
                        }
                    }
                }
            }
        };
    }

    /**
     * 根据音量等级显示文字并重新开始移动
     */
    public void setVolumeLevel(int lastVolumeLevel, int volumeLevel) {
        // Only the previous level decides; once set, isShowText is never cleared here, so the text
        // shows on every later frame.
        if (lastVolumeLevel > 0) {
            isShowText = true;
            reStart();
        }
    }
}
