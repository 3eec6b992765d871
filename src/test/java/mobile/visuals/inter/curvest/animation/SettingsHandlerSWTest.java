/*
 * Checks how SettingsHandlerSW turns stored preferences into its static settings: valuesOnCreate
 * falls back to defaults for missing or sentinel values, chooseChannel maps channels 0 to 49 to
 * stations and ignores others, and valuesOnChange picks channel 18 when none is stored.
 */
package mobile.visuals.inter.curvest.animation;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobile.visuals.inter.curvest.App;

@RunWith(RobolectricTestRunner.class)
public class SettingsHandlerSWTest {

    private SharedPreferences prefs;
    private SettingsHandlerSW handler;

    @Before
    public void setUp() throws Exception {
        App.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Cleared after App.reset, which stores channel "99"; without this, valuesOnChange would
        // find a channel.
        prefs.edit().clear().commit();
        handler = new SettingsHandlerSW((p, key) -> { }, RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void missingOrSentinelValuesFallBackToDefaults() {
        // The stored 100, 99 and 100 all end up as defaults (360, 10, 10), while 15 is kept as
        // stored.
        prefs.edit().putString("toLoop", "100").putString("speed", "99").putString("linewidth", "100")
                .putString("toSmallLool", "15").commit();
        handler.valuesOnCreate();
        assertEquals(1, SettingsHandlerSW.musiccolor);
        assertEquals(0, SettingsHandlerSW.colorModeR);
        assertEquals(4f, SettingsHandlerSW.loopDelay, 0f);
        assertEquals(360, SettingsHandlerSW.toLoop);
        assertEquals(10, SettingsHandlerSW.iIncr);
        assertEquals(10, SettingsHandlerSW.linewidth);
        assertEquals(15, SettingsHandlerSW.toSmallLool);
    }

    @Test
    public void channelMapsToItsStationAndUnknownChannelsKeepTheLink() {
        // Checks both ends of the valid range; 50 and -1 must leave the link that channel 49 set.
        SettingsHandlerSW.chooseChannel(0);
        assertEquals("http://203.0.113.10:8147/astra", SettingsHandlerSW.radioLink);
        SettingsHandlerSW.chooseChannel(49);
        assertEquals("http://203.0.113.30:8009/", SettingsHandlerSW.radioLink);
        SettingsHandlerSW.chooseChannel(50);
        SettingsHandlerSW.chooseChannel(-1);
        assertEquals("http://203.0.113.30:8009/", SettingsHandlerSW.radioLink);
    }

    @Test
    public void noStoredChannelResolvesToChannel18() {
        // With nothing stored, the handler sets the link for channel 18 and also writes that
        // number back under "channelint".
        handler.valuesOnChange(prefs);
        assertEquals("http://203.0.113.10:8193/stream", SettingsHandlerSW.radioLink);
        assertEquals(18, prefs.getInt("channelint", -1));
    }
}
