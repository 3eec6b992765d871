/*
 * Runs the live wallpaper engine against BitmapSurface.HOLDER, reset to 320 by 470, with native
 * graphics and the ShadowBitmapEngine shadow. First it checks that the main menu's Live wallpaper
 * button asks the chooser for LiveWallpaperService and sets type 3. The engine must then keep
 * adding frames while visible and stop when hidden. Changes to the default shared preferences must
 * reach SettingsHandlerSW.
 */
package mobile.visuals.inter.curvest.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobile.visuals.inter.curvest.App;
import mobile.visuals.inter.curvest.BitmapSurface;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.contexts.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BitmapSurface.ShadowBitmapEngine.class)
public class LiveWallpaperServiceTest {

    private static final BitmapSurface SURFACE = BitmapSurface.HOLDER;

    @Before
    public void setUp() throws Exception {
        App.reset();
        App.mediaLibrary(false);
        SURFACE.reset(320, 470);
    }

    @Test
    public void engineDrawsWhileVisibleAndAppliesSettingsChanges() {
        MainMenuActivity menu = App.launch(true).get();
        App.button(menu, "Live wallpaper").performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(menu, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(3, MainMenuActivity.type);

        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
        engine.onSurfaceChanged(SURFACE, 0, 320, 470);
        engine.onVisibilityChanged(true);
        // At least five frames within the 5000 limit, then more than 500 drawn pixels, so blank
        // frames do not pass.
        assertTrue(App.idleUntil(() -> SURFACE.frames() >= 5, 5000));
        assertTrue(SURFACE.drawnPixels() > 500);

        engine.onVisibilityChanged(false);
        // The frame count taken after hiding must not grow across 200 ms of idle time.
        int frames = SURFACE.frames();
        App.idle(200);
        assertEquals(frames, SURFACE.frames());

        // The fields are read right after commit() with no idle in between, so the engine's
        // settings must update as the values are written.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("iIncr", "5").putString("speed", "16").commit();
        assertEquals(5, SettingsHandlerSW.iIncr);
        assertEquals(16f, SettingsHandlerSW.loopDelay, 0f);
    }
}
