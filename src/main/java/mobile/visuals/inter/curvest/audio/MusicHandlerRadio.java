/*
 * Chooses what plays: tracks from the device's MediaStore, or the stream at
 * SettingsHandlerSW.radioLink, and keeps a coarse playback state in the static state field. Each
 * start request creates a thread whose only job is to post work to the main looper. That work
 * releases the current player, requests audio focus and calls ExoPlayerHandler.setupExoplayer. As
 * the player's event listener, it starts playback through MyService when the player is ready and
 * the flags allow. On a track change in file mode it parses tag strings and pushes title and
 * artist to MyService. On a full focus loss it stops playback and may restart the last URI.
 * getMusicHandlerRadio replaces the static instance on each call, and some flags are written
 * through that latest instance.
 */
package mobile.visuals.inter.curvest.audio;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.contexts.GLActivity;
import mobile.visuals.inter.curvest.contexts.MainMenuActivity;
import mobile.visuals.inter.curvest.contexts.MyService;

public class MusicHandlerRadio implements Serializable, AudioManager.OnAudioFocusChangeListener, Player.EventListener {
    /**
     * Transient, so it is left out of serialization; every system-service and content query goes
     * through it.
     */
    private final transient Activity activity;
    private static final int IDLE = 1;
    private static final int INITIALIZED = 2;
    private static final int PREPARING = 3;
    private static final int PREPARED = 4;
    public static final int STARTED = 5;
    public static final int PAUSED = 6;
    private static final int STOPPED = 7;
    public static final int ERROR = 8;
    private static final int END = 9;
    /**
     * Static and shared by all instances; ExoPlayerHandler reads STARTED and PAUSED from it to
     * decide whether to resume after a rebuild.
     */
    public static int state;
    /**
     * Each map has the keys songArtist, songTitle and songPath; songPath holds the MediaStore _ID
     * as a decimal string.
     */
    public ArrayList<HashMap<String, String>> songsList;
    /**
     * Set to the requested index when StartFileThread's posted work runs, even if audio focus was
     * refused.
     */
    public int currentSongIndex = 0;
    private static MusicHandlerRadio musicHandlerRadio;
    /**
     * Marks local-file mode. It gates tag parsing in onTracksChanged, position saving during a
     * rebuild, and the start on readiness.
     */
    public boolean filePlaying = false;
    /**
     * When true, onPlayerStateChanged starts playback on readiness whether or not the user paused.
     */
    private boolean startPlay = false;
    /**
     * Marks radio mode; ExoPlayerHandler's ICY listener and changeChannel act only while it is
     * set.
     */
    public boolean startRadio = false;
    private AudioManager am;

