/*
 * Checks ColorVisualizer2D on raw FFT byte arrays without Android. The helper reads a band's
 * magnitude back through greenToPurple, dividing red by the band's normalizer and by 0.7. BASS is
 * used for bands 0 and 4, LOW_MID for bands 5 to 9. A second test checks that the clamping colour
 * methods keep every channel within 0 to 1 on the loudest input, and that yellowToBlue does not.
 */
package mobile.visuals.inter.curvest.musicvisualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Random;

public class ColorVisualizer2DTest {

    private static final float BASS = .012464f;
    private static final float LOW_MID = .0100960005f;

    /** Band magnitude as greenToPurple reports it: red = normalizer * magnitude * 0.7. */
    private static float magnitude(ColorVisualizer2D colours, int band, float normalizer) {
        colours.greenToPurple(band);
        return colours.red / normalizer / 0.7f;
    }

    @Test
    public void bandMagnitudesSumTheirBinsAndSilenceCountsAsSmall() {
        byte[] fft = new byte[1024];
        fft[2] = 3; // bin 1: re 3, im 4, power 25
        fft[3] = 4;
        fft[7] = 12; // bin 3, shared edge of bands 5 (bins 2..3) and 6 (bins 3..4)
        ColorVisualizer2D colours = new ColorVisualizer2D(new Random(1), 25);
        colours.renderBaseMidTreble(new FFTData(fft));
        // Bin 1 is the only powered bin in band 0, so its magnitude is sqrt(3*3 + 4*4) = 5.
        assertEquals(5f, magnitude(colours, 0, BASS), 1e-4f);
        assertEquals(5f, magnitude(colours, 4, BASS), 1e-4f); // bands 1..4 copy band 0
        assertEquals(12f, magnitude(colours, 5, LOW_MID), 1e-4f);
        assertEquals(12f, magnitude(colours, 6, LOW_MID), 1e-4f);
        assertEquals(0.7f, magnitude(colours, 9, LOW_MID), 1e-4f); // no power in bins 7..9

        // A five-band visualizer given null FFT data also reports 0.7 for band 0, the same value
        // as the silent bands above.
        ColorVisualizer2D fiveBands = new ColorVisualizer2D(new Random(1), 5);
        fiveBands.renderBaseMidTreble(new FFTData(null));
        assertEquals(0.7f, magnitude(fiveBands, 0, BASS), 1e-4f);
    }

    private static void assertWithinZeroToOne(ColorVisualizer2D colours) {
        // A delta of 0.5 around 0.5 passes exactly when the channel lies in [0, 1].
        for (float channel : new float[]{colours.red, colours.green, colours.blue})
            assertEquals(0.5f, channel, 0.5f);
    }

    @Test
    public void clampingMethodsKeepEveryChannelWithinZeroToOne() {
        // All bytes at 127 give the loudest input. The Random(7) seed fixes the sequence across
        // the 200 rounds of all 25 bands, so a failure repeats from run to run.
        byte[] loud = new byte[1024];
        java.util.Arrays.fill(loud, (byte) 127);
        ColorVisualizer2D colours = new ColorVisualizer2D(new Random(7), 25);
        colours.renderBaseMidTreble(new FFTData(loud));
        for (int frame = 0; frame < 200; frame++) {
            for (int band = 0; band < 25; band++) {
                colours.orangeBlueAndCyan(band);
                assertWithinZeroToOne(colours);
                colours.complementaryContrasts(band);
                assertWithinZeroToOne(colours);
            }
        }
        colours.yellowToBlue(0); // not clamped: the curves take the raw value
        assertTrue(colours.red > 1f && colours.blue < 0f);
    }
}
