/*
 * Captures FFT frames of the device's global audio output through Android's Visualizer on session
 * 0 and publishes the latest frame in the static mFFTBytes, which readers poll. Construction
 * starts capture only when an ExoPlayer instance exists and music is allowed, and link also
 * requires the record-audio permission. InitialiseVisualiser replaces any previous Visualizer,
 * requests the largest capture size and registers a listener that receives only FFT data. release
 * cancels pending retries and frees the current Visualizer.
 */
package mobile.visuals.inter.curvest.musicvisualization;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.io.Serializable;

import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.audio.ExoPlayerHandler;

public class VisualizerHandler implements Serializable {
    private final Context context;
    private  static final int sessionId = 0;
    private Visualizer mVisualizer;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the array reference handed to the listener. It is shared by every instance and reset
     * to null on construction, so it stays null until a frame arrives.
     */
    public static byte[] mFFTBytes;

    public VisualizerHandler(Context context){
        this.context=context;
        mFFTBytes=null;
        if(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance()!=null  && SettingsHandlerSW.musicAllowed) {
            link();
        }

    }
    private void InitialiseVisualiser() {
        boolean captureSizeUnset = true;
        try {
                ReleaseVisualiser();
            mVisualizer = null;
            // Session 0 attaches to the output mix rather than to one player; the Visualizer must
            // be disabled while its capture size changes.
            mVisualizer = new Visualizer(sessionId);
            mVisualizer.setEnabled(false);

            // Set capture size to maximum
            if (Visualizer.getCaptureSizeRange().length > 1 && Visualizer.getCaptureSizeRange()[1] > 0) {
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            } else {
                mVisualizer.setCaptureSize(1024);
            }
            // Only failures after this point trigger a delayed retry
            captureSizeUnset = false;

            Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                  int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer,
                                             byte[] bytes, int samplingRate) {
                    updateVisualizerFFT(bytes);
                }
            };

            // Capture rates are in milliHertz: half the maximum is requested, with 10000 (10 Hz)
            // used when the reported maximum is not positive.
            int captureRate = Visualizer.getMaxCaptureRate() / 2;
            if (captureRate <= 0) {
                captureRate = 10000;
            }

            // The last two arguments request FFT data only, so onWaveFormDataCapture is not
            // called.
            mVisualizer.setDataCaptureListener(captureListener,
                    captureRate, false, true);

            mVisualizer.setEnabled(true);
        } catch (UnsupportedOperationException ex) {
            // An unsupported device gets no retry; the partly built Visualizer is released and
            // dropped.
            if(mVisualizer!=null){
            try{
                ReleaseVisualiser();
            }catch ( Exception e){
             e.printStackTrace();
            }
                mVisualizer=null;
            }
        }
        catch (Exception e) {


            if(!captureSizeUnset) {
                // Retries every 2 seconds on the main looper for as long as setup keeps failing
                // after the capture size is set, until release().
                retryHandler.postDelayed(this::InitialiseVisualiser,2000);

            }
        }

    }

    /**
     * Starts capture only when recording audio is allowed, which capturing the output mix needs;
     * otherwise it does nothing, and it is never retried later.
     */
    private void link() {
        if(context!=null) {
            boolean recordAudioGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (recordAudioGranted) {
                if (mVisualizer != null)
                    mVisualizer.setEnabled(false);
                mVisualizer = null;

                InitialiseVisualiser();
            }
        }
    }


    private void updateVisualizerFFT(byte[] bytes) {
        mFFTBytes = bytes;
    }

    private void ReleaseVisualiser() {
        if(mVisualizer!=null) {
            mVisualizer.setEnabled(false);
            // The method reference binds the current object, so the delayed release still reaches
            // it after mVisualizer is nulled. new Handler() posts to the calling thread's looper,
            // so this must run on a looper thread.
            new Handler().postDelayed(mVisualizer::release,1000);

        }

    }

    public void release() {
        retryHandler.removeCallbacksAndMessages(null);
        ReleaseVisualiser();
    }
}
