/*
 * A single shared instance owns one ExoPlayer that plays either a radio stream or a local track.
 * initializeExoPlayer rebuilds the player: it notes whether playback was started or paused, saves
 * the position for local files, releases the old player, and creates a new one on the main
 * activity's context. It then attaches an ICY metadata listener that pushes artist and title to
 * MyService, registers MusicHandlerRadio as the event listener, and prepares the last URI again if
 * something was playing or paused. setupExoplayer prepares a progressive source for a URI;
 * setUpReady drops calls while a setup is running, and playPrepared defers setup. A failed init or
 * setup is retried once on a Handler after a delay.
 */
package mobile.visuals.inter.curvest.audio;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.contexts.MainMenuActivity;
import mobile.visuals.inter.curvest.contexts.MyService;

public class ExoPlayerHandler{

    private static ExoPlayerHandler instance;

    private SimpleExoPlayer exoPlayer;
    private MetadataOutput metadataOutput;
    /**
     * Position in milliseconds saved before a rebuild; setExoplayer seeks to it when the same URI
     * is prepared again.
     */
    private long currentPosition;
    /**
     * Last URI given to setExoplayer; reused after a rebuild and by MusicHandlerRadio when audio
     * focus is lost.
     */
    Uri m_currentUri;
    /**
     * Cleared when the player becomes ready; if still true on a full focus loss, MusicHandlerRadio
     * prepares m_currentUri again.
     */
    public boolean m_toBeInitialized = false;
    /**
     * Set when initExoplayer throws. While set, initializeExoPlayer returns at once and
     * setupExoplayer delays its work by 1.5 s; it is cleared at the end of a successful init when
     * the radio handler exists.
     */
    private boolean playPrepared = false;
    /**
     * False only while setExoplayer is running; setupExoplayer returns without doing anything in
     * that window.
     */
    private boolean setUpReady = true;

    public static ExoPlayerHandler GetExoplayerhandler() {
        if (instance == null) {
            instance = new ExoPlayerHandler();
        }
        return instance;
    }

    private void initExoplayer(){

        // -1 means no old player, or one neither started nor paused; 1 means started and 0 means
        // paused. Only 0 and 1 cause m_currentUri to be prepared again.
        int state =-1;
        if (exoPlayer != null) {
            if(MusicHandlerRadio.state==MusicHandlerRadio.STARTED){
                state = 1;
            } else if (MusicHandlerRadio.state==MusicHandlerRadio.PAUSED){
                state = 0;
            }
            if (MainMenuActivity.musicHandlerRadio!=null){
                if(MainMenuActivity.musicHandlerRadio.filePlaying){
                    // The position is saved only in local-file mode; for radio the earlier stored
                    // value stays.
                    currentPosition = exoPlayer.getCurrentPosition();
                }
            }
            // Release stops and nulls the old player and also calls MyService.StopMyService, so
            // the service is stopped on every rebuild.
            ReleaseExoplayer();
        }
        // Acts only in radio mode. Each entry can overwrite the values of an earlier entry in the
        // same Metadata, so the last matching entry wins.
        metadataOutput = metadata -> {
            if (MainMenuActivity.musicHandlerRadio.startRadio){
                String title="";
                String artist = "";
                if (metadata.length()>0) {
                    for (int i  = 0 ; i < metadata.length(); i++) {
                        Metadata.Entry entry  = metadata.get(i);
                        if (entry instanceof IcyInfo && ((IcyInfo) entry).title != null) {
                            IcyInfo o = (IcyInfo) entry;
                            // Stream titles are expected as "Artist - Title". For "A - B", artist
                            // is "A" and title is "B". A value without the separator, or no title,
                            // leaves the defaults.
                            String [] entries = o.title.split(" - ");
                            if(entries.length>1){
                                title = entries[1];
                                artist = entries[0];
                            }
                        }
                        // The station name from the ICY headers is split the same way, e.g. "A -
                        // B" gives artist "A" and title "B".
                        if (entry instanceof IcyHeaders && ((IcyHeaders) entry).name != null) {
                            IcyHeaders o = (IcyHeaders) entry;
                            String [] entries = o.name.split(" - ");
                            if(entries.length>1){
                                title = entries[1];
                                artist = entries[0];
                            }
                        }
                    }
                }
                if (title.isEmpty()){
                    title = "Untitled";
                }
                if (artist.isEmpty()){
                    artist = "Not available";
                }
                MyService.instance.UpdateSongInfo(title, artist);
            }
        };
        // With no base activity or context, no new player is created and exoPlayer stays null.
        if (MainMenuActivity.g_BaseActivity!=null){
            Context context = MainMenuActivity.g_BaseActivity.getContext();
            if(context!=null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(context);
                exoPlayer.addMetadataOutput(metadataOutput);
            }
        }
        if(MainMenuActivity.musicHandlerRadio!=null){
            MainMenuActivity.musicHandlerRadio.setTrackChangedListener();
            if(state>-1){
                // Since m_currentUri equals itself, setExoplayer treats this as a re-prepare: it
                // seeks to currentPosition, pauses, and resumes only when state was 1.
                setupExoplayer(m_currentUri, state == 1);
            }
            playPrepared = false;
        }
    }