    private MusicHandlerRadio(Activity context){
        this.activity =  context;
        am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A new instance is built on each call and replaces the static reference that other methods
     * write through.
     */
    public synchronized static MusicHandlerRadio getMusicHandlerRadio(Activity context){
        musicHandlerRadio = new MusicHandlerRadio(context);
        return musicHandlerRadio;
    }

    public void initializeFilePlaying(){
        songsList = new ArrayList<>();
        addAndSortSongs();
    }

    /**
     * Queries every external audio row with no projection, selection or order, and rebuilds
     * songsList from scratch.
     */
    private void addAndSortSongs(){
        songsList.clear();
        final ContentResolver musicResolver = activity.getContentResolver();
        final Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        if(musicCursor!=null){
            if(musicCursor.moveToFirst()){
                //get columns
                int titleColumn = musicCursor.getColumnIndex (MediaStore.Audio.Media.TITLE);
                int idColumn = musicCursor.getColumnIndex (MediaStore.Audio.Media._ID);
                int artistColumn = musicCursor.getColumnIndex (MediaStore.Audio.Media.ARTIST);
                //add songs to list
                do {
                    long thisId = musicCursor.getLong(idColumn);
                    String thisTitle = musicCursor.getString(titleColumn);
                    String thisArtist = musicCursor.getString(artistColumn);

                    HashMap<String, String> songMap = new HashMap<>();
                    songMap.put("songArtist", thisArtist);
                    songMap.put("songTitle", thisTitle);
                    // Stored as text; StartFileThread parses it back to a long to build the
                    // content URI.
                    songMap.put("songPath", ""+thisId);
                    songsList.add(songMap);
                }
                while (musicCursor.moveToNext());
                try {
                    // Sorts by artist in ascending, case-sensitive order, so "Zed" comes before
                    // "abc". Any comparison involving a null artist returns 0.
                    Collections.sort(songsList, (o1, o2)  -> {
                        String a = o1.get("songArtist");
                        String b = o2.get("songArtist");
                        if (a != null && b != null) {
                            return a.compareTo(b);
                        }
                        return 0;
                    });
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
            // The cursor is closed whenever it is non-null, including when it has no rows.
            musicCursor.close();
        }
    }

    /**
     * For a paused track, the existing player is resumed with no reload; otherwise a thread loads
     * songIndex. Radio mode is switched off on the latest instance in both cases.
     */
    public void prepareFilePlaying(int songIndex, Boolean wasPaused){
        filePlaying = true;
        startPlay = true;
        musicHandlerRadio.startRadio = false;
        if(!wasPaused){
            StartFileThread startFileThread = new StartFileThread(songIndex);
            startFileThread.start();
        } else {
            MyService.instance.ResumeExoplayer();
            state = STARTED;
        }
    }

    /**
     * Acts only when a player exists. State passes through STOPPED or ERROR when it was STARTED,
     * and always ends at END; focus is abandoned, but the player itself is only stopped, not
     * released.
     */
    public void releasePlayer(){
        if(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance()!=null){
            if(state== STARTED) {
                try {
                    MyService.instance.StopExoplayer();
                    state = STOPPED;
                } catch (IllegalStateException e ){
                    state = ERROR;
                }
            }
            state = END;
            if(am!=null){
                am.abandonAudioFocus(this);
            }
        }
    }

    /**
     * Only in radio mode. A playing or paused player is stopped, then the stream is set up again
     * from SettingsHandlerSW.radioLink, so a changed link takes effect.
     */
    public void changeChannel(){
        if(startRadio) {
            startPlay = true;
            if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
                if (state == STARTED || state == PAUSED) {
                    try {
                        MyService.instance.StopExoplayer();
                        state = STOPPED;
                    } catch (IllegalStateException e) {
                        state = ERROR;
                    }
                }
            }
            startRadioLinkPlayer();
            GLActivity.pressedPause = false;

        }
    }

    public void startRadioLinkPlayer(){
        StartRadioThread startRadioThread = new StartRadioThread();
        startRadioThread.start();
        // These flags change at once on the caller's thread, while the thread's posted work runs
        // later on the main looper.
        filePlaying = false;
        GLActivity.setPlay = true;
        startPlay = true;
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        if (playWhenReady && playbackState == Player.STATE_READY){
            ((Activity) MainMenuActivity.g_BaseActivity).runOnUiThread(() -> {
                state = PREPARED;
                ExoPlayerHandler.GetExoplayerhandler().m_toBeInitialized = false;
                if((filePlaying && !GLActivity.pressedPause) || startPlay) {
                    try {
                        // Playback is not resumed while SettingsHandlerSW.currentActivity is 0.
                        if (SettingsHandlerSW.currentActivity!=0) {
                            MyService.instance.ResumeExoplayer();
                            state = STARTED;
                        }
                    } catch (IllegalStateException e) {
                        state = ERROR;
                    }
                }
            });
        }
    }


    public void setTrackChangedListener(){
        // Needs a non-null player; initExoplayer calls it after each rebuild because a new player
        // starts with no listeners.
        ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().addListener(this);
    }

    /**
     * Prepares the radio link without playing. startPlay is cleared so readiness starts playback
     * only in file mode.
     */
    public void initializeFromMain(){
        InitThread initThread = new InitThread();
        initThread.start();
        startPlay = false;
    }

    class InitThread extends Thread implements Serializable {
        @Override
        public void run(){
            // Posting to the main looper means setupExoplayer, and the Handlers it creates, run on
            // the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                state = IDLE;
                try {
                    state = INITIALIZED;
                    ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(Uri.parse(SettingsHandlerSW.radioLink), false);
                    state = PREPARING;
                } catch (IllegalStateException e) {
                    state = ERROR;
                    e.printStackTrace();
                }
            });
        }
    }

