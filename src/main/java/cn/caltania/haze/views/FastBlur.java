package cn.caltania.haze.views;

import android.graphics.Bitmap;

/**
 * 图片模糊：先横向后纵向各做一次盒式模糊
 */
public class FastBlur {

    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        boxBlur(pix, w, h, radius, 1, w);
        boxBlur(pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: step moves along a
     * line of length pixels, lineStep moves to the next of lines lines.
     */
    private static void boxBlur(int[] pix, int length, int lines, int radius, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pix[start + i * step];
            }
            int a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int j = 0; j <= radius && j < length; j++) {
                int c = line[j];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
            }
            // the window [i - radius, i + radius] slides one pixel at a time
            for (int i = 0; i < length; i++) {
                pix[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                if (i + radius + 1 < length) {
                    int c = line[i + radius + 1];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                if (i - radius >= 0) {
                    int c = line[i - radius];
                    a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff; n--;
                }
            }
        }
    }
}
