package mobile.visuals.inter.curvest;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's output-mix capture, as a phone reports it: Robolectric's Visualizer has no capture
 * size range or maximum capture rate (its static natives answer null and 0).
 */
@Implements(Visualizer.class)
public class OutputMix extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        // Capture sizes allowed from 128 to 1024 bytes; VisualizerTest feeds a 1024-byte spectrum.
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        // In milliHertz: 20000 is 20 captures a second.
        return 20000;
    }
}
