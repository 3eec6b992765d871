/*
 * Tests the radio screen against a local RadioServer that streams second.mp3. setUp points
 * SettingsHandlerSW.radioLink at the server's url before the visualizer opens, follows the radio
 * button to RadioActivity, and takes the on/off switch and channel list from
 * PrefsFragment.m_currentInstance. tearDown closes the server. The stream's metadata title "Artist
 * R - Radio Song" must show as title "Radio Song" with artist "Artist R", so the app splits it at
 * the dash.
 */
package mobile.visuals.inter.curvest.contexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobile.visuals.inter.curvest.App;
import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.fragments.PrefsFragment;
import standin.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private RadioServer station;
    private GLActivity visualizer;
    private SwitchPreference onOff;
    private ListPreference channels;

    @Before
    public void setUp() throws Exception {
        App.reset();
        App.mediaLibrary(false);
        // The server sends this text as StreamTitle only to a player that asks for ICY metadata,
        // so the shown tags prove the metadata path works.
        station = new RadioServer(App.song("second.mp3").toPath(), "Stand-in Radio", "Artist R - Radio Song");
        SettingsHandlerSW.radioLink = station.url();
        visualizer = App.openVisualizer(App.launch(true).get());
        visualizer.findViewById(R.id.imageButtonRadio).performClick();
        App.follow(visualizer, RadioActivity.class);
        App.idle(100);
        onOff = PrefsFragment.m_currentInstance.findPreference("switch_preference_1");
        channels = PrefsFragment.m_currentInstance.findPreference("channel");
    }

    @After
    public void tearDown() throws Exception {
        station.close();
    }

    /**
     * Allows 8000, more than the 5000 of the local-music checks, since the text only arrives once
     * the stream is playing.
     */
    private boolean shows(String title, String artist) {
        return App.showsSong(visualizer, title, artist, 8000);
    }

    @Test
    public void onPlaysTheStreamAndShowsItsTitleAndArtist() {
        // The channel list stays disabled while the switch is off and is enabled by turning it on.
        assertFalse(channels.isEnabled());
        onOff.performClick();
        assertTrue(onOff.isChecked());
        assertTrue(channels.isEnabled());
        assertTrue(shows("Radio Song", "Artist R"));
        assertTrue(MainMenuActivity.musicHandlerRadio.startRadio);
    }

    @Test
    public void offClearsTitleAndArtistAndDisablesTheList() {
        onOff.performClick();
        assertTrue(shows("Radio Song", "Artist R"));
        onOff.performClick();
        // Turning the radio off must clear the shown title and artist and reset startRadio.
        assertTrue(shows("", ""));
        assertFalse(onOff.isChecked());
        assertFalse(channels.isEnabled());
        assertFalse(MainMenuActivity.musicHandlerRadio.startRadio);
    }

    @Test
    public void aStreamWithoutATitleShowsTheDefaults() throws Exception {
        // Rebuilt with a null title, the server's metadata blocks carry only StreamUrl=''. The app
        // must then fall back to "Untitled" and "Not available".
        station.close();
        station = new RadioServer(App.song("second.mp3").toPath(), "Stand-in Radio", null);
        SettingsHandlerSW.radioLink = station.url();
        onOff.performClick();
        assertTrue(shows("Untitled", "Not available"));
    }

    @Test
    public void channelPickSetsTheLinkTheCodeMapsItTo() {
        // The app maps channel value "5" to a fixed stream link. SettingsHandlerSW.radioLink is
        // compared with it after 50 ms of idle time.
        channels.setValue("5");
        App.idle(50);
        assertEquals("http://203.0.113.10:8994/stream", SettingsHandlerSW.radioLink);
    }
}
