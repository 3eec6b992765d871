/*
 * Drives the visualizer's local-music buttons under Robolectric. Each test fills the media library
 * with songs or leaves it empty, launches the main menu and opens the GLActivity from it. It then
 * clicks image buttons and checks three things: the song tags the visualizer shows, the static
 * MusicHandlerRadio state with the current song index, and whether the ExoPlayer instance is set
 * to play. These are static fields that outlive any one activity, so each test starts from
 * App.reset(). The assertions expect two songs in the library: "First Song" by "Artist A", then
 * "Second Song" by "Artist B".
 */
package mobile.visuals.inter.curvest.contexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobile.visuals.inter.curvest.App;
import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.audio.ExoPlayerHandler;
import mobile.visuals.inter.curvest.audio.MusicHandlerRadio;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    private GLActivity visualizer;

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /**
     * withSongs chooses between a library with songs and an empty one. App.launch(true).get()
     * yields the MainMenuActivity that the visualizer is opened from.
     */
    private void open(boolean withSongs) {
        App.mediaLibrary(withSongs);
        visualizer = App.openVisualizer(App.launch(true).get());
    }

    private void press(int button) {
        visualizer.findViewById(button).performClick();
    }

    /**
     * True if the visualizer shows this title and artist within the 5000 limit passed to
     * App.showsSong. The radio checks pass 8000 instead.
     */
    private boolean shows(String title, String artist) {
        return App.showsSong(visualizer, title, artist, 5000);
    }

    @Test
    public void playShowsTheFirstSongsTags() {
        open(true);
        press(R.id.imgBtnPlay);
        assertTrue(shows("First Song", "Artist A"));
        // The shown tags alone would not prove playback began. The handler's static state must be
        // STARTED and the player must be set to play when ready.
        assertEquals(MusicHandlerRadio.STARTED, MusicHandlerRadio.state);
        assertTrue(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().getPlayWhenReady());
    }

    @Test
    public void nextAndPreviousMoveAndWrap() {
        open(true);
        press(R.id.imgBtnPlay);
        assertTrue(shows("First Song", "Artist A"));
        press(R.id.imgBtnNext);
        assertTrue(shows("Second Song", "Artist B"));
        // A Next from the second, last song wraps to index 0. A Prev from index 0 then wraps to
        // index 1.
        press(R.id.imgBtnNext);
        assertEquals(0, MainMenuActivity.musicHandlerRadio.currentSongIndex);
        assertTrue(shows("First Song", "Artist A"));
        press(R.id.imgBtnPrev);
        assertEquals(1, MainMenuActivity.musicHandlerRadio.currentSongIndex);
        assertTrue(shows("Second Song", "Artist B"));
        // Prev from index 1 steps back to the first song without wrapping.
        press(R.id.imgBtnPrev);
        assertTrue(shows("First Song", "Artist A"));
    }

    @Test
    public void aSetupBeforeTheServiceMadeThePlayerLeavesLaterOnesWorking() {
        App.mediaLibrary(true);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Robolectric only records the intent from startService. Taking it here means no service
        // has made the player when setupExoplayer runs with the radio link, yet play must still
        // work afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ExoPlayerHandler.GetExoplayerhandler().setupExoplayer(Uri.parse(SettingsHandlerSW.radioLink), false);
        visualizer = App.openVisualizer(App.launch(true).get());
        press(R.id.imgBtnPlay);
        assertTrue(shows("First Song", "Artist A"));
    }

    @Test
    public void pauseAndResume() {
        open(true);
        press(R.id.imgBtnPlay);
        assertTrue(shows("First Song", "Artist A"));
        // The same play button toggles: this second press pauses and the third resumes. Each check
        // follows an App.idle(100).
        press(R.id.imgBtnPlay);
        App.idle(100);
        assertEquals(MusicHandlerRadio.PAUSED, MusicHandlerRadio.state);
        assertFalse(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().getPlayWhenReady());
        press(R.id.imgBtnPlay);
        App.idle(100);
        assertEquals(MusicHandlerRadio.STARTED, MusicHandlerRadio.state);
        assertTrue(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().getPlayWhenReady());
    }

    @Test
    public void playlistPickPlaysThatSong() {
        open(true);
        press(R.id.imgBtnPlist);
        PlayListActivity playlist = App.follow(visualizer, PlayListActivity.class);
        // The ListView is the first child of the playlist's content root. Clicking position 1
        // picks the second song, and the activity finishes with a result.
        ListView songs = (ListView) ((android.view.ViewGroup) playlist.findViewById(android.R.id.content)).getChildAt(0);
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        assertTrue(playlist.isFinishing());

        Intent result = shadowOf(playlist).getResultIntent();
        // Robolectric does not hand an activity's result back to its caller. The test passes the
        // playlist's result code and intent to the visualizer itself, which must then play the
        // chosen song at index 1.
        shadowOf(visualizer).receiveResult(new Intent(visualizer, PlayListActivity.class), shadowOf(playlist).getResultCode(), result);
        assertTrue(shows("Second Song", "Artist B"));
        assertEquals(1, MainMenuActivity.musicHandlerRadio.currentSongIndex);
    }

    @Test
    public void emptyLibraryShowsNoMusicForEachButton() {
        open(false);
        // Play, next, prev and playlist must each answer an empty library with the same toast.
        // ShadowToast.reset() clears the previous toast, so each button is checked on its own.
        for (int button : new int[]{R.id.imgBtnPlay, R.id.imgBtnNext, R.id.imgBtnPrev, R.id.imgBtnPlist}) {
            ShadowToast.reset();
            press(button);
            assertEquals("No music files in sdcard", ShadowToast.getTextOfLatestToast());
        }
        // The playlist button must not have started PlayListActivity or any other activity.
        assertEquals(null, shadowOf(visualizer).getNextStartedActivity());
    }
}
