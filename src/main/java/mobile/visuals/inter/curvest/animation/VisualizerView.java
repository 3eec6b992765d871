/*
 * Draws the SpaceWarper2 animation on a SurfaceView from its own thread, started in the
 * constructor. Each pass locks the canvas, lets SpaceWarper2.doDraw paint it, and posts it.
 * Surface size changes are passed to onSurfaceChanged. The visibility flag, set from visibility
 * and surface callbacks, decides whether the thread sleeps loopDelayVis milliseconds between
 * frames.
 */
package mobile.visuals.inter.curvest.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class VisualizerView extends SurfaceView implements Runnable {

    private final Handler mHandler = new Handler();
    private final SpaceWarper2 spaceWarper;
    private final Thread mUpdateDisplay;
    /**
     * Setting this to false ends the thread, but only after the current pass has finished.
     */
    public volatile boolean run = true;
    /**
     * Volatile because the UI thread writes it and the drawing thread reads it.
     */
    private volatile boolean mVisible = false;


    public VisualizerView(Context context, SpaceWarper2 spaceWarper) {
        super(context);
        this.spaceWarper = spaceWarper;
        // The thread starts before the surface exists; until then lockCanvas returns null and no
        // frame is drawn.
        mUpdateDisplay = new Thread(this);
        mUpdateDisplay.start();

        SurfaceHolder holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                spaceWarper.onSurfaceChanged(width, height);
            }


            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the pause between frames, since the loop only sleeps while mVisible is
                // true.
                mVisible = false;
                mHandler.removeCallbacks(mUpdateDisplay);
            }

        });

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            mVisible = true;
        } else {
            mVisible = false;
        }
        if (!mVisible) {
            mHandler.removeCallbacks(mUpdateDisplay);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void run() {
        while (run) {
            SurfaceHolder holder = getHolder();
            Canvas c = null;
            try {
                // Returns null when the surface is not valid, for example after it has been
                // destroyed.
                c = holder.lockCanvas();
                if (c != null) {
                    spaceWarper.doDraw(c);
                }
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    try {
                        // Exceptions from posting are caught and printed so that one failed frame
                        // does not end the thread.
                        holder.unlockCanvasAndPost(c);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            mHandler.removeCallbacks(mUpdateDisplay);
            // The pause is taken only while the view is visible. With the default of 24 ms this
            // allows at most about 41 frames a second (1000 / 24), and fewer once drawing time is
            // added.
            if (mVisible) {
                try {
                    Thread.sleep((int) (SettingsHandlerSW.loopDelayVis));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