    public void initializeExoPlayer(){
        if (playPrepared){
            return;
        }
        try {
            // On any exception the init is retried once after 1000 ms. new Handler() binds to the
            // caller's Looper, so the caller's thread must have one.
            initExoplayer();
        } catch (Exception e){
            playPrepared = true;
            Handler handler = new Handler();
            handler.postDelayed(this::initExoplayer, 1000);
        }
    }

    /**
     * setUpReady is cleared for the duration, so re-entrant setupExoplayer calls are dropped.
     */
    private void setExoplayer(Uri uri, Boolean play){
        setUpReady = false;
        // Same source as before: restore the previous position after preparing.
        boolean preppedAgain = false;
        if (uri.equals(m_currentUri)){
            preppedAgain = true;
        } else {
            m_currentUri = uri;
        }
        Context context = MainMenuActivity.g_BaseActivity.getContext();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)));
        ((Activity) context)
                .getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource
                .Factory(dataSourceFactory).createMediaSource(uri);
        // Prepare the player with the source.
        if (exoPlayer!=null) {
            exoPlayer.prepare(mediaSource);
            // Same URI again: jump to the stored position and pause. The resume below then applies
            // only if play asks for playback.
            if(preppedAgain) {
                exoPlayer.seekTo(currentPosition);
                PauseExoplayer();
            }
            if (exoPlayer != null && play) {
                ResumeExoplayer();
            }
        }
        setUpReady = true;
    }

    /**
     * Order of checks: a running setup blocks the call, a pending failed init defers it by 1500
     * ms, and otherwise it runs now with a single retry after 2000 ms on failure.
     */
    public void setupExoplayer(final Uri uri, final Boolean play){
        if (!setUpReady){
            return;
        }
        if(!playPrepared){
            try {
                setExoplayer(uri, play);
            } catch (Exception e){
                setUpReady = true;
                Handler handler = new Handler();
                handler.postDelayed(() -> setExoplayer(uri, play), 2000);
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(
                    () -> setExoplayer(uri, play),
                    1500);
        }
    }

    public void PauseExoplayer(){
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    public void ResumeExoplayer(){
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void StopExoplayer(){
        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    /**
     * StopMyService is called even when no player exists.
     */
    public void ReleaseExoplayer(){
        StopExoplayer();
        if (exoPlayer != null) {
            exoPlayer.removeMetadataOutput(metadataOutput);
            exoPlayer.release();
            exoPlayer = null;
        }
        MyService.instance.StopMyService();
    }

    /**
     * Null after a release and before the next successful init.
     */
    public SimpleExoPlayer exoPlayerInstance() {
        return exoPlayer;
    }
}
