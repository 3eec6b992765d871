/*
 * Runs a live wallpaper whose frames are drawn by one SpaceWarper2 that the service creates and
 * every engine shares. Each engine's draw schedules itself again through a Handler after
 * SettingsHandlerSW.loopDelay milliseconds while visible, so the loop starts when the wallpaper
 * becomes visible and stops when it is hidden, its surface is destroyed or the engine is
 * destroyed. Preference changes reach settingsHandler.valuesOnChange through a listener the engine
 * registers at construction and removes in onDestroy.
 */
package mobile.visuals.inter.curvest.wallpaper;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.animation.SpaceWarper2;

public class LiveWallpaperService extends WallpaperService {
    private SettingsHandlerSW settingsHandler;
    private SpaceWarper2 spaceWarper2;

    @Override
    public Engine onCreateEngine() {
        return new DemoWallpaperEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once per service, so every engine draws with the same animation state.
        spaceWarper2 = new SpaceWarper2(this);
        spaceWarper2.onCreate();
    }

    private class DemoWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private boolean mVisible = false;
        private final Handler mHandler = new Handler();
        private final Runnable mUpdateDisplay = () -> draw();

        DemoWallpaperEngine() {

            // Each new engine replaces the service-wide settingsHandler, so all engines forward
            // preference changes to the most recently created one.
            settingsHandler = new SettingsHandlerSW(this, LiveWallpaperService.this, false);
            settingsHandler.valuesOnCreate();

            SharedPreferences prefs = LiveWallpaperService.this.getSharedPreferences(SettingsHandlerSW.PREFERENCES, MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);

        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // lockCanvas returns null when the surface is not ready, and that frame is
                // skipped.
                if (c != null) {
                    spaceWarper2.doDraw(c);
                    }
                }
             finally {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (IllegalArgumentException illegalArgumentException) {
                        illegalArgumentException.printStackTrace();
                    }
                }
            }
            // Clearing pending callbacks first keeps at most one frame queued, so a draw triggered
            // by onVisibilityChanged does not start a second loop.
            mHandler.removeCallbacks(mUpdateDisplay);
            if (mVisible) {
                mHandler.postDelayed(mUpdateDisplay, (int)SettingsHandlerSW.loopDelay);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                draw();
            } else {
                mHandler.removeCallbacks(mUpdateDisplay);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            spaceWarper2.onSurfaceChanged(width,height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
            // Matches the registration in the constructor, so the preferences stop calling back
            // into a destroyed engine.
            LiveWallpaperService.this.getSharedPreferences(SettingsHandlerSW.PREFERENCES, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            settingsHandler.valuesOnChange(sharedPreferences);
        }

    }
}