    class StartFileThread extends Thread implements Serializable {
        private final int songIndex;
        StartFileThread(int songIndex) {
            super("thread");
            this.songIndex = songIndex;
        }
        @Override
        public void run(){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                releasePlayer();
                if(am==null){
                    am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                }
                if(Objects.requireNonNull(am).requestAudioFocus(MusicHandlerRadio.this,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    MainMenuActivity.visualStarted = true;
                    state = IDLE;
                    try {
                        if (songsList!=null) {
                            // An index outside songsList throws IndexOutOfBoundsException, which
                            // the IllegalStateException handler does not catch.
                            String songId = songsList.get(songIndex)
                                    .get("songPath");
                            // A null path gives id 0 in the content URI.
                            long currSong = 0;
                            if (songId != null) {
                                currSong = Long.parseLong(songId);
                            }
                            Uri trackUri = ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    currSong);
                            // play is true, so setExoplayer resumes once the source is prepared.
                            ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(trackUri, true);
                            state = INITIALIZED;
                            state = PREPARING;
                            state = STARTED;
                        }

                    } catch (IllegalStateException e) {
                        state = ERROR;
                        e.printStackTrace();
                    }
                }
                currentSongIndex = songIndex;
            });
        }
    }

    class StartRadioThread extends Thread implements Serializable {
        @Override
        public void run(){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                releasePlayer();
                if (am == null) {
                    am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                }
                if (Objects.requireNonNull(am).requestAudioFocus(MusicHandlerRadio.this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    state = IDLE;
                    // The stream is set up only when a player exists; otherwise nothing is
                    // prepared here.
                    if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
                        try {
                            MyService.instance.StopExoplayer();
                            ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(Uri.parse(SettingsHandlerSW.radioLink), true);
                            state = INITIALIZED;
                            state = PREPARING;
                            // These values record that the request was made; the actual start
                            // happens asynchronously in the player.
                            state = STARTED;
                        } catch (Exception e) {
                            state = ERROR;
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {

        if (filePlaying) {
            String title = "";
            String artist = "";
            for (int trackGroupIdx = 0; trackGroupIdx < trackGroups.length; trackGroupIdx++) {
                TrackGroup tracks = trackGroups.get(trackGroupIdx);
                for (int groupIdx = 0; groupIdx < tracks.length; groupIdx++) {
                    Metadata metadata = tracks.getFormat(groupIdx).metadata;
                    if (metadata != null) {
                        for (int idx = 0; idx < metadata.length(); idx++) {
                            Log.i("Meta Check", "Meta check... " + metadata.get(idx));
                            // Each entry's text is split on ": ". The first part must hold a frame
                            // ID, TIT2, TT2 or TSOT for title and TPE1, TP1 or TPE2 for artist.
                            // The isEmpty checks keep the first match found.
                            String[] entryTmp = (metadata.get(idx).toString()).split(": ");
                            if (title.isEmpty()) {
                                if (entryTmp[0].contains("TIT2") || entryTmp[0].contains("TT2") || entryTmp[0].contains("TSOT")) {
                                    if (entryTmp.length > 1) {
                                        // For a string such as "TIT2: description=null:
                                        // value=Song", the last part of the split on ": " is
                                        // "value=Song", and splitting that on "=" gives "Song".
                                        String[] titlePart = entryTmp[entryTmp.length - 1].split("=");
                                        if (titlePart.length > 1) {
                                            title = titlePart[1];
                                        }
                                    }
                                }
                            }
                            if (artist.isEmpty()) {
                                if (entryTmp[0].contains("TPE1") || entryTmp[0].contains("TP1") || entryTmp[0].contains("TPE2")) {
                                    if (entryTmp.length > 1) {
                                        // For "TPE1: description=null: value=Band", the last part
                                        // is "value=Band" and the artist becomes "Band".
                                        String[] artistPart = entryTmp[entryTmp.length - 1].split("=");
                                        if (artistPart.length > 1) {
                                            artist = artistPart[1];
                                        }
                                    }
                                }
                            }
                        }
                    }else {
                        Log.i("Meta Check", "No Metadata found");
                    }
                }
            }
            if (title.isEmpty()){
                title = "Untitled";
            }
            if (artist.isEmpty()){
                artist = "Not available";
            }
            Log.i("Meta Check", "Title is: " + title);
            Log.i("Meta Check", "Artist is: " + artist);
            // This runs on every track change in file mode, so tracks without tags push the
            // defaults "Untitled" and "Not available".
            MyService.instance.UpdateSongInfo(title, artist);
        }
    }

    @Override
    public void onAudioFocusChange(int focusState) {
        // Only a full loss does anything; gain and transient losses, including duckable ones, are
        // ignored.
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                musicHandlerRadio.startRadio = false;
                // Clears the shown song info before playback is stopped.
                MyService.instance.UpdateSongInfo("", "");
                releasePlayer();
                filePlaying = false;
                if(am!=null) {
                    am.abandonAudioFocus(this);
                } else {
                    am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    Objects.requireNonNull(am).abandonAudioFocus(this);
                }
                // When set, the last URI is prepared again with play on. The mode comes from the
                // URI text: one containing "http" restores radio mode, and any other URI restores
                // file mode.
                if (ExoPlayerHandler.GetExoplayerhandler().m_toBeInitialized) {
                    ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(
                            ExoPlayerHandler.GetExoplayerhandler().m_currentUri,
                            true);
                    if (ExoPlayerHandler.GetExoplayerhandler().m_currentUri.toString().contains("http")) {
                        musicHandlerRadio.startRadio = true;
                    } else {
                        musicHandlerRadio.filePlaying = true;
                    }
                    state = STARTED;
                    Log.i("Focus Lost","radio?.. " + musicHandlerRadio.startRadio);
                    ExoPlayerHandler.GetExoplayerhandler().m_toBeInitialized = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }
}
