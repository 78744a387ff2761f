package cn.caltania.haze;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feeds the recorder a square wave (16-bit mono, little-endian) whose RMS follows a schedule of
 * {millis, rms} steps, timed from the first read; silence after the last step.
 */
final class Host {

    static void feedMicrophone(final int[]... steps) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long start = -1;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (start < 0) {
                    start = System.currentTimeMillis();
                }
                long elapsed = System.currentTimeMillis() - start;
                int rms = 0;
                for (int[] step : steps) {
                    if (elapsed < step[0]) {
                        rms = step[1];
                        break;
                    }
                    elapsed -= step[0];
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    int sample = (i / 2) % 2 == 0 ? rms : -rms;
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
