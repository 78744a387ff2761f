/*
 * Fixes BlowUtils' numbers under Robolectric. These cover strength in decibels from 16-bit
 * little-endian samples, blow results per time band, percent rounding under a comma locale, and
 * random lines picked by quarter. One test checks that BlowerRotateView runs a single thread after
 * a restart.
 */
package cn.caltania.blow;

import android.content.Context;
import android.graphics.Bitmap;

import cn.caltania.haze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlowUtilsTest {
    private final BlowUtils utils = new BlowUtils();

    /**
     * Builds little-endian 16-bit PCM that alternates +amplitude and -amplitude, so the RMS equals
     * the amplitude; 100 samples make 200 bytes.
     */
    private static byte[] square(int amplitude, int samples) {
        byte[] buffer = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int sample = i % 2 == 0 ? amplitude : -amplitude;
            buffer[2 * i] = (byte) sample;
            buffer[2 * i + 1] = (byte) (sample >> 8);
        }
        return buffer;
    }

    @Test
    public void strengthIsDecibelsOfTheRms() {
        // The expected values follow 3 × floor(10·log10(rms)) + 15, as the next lines spell out:
        // rms 1000 gives 3·30+15 = 105, and rms 10000 gives 3·40+15 = 135.
        assertEquals(105, utils.calculateStrength(square(1000, 100), 200, 1));
        assertEquals(135, utils.calculateStrength(square(10000, 100), 200, 1));
        // a sample's low byte is unsigned: 0x00FF is 255, not -1
        assertEquals(3 * (int) (10 * Math.log10(255)) + 15, utils.calculateStrength(square(255, 100), 200, 1));
        // the largest samples must not overflow
        assertEquals(3 * (int) (10 * Math.log10(32767)) + 15, utils.calculateStrength(square(32767, 4000), 8000, 1));
        // Silence, a length of one byte and an empty buffer all give 0.
        assertEquals(0, utils.calculateStrength(square(0, 100), 200, 1));
        assertEquals(0, utils.calculateStrength(square(1000, 100), 1, 1));
        assertEquals(0, utils.calculateStrength(new byte[0], 0, 1));
    }

    @Test
    public void blowResultFallsInTheBandOfItsTime() {
        // Each row holds a time, the lowest allowed result and the highest; a negative time falls
        // in the top band, like 40.
        double[][] bands = {{0, 100, 500}, {3, 100, 500}, {3.2, 500, 1000}, {3.8, 1000, 1300},
                {8.1, 2950, 3000}, {9.5, 3251, 3301}, {12.5, 3700, 3800}, {31, 5400, 5500},
                {40, 5500, 6000}, {-1, 5500, 6000}};
        for (double[] band : bands) {
            // Repeated because results may vary within a band.
            for (int i = 0; i < 20; i++) {
                int result = utils.getBlowResult(band[0]);
                assertTrue(band[0] + " gave " + result, result >= band[1] && result <= band[2]);
            }
        }
    }

    @Test
    public void percentIsOfSixThousandWithOneDecimal() {
        // The percent is of 6000, rounded to one decimal: 1234/6000 = 20.566… gives 20.6.
        assertEquals(50f, utils.getPercent(3000), 0f);
        assertEquals(20.6f, utils.getPercent(1234), 0f);
        assertEquals(100f, utils.getPercent(6000), 0f);
    }

    @Test
    public void percentsReadBackWhereTheDecimalSeparatorIsAComma() {
        Locale locale = Locale.getDefault();
        // Under GERMANY the formatted decimal uses a comma, and the percent must still come back
        // as the same float.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(20.6f, utils.getPercent(1234), 0f);
            assertEquals(23.39f, utils.getHazePercent(1000), 0f);
        } finally {
            // Restored in finally, so other tests keep the default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rotationStartedAgainAfterItsEndSpinsOneThread() throws Exception {
        BlowerRotateView view = new BlowerRotateView(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Starting, ending and starting again must leave exactly one live RotateThread after 200
        // ms.
        view.setVolumeLevel(1, 5);
        view.endRotate();
        view.setVolumeLevel(1, 5);
        Thread.sleep(200);
        long spinning = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof BlowerRotateView.RotateThread && t.isAlive()).count();
        // Ended before the assertion, so a failing count leaves no thread spinning.
        view.endRotate();
        assertEquals(1, spinning);
    }

    @Test
    public void randomLineComesFromTheQuarterOfThePercent() {
        Context context = RuntimeEnvironment.getApplication();
        // Quarters are by percent of 6000, with the upper bound inclusive. 1500 is 25% and still
        // in blow_array_0, while 1506 is 25.1% and in blow_array_1. 4500 is 75% and in
        // blow_array_2, and 4600 is in blow_array_3.
        int[][] cases = {{1500, R.array.blow_array_0}, {1506, R.array.blow_array_1},
                {4500, R.array.blow_array_2}, {4600, R.array.blow_array_3}, {6000, R.array.blow_array_3}};
        for (int[] c : cases) {
            String line = utils.getRandomStringByLevel(context, c[0]);
            assertTrue(c[0] + ": " + line, Arrays.asList(context.getResources().getStringArray(c[1])).contains(line));
        }
        // Above 6000 no array applies, and null comes back.
        assertNull(utils.getRandomStringByLevel(context, 6100));
    }
}
