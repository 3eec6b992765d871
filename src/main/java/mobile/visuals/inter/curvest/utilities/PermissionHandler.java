package mobile.visuals.inter.curvest.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionHandler {
    private final Activity activity;

    /**
     * Activity.requestPermissions hands this code back with the user's answer, so a result handler
     * can recognise it.
     */
    public static final int MY_REQUEST_CODE = 200;
    /**
     * From Android 13 on, the legacy storage read permission is never granted; audio files take
     * their own.
     */
    private static final String READ_AUDIO_FILES = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;

    public PermissionHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it starts a request
     * and returns false, and the answer arrives later through the activity's result callback.
     */
    public boolean checkPermissions() {
        String[] neededPermissions = {
                READ_AUDIO_FILES,
                Manifest.permission.RECORD_AUDIO
        };

        // Both branches below make the same request, so the rationale checks do not change what
        // the user sees.
        if (!alreadyGranted(activity, neededPermissions)) {
            boolean showReadRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_AUDIO_FILES);
            boolean showRecordAudioRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);

            // The permissions are requested again whether or not a rationale should be shown
            if (showReadRationale || showRecordAudioRationale) {
                makeRequest(activity);

            } else {
                makeRequest(activity);
            }
            return false;
        } else {
            return true;
        }
    }

    private void makeRequest(Activity activity) {
        activity.requestPermissions(new String[]{
                READ_AUDIO_FILES,
                Manifest.permission.RECORD_AUDIO
        }, MY_REQUEST_CODE);
    }

    private boolean alreadyGranted(Activity context, String... permissions) {
        boolean result = true;
        // Below API 23 permissions are granted at install, so the result stays true. A null
        // activity or a null array also counts as granted.
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                // Every permission is checked, and any single missing one makes the result false.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        }
        return result;
    }
}
