package mobile.visuals.inter.curvest;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.contexts.GLActivity;
import mobile.visuals.inter.curvest.contexts.MainMenuActivity;
import standin.RadioServer;

/**
 * The README's start: opens the app's launcher activity under Robolectric, with the media library
 * and radio stand-ins, saves the main menu and a visualizer frame as PNGs under target/start and
 * prints the texts they show. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurface.ShadowBitmapSurfaceView.class)
public class Start {

    @Test
    public void start() throws Exception {
        App.reset();
        // Every SurfaceView gets this 470×320 bitmap.
        BitmapSurface.HOLDER.reset(470, 320);
        App.mediaLibrary(true);
        // The server and its stream are closed when the try block ends, after back is pressed.
        try (RadioServer radio = new RadioServer(App.song("second.mp3").toPath(), "Stand-in Radio", "Artist R - Radio Song")) {
            // Set after App.reset, which points the link at loopback, and before launch.
            SettingsHandlerSW.radioLink = radio.url();
            MainMenuActivity menu = App.launch(true).get();
            App.idle(500);
            show("main menu", menu.getWindow().getDecorView(), null, "main-menu.png");

            App.button(menu, "Visualizer").performClick();
            // Switched after the menu's picture but before the visualizer is built, so only the
            // visualizer is in landscape.
            RuntimeEnvironment.setQualifiers("+land");
            GLActivity visualizer = App.follow(menu, GLActivity.class);
            // After setup, so the visualizer's view has registered its callback.
            BitmapSurface.HOLDER.emitSurfaceChanged();
            visualizer.findViewById(R.id.imgBtnPlay).performClick();
            // The waits' results are ignored: the pictures are saved even if the song or frames
            // are late.
            App.idleUntil(() -> "First Song".contentEquals(App.text(visualizer, R.id.song_title)), 5000);
            App.idleUntil(() -> BitmapSurface.HOLDER.frames() > 30, 5000);
            // On a device the surface shows through the window; here its last frame is drawn beneath it.
            visualizer.getWindow().setBackgroundDrawable(null);
            View screen = visualizer.getWindow().getDecorView();
            Bitmap frame = BitmapSurface.HOLDER.posted();
            show("visualizer", screen, frame, "visualizer.png");
            // Stops music and drawing before the radio server closes.
            visualizer.onBackPressed();
        }
    }

    private static void show(String name, View screen, Bitmap background, String png) throws Exception {
        File file = new File("target/start/" + png);
        App.savePng(screen, background, file);
        System.out.println("== " + name + " (" + file + ")");
        for (String text : App.texts(screen))
            System.out.println("  " + text);
    }
}
