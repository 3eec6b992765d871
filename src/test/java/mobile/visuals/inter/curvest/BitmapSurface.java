/*
 * Gives tests a display surface they can read back. A drawer locks a canvas over one shared
 * bitmap, draws into it and posts; each post stores a copy and counts a frame. Tests call reset
 * before anything reads the bitmap, and emitSurfaceChanged after the view has registered its
 * callback, so that drawing begins. Both shadows return the same holder.
 */
package mobile.visuals.inter.curvest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The display's surface, which Robolectric lacks (its holders give no canvas): the shadows below
 * hand SurfaceView and the wallpaper engine this holder, whose canvas draws into a bitmap.
 */
public final class BitmapSurface implements SurfaceHolder {

    /**
     * One instance serves every view and every test in the JVM, so each test resets it first.
     */
    public static final BitmapSurface HOLDER = new BitmapSurface();
    /**
     * A copy-on-write list lets a callback add or remove itself while emitSurfaceChanged is
     * iterating over the list.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Atomic, because the drawing thread increments it while the test thread reads it.
     */
    private final AtomicInteger frames = new AtomicInteger();
    private Bitmap bitmap;
    /**
     * Written by the drawing thread and read by the test thread, hence volatile.
     */
    private volatile Bitmap posted;

    /**
     * Must run before lockCanvas, getSurfaceFrame or emitSurfaceChanged, since the bitmap is null
     * until then.
     */
    public void reset(int width, int height) {
        callbacks.clear();
        frames.set(0);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        posted = null;
    }

    public int frames() {
        return frames.get();
    }

    /** The last frame posted. */
    public Bitmap posted() {
        return posted;
    }

    /** Counts the pixels of the last frame that differ from its top-left one (the background). */
    public int drawnPixels() {
        // Reads the field once, so a post that arrives during the count does not mix two frames;
        // at least one frame must have been posted.
        Bitmap frame = posted;
        // For a 470x320 surface the loop checks 150400 pixels.
        int background = frame.getPixel(0, 0), drawn = 0;
        for (int x = 0; x < frame.getWidth(); x++)
            for (int y = 0; y < frame.getHeight(); y++)
                if (frame.getPixel(x, y) != background)
                    drawn++;
        return drawn;
    }

    public void emitSurfaceChanged() {
        for (Callback callback : callbacks)
            callback.surfaceChanged(this, PixelFormat.RGBA_8888, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Canvas lockCanvas() {
        // Every lock draws into the same bitmap, so what the previous frame left stays unless the
        // drawer clears it.
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // The copy keeps later drawing into the shared bitmap from changing the frame that tests
        // read.
        posted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        frames.incrementAndGet();
    }

    @Override
    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    /**
     * Takes effect only in tests that list this shadow in their Config.
     */
    @Implements(SurfaceView.class)
    public static class ShadowBitmapSurfaceView extends ShadowSurfaceView {
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return HOLDER;
        }
    }

    /**
     * Named by string because Engine is a nested class of WallpaperService.
     */
    @Implements(className = "android.service.wallpaper.WallpaperService$Engine")
    public static class ShadowBitmapEngine {
        @Implementation
        public SurfaceHolder getSurfaceHolder() {
            return HOLDER;
        }
    }
}
