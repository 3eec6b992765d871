package mobile.visuals.inter.curvest.contexts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.audio.ExoPlayerHandler;

/**
 * The media service: owns the shared player while music or radio plays, and shows the current
 * song's title and artist in the screen's text views and in its foreground notification.
 */
public class MyService extends Service {

    /**
     * Set in onCreate and not cleared by StopMyService.
     */
    public static MyService instance;
    /** Set while one screen hands over to another, so that the switch does not pause playback. */
    public static boolean activityChanging = false;

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView songTitle;
    private TextView songArtist;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // From Android 8 the notification needs its channel, so the channel is created before
        // startForeground posts the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Must run in onCreate to keep the started service in the foreground; the empty title
        // shows the app name.
        startForeground(NOTIFICATION_ID, buildNotification("", ""));

        // The player is initialized before the radio handler, which MainMenuActivity must have set
        // before starting this service.
        ExoPlayerHandler.GetExoplayerhandler().initializeExoPlayer();
        MainMenuActivity.musicHandlerRadio.initializeFromMain();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private android.app.Notification buildNotification(String title, String artist) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title.isEmpty() ? getString(R.string.app_name) : title)
                .setContentText(artist)
                .setOngoing(true)
                .build();
    }

    public void SetTextViews(TextView title, TextView artist) {
        songTitle = title;
        songArtist = artist;
    }

    /**
     * Callable from any thread: the views are changed on the main looper. The same notification id
     * replaces the previous notice.
     */
    public void UpdateSongInfo(String title, String artist) {
        uiHandler.post(() -> {
            // Views are null until SetTextViews; the notification still updates.
            if (songTitle != null)
                songTitle.setText(title);
            if (songArtist != null)
                songArtist.setText(artist);
        });
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification(title, artist));
    }

    public void PauseExoplayer() {
        ExoPlayerHandler.GetExoplayerhandler().PauseExoplayer();
    }

    public void ResumeExoplayer() {
        ExoPlayerHandler.GetExoplayerhandler().ResumeExoplayer();
    }

    public void StopExoplayer() {
        ExoPlayerHandler.GetExoplayerhandler().StopExoplayer();
    }

    /** Leaves the foreground state; instance stays, since callers use it right after. */
    public void StopMyService() {
        stopForeground(true);
    }
}
