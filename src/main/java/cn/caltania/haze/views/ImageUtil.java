/*
 * Decodes one screen-sized horizontal strip at a time from a large raw image resource through a
 * BitmapRegionDecoder, counting strips upward from the image's bottom edge. The constructor opens
 * the decoder and works out how many image pixels one screen height covers once the image is
 * scaled to the screen width. getBitmapByIndex picks a strip by page number and subsamples it,
 * while getBitmapByPosition picks one by scroll distance at full resolution. hasNextBitmap uses
 * the same boundary as the scroll clamp. After finish the decoder is null, so neither decoding
 * method may be called again.
 */
package cn.caltania.haze.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import cn.caltania.base.KLog;
import cn.caltania.base.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 大图片分区加载
 */
public class ImageUtil {

    private BitmapRegionDecoder bitmapRegionDecoder;

    private int mImgHeight;
    private int mImgWidth;

    /**
     * Image width divided by screen width, e.g. 1080 / 540 = 2.0; it stays 1.0 if decoding setup
     * fails.
     */
    private double scaleSize = 1.0;
    /**
     * One screen height in image pixels, e.g. 2.0 * 960 = 1920.
     */
    private int scaledHeight;

    private int width;

    /**
     * @param context    上下文
     * @param resource   图片资源id
     * @param widthSize  设备宽度
     * @param heightSize 设备高度
     */

    public ImageUtil(Context context, int resource, int widthSize, int heightSize) {

        this.width = widthSize;

        try {
            InputStream stream = context.getResources().openRawResource(resource);
            bitmapRegionDecoder = BitmapRegionDecoder.newInstance(stream, false);
            // the decoder keeps its own copy of the image
            stream.close();

            // 获得图片原始的宽和高
            mImgHeight = bitmapRegionDecoder.getHeight();
            mImgWidth = bitmapRegionDecoder.getWidth();

            scaleSize = (double) mImgWidth / (double) widthSize;

            // 由屏幕宽度和图片宽度比例来缩放图片的高度
            scaledHeight = (int) (scaleSize * heightSize);

        } catch (IOException e) {
            // On failure the heights stay 0 and the decoder may be null.
            e.printStackTrace();
        }
    }


    /**
     * 加载bitmap
     *
     * @param index 第几张图，从图片底部往上数
     * @return 对应区域的图片，超出图片范围时为null
     */

    public Bitmap getBitmapByIndex(int index) {

        Bitmap mBitmap = null;
        //此处与滚动位置无关 只与当前加载页数有关
        if (scaledHeight * index >= mImgHeight) {
            return mBitmap;
        }

        int top;
        int bottom;

        // An image shorter than one screen is returned whole.
        if (scaledHeight >= mImgHeight) {
            top = 0;
            bottom = mImgHeight;
        } else {
            bottom = mImgHeight - scaledHeight * index;
            top = bottom - scaledHeight;
            // The topmost strip is clamped and may be shorter, e.g. index 2 gives bottom 1160 and
            // top -760, which becomes 0.
            if (top <= 0) {
                top = 0;
            }
        }

        // 定义矩形范围
        Rect rect = new Rect(0, top, mImgWidth, bottom);

        // 关键，在这里用到BitmapFactory.Options
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;//16位色，内存约为ARGB_8888的1/2

        if (scaleSize > 1) {
            // The ratio is truncated, e.g. 2.7 gives 2, so the decoded strip is at least the
            // screen width.
            bfOptions.inSampleSize = (int) scaleSize;
        }
        KLog.print("总内存:" + Util.getMemoryAppCanUse() + ",可用内存:" + Util.getAvailableMemory());
        mBitmap = bitmapRegionDecoder.decodeRegion(rect, bfOptions);
        KLog.print("解析占用内存:" + mBitmap.getRowBytes() * mBitmap.getHeight());

        // 第一张图做模糊处理
        if (index == 0) {
            // Page 0, the bottom strip, is the blurred background, radius 30.
            mBitmap = FastBlur.fastBlur(mBitmap, 30, false);
        }


        return mBitmap;
    }


    /**
     * 根据滚动距离加载下一张bitmap
     *
     * @param y 滚动距离
     * @return 对应区域的图片
     */
    public Bitmap getBitmapByPosition(int y) {

        Bitmap mBitmap = null;

        int top, bottom;

        int scaleSize = mImgWidth / width;

        if (scaledHeight >= mImgHeight) {
            top = 0;
            bottom = mImgHeight;
        } else if (y <= 0) {
            // Zero or negative scroll shows the bottom strip.
            top = mImgHeight - scaledHeight;
            bottom = mImgHeight;
        } else if (y > mImgHeight - scaledHeight) {
            // Scrolling beyond the range pins the window to the top strip.
            top = 0;
            bottom = scaledHeight;
        } else {
            // e.g. y = 1000 with 5000 and 1920 gives rows 2080 to 4000.
            top = mImgHeight - scaledHeight - y;
            bottom = mImgHeight - y;
        }

        // 定义矩形范围
        Rect rect = new Rect(0, top, mImgWidth, bottom);

        // 关键，在这里用到BitmapFactory.Options
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        // No sample size is set here, so the strip decodes at full image width.
        mBitmap = bitmapRegionDecoder.decodeRegion(rect, bfOptions);

        // 未滚动时做模糊处理
        if (y == 0) {
            // Only exactly zero scroll is blurred, not negative values.
            mBitmap = FastBlur.fastBlur(mBitmap, 25, false);
        }

        return mBitmap;
    }

    /**
     * 释放解码器
     */
    public void finish() {
        if (null != bitmapRegionDecoder) {
            bitmapRegionDecoder.recycle();
            bitmapRegionDecoder = null;
        }
        System.gc();
    }


    public boolean hasNextBitmap(int y) {

        // True while the window is below the top, e.g. y < 3080 for 5000 and 1920.
        return y < mImgHeight - scaledHeight;
    }

    /**
     * 获得图片初始的高度
     *
     * @return 图片原始高度
     */
    public int getBitmapOriginalHeight() {
        return mImgHeight;
    }

}
