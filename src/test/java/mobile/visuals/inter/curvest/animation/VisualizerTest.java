/*
 * Drives GLActivity through real clicks and touches and checks drawing, controls, speed, back
 * navigation and colouring. Each test resets the static app state and the shared bitmap surface.
 * It launches the menu with permissions, opens the visualizer with its button, then fires
 * surfaceChanged so the drawing thread starts. Waits use real time, because the player and the
 * drawing thread run off the main looper; private fields are read through reflection.
 */
package mobile.visuals.inter.curvest.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.time.Duration;

import mobile.visuals.inter.curvest.App;
import mobile.visuals.inter.curvest.BitmapSurface;
import mobile.visuals.inter.curvest.OutputMix;
import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.contexts.GLActivity;
import mobile.visuals.inter.curvest.contexts.MainMenuActivity;
import mobile.visuals.inter.curvest.musicvisualization.ColorVisualizer2D;
import mobile.visuals.inter.curvest.musicvisualization.VisualizerHandler;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {BitmapSurface.ShadowBitmapSurfaceView.class, OutputMix.class})
public class VisualizerTest {

    private static final BitmapSurface SURFACE = BitmapSurface.HOLDER;
    private GLActivity visualizer;

    @Before
    public void setUp() throws Exception {
        App.reset();
        SURFACE.reset(470, 320);
        App.mediaLibrary(true);
        // Opening through the menu button sets type to 1, as a user's tap does.
        visualizer = App.openVisualizer(App.launch(true).get());
        // Must come after the activity exists, since only then has the view registered its
        // callback with the holder.
        SURFACE.emitSurfaceChanged();
    }

    // Stops the drawing thread so it cannot keep posting into the surface after the next test
    // resets it.
    @After
    public void stopDrawing() {
        ((VisualizerView) surface()).run = false;
    }

    private View surface() {
        // The content view's first child is the visualizer view; this cast relies on that layout
        // order.
        return ((ViewGroup) visualizer.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void touch() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (20, 20) with no meta state is enough to toggle the controls.
        surface().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
    }

    // getDeclaredField sees only fields declared on the runtime class itself, not inherited ones.
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void drawsCurveFramesOnItsSurface() {
        assertTrue(App.idleUntil(() -> SURFACE.frames() >= 3, 5000));
        // More than 500 of the 150400 pixels must differ from the top-left background pixel.
        assertTrue(SURFACE.drawnPixels() > 500);
    }

    @Test
    public void touchShowsControlsUntilTouchedAgainOrFiveSecondsPass() {
        View controls = visualizer.findViewById(R.id.imgBtnPlay);
        assertFalse(controls.isShown());
        touch();
        assertTrue(controls.isShown());
        touch();
        assertFalse(controls.isShown());
        touch();
        // The controls are still shown at 4900 ms and gone by 5100 ms, which pins the hide delay
        // near five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(controls.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(controls.isShown());
    }

    @Test
    public void plusAndMinusChangeTheSpeedWithinBounds() {
        // Plus multiplies both delays by 0.7 (10 to 7, 24 to 16.8); minus multiplies by 1.35 (7 to
        // 9.45, 16.8 to 22.68).
        SettingsHandlerSW.loopDelay = 10f;
        SettingsHandlerSW.loopDelayVis = 24f;
        visualizer.findViewById(R.id.imageButtonPlus).performClick();
        assertEquals(7f, SettingsHandlerSW.loopDelay, 1e-4f);
        assertEquals(16.8f, SettingsHandlerSW.loopDelayVis, 1e-4f);
        visualizer.findViewById(R.id.imageButtonMinus).performClick();
        assertEquals(9.45f, SettingsHandlerSW.loopDelay, 1e-4f);
        assertEquals(22.68f, SettingsHandlerSW.loopDelayVis, 1e-4f);

        // At 0.4, plus leaves the delay unchanged, and at 200, minus does too; from 0, minus gives
        // 5, because multiplying zero would leave it at zero.
        SettingsHandlerSW.loopDelay = 0.4f;
        visualizer.findViewById(R.id.imageButtonPlus).performClick();
        assertEquals(0.4f, SettingsHandlerSW.loopDelay, 0f);
        SettingsHandlerSW.loopDelay = 200f;
        visualizer.findViewById(R.id.imageButtonMinus).performClick();
        assertEquals(200f, SettingsHandlerSW.loopDelay, 0f);
        SettingsHandlerSW.loopDelay = 0f;
        visualizer.findViewById(R.id.imageButtonMinus).performClick();
        assertEquals(5f, SettingsHandlerSW.loopDelay, 0f);
    }

    @Test
    public void backStopsDrawingAndMusicAndLeaves() {
        visualizer.findViewById(R.id.imgBtnPlay).performClick();
        assertTrue(App.showsSong(visualizer, "First Song", "Artist A", 5000));
        visualizer.findViewById(R.id.imgBtnBack).performClick();
        // Allows 100 ms for the thread to stop, then expects no new frame over the next 300 ms.
        App.idle(100);
        int frames = SURFACE.frames();
        App.idle(300);
        assertEquals(frames, SURFACE.frames());
        assertFalse(MainMenuActivity.musicHandlerRadio.filePlaying);
        assertTrue(visualizer.isFinishing());
    }

    @Test
    public void stoppingTheScreenStopsItsDrawingThread() {
        assertTrue(App.idleUntil(() -> SURFACE.frames() >= 1, 5000));
        // Runs only onStop, so the test shows that stopping alone ends the drawing thread, without
        // finishing the activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(visualizer);
        App.idle(100);
        int frames = SURFACE.frames();
        App.idle(300);
        assertEquals(frames, SURFACE.frames());
    }

    @Test
    public void musicColoursTheCurvesFromTheCapturedSpectrum() throws Exception {
        // Starting playback is what creates the capture Visualizer read below.
        visualizer.findViewById(R.id.imgBtnPlay).performClick();
        App.idle(300);
        Visualizer output = (Visualizer) field(field(visualizer, "visualizerHandler"), "mVisualizer");
        // 1024 bytes matches the largest capture size that OutputMix reports; bytes 0 and 1 stay
        // zero and every later byte is 60.
        byte[] spectrum = new byte[1024];
        for (int i = 2; i < spectrum.length; i++)
            spectrum[i] = 60;
        shadowOf(output).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                System.arraycopy(spectrum, 0, fft, 0, fft.length);
                return Visualizer.SUCCESS;
            }
        });
        // Triggering a capture runs the FFT listener, which copies the data into the static
        // mFFTBytes.
        shadowOf(output).triggerDataCapture();
        assertEquals(60, VisualizerHandler.mFFTBytes[2]);

        ColorVisualizer2D colours = (ColorVisualizer2D) field(field(surface(), "spaceWarper"), "colorVisualizer");
        // While the system reports no active music, the colours stay black.
        assertTrue(colours.red == 0f && colours.green == 0f && colours.blue == 0f);
        shadowOf((AudioManager) visualizer.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        int frames = SURFACE.frames();
        // More than two new frames give the drawing thread time to read the spectrum and update
        // the colours.
        assertTrue(App.idleUntil(() -> SURFACE.frames() > frames + 2, 5000));
        assertFalse(colours.red == 0f && colours.green == 0f && colours.blue == 0f);
    }
}
