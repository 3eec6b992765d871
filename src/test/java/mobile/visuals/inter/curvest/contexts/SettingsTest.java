/*
 * Tests the LiveWallpaperSettings screen. It checks which preferences exist for each way in and
 * each unlock state, that a nested screen opens, and that changed values reach the static fields
 * of SettingsHandlerSW. open() reaches the screen either through the visualizer's settings button
 * (type 1) or through the main menu's Live wallpaper button followed by a directly built activity
 * (type 3). preference() reads from the fragment held in PrefsFragment.m_currentInstance.
 * UnlockTest reuses both helpers.
 */
package mobile.visuals.inter.curvest.contexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobile.visuals.inter.curvest.App;
import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.fragments.PrefsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
        App.mediaLibrary(false);
    }

    /** Type 1 from the visualizer's settings button; type 3 as the wallpaper chooser opens it. */
    static LiveWallpaperSettings open(int type) {
        MainMenuActivity menu = App.launch(true).get();
        // The button click comes first so that MainMenuActivity.type is already 3 when the
        // settings activity is built. LiveWallpaperServiceTest asserts that value after the same
        // click.
        if (type == 3) {
            App.button(menu, "Live wallpaper").performClick();
            return Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        }
        GLActivity visualizer = App.openVisualizer(menu);
        visualizer.findViewById(R.id.imgBtnSettings).performClick();
        return App.follow(visualizer, LiveWallpaperSettings.class);
    }

    /**
     * Generic so a caller can take the result as any Preference subtype. findPreference gives null
     * for a key the current fragment does not hold, which the assertNull checks rely on.
     */
    static <T extends Preference> T preference(String key) {
        return PrefsFragment.m_currentInstance.findPreference(key);
    }

    @Test
    public void screenFollowsTypeAndFullVersion() throws Exception {
        // From the visualizer (type 1) and unpaid, the screen is landscape and has both the
        // purchase entry and the radio entry.
        LiveWallpaperSettings settings = open(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
        assertNotNull(preference("purchaseApp"));
        assertNotNull(preference("radio"));

        App.reset();
        // From the wallpaper chooser (type 3), the screen is portrait and still offers the
        // purchase, but has no radio entry.
        settings = open(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
        assertNotNull(preference("purchaseApp"));
        assertNull(preference("radio"));

        // The static flags are set before each new activity is built, because the preferences
        // reflect them at setup. An ad unlock (adMC) drops the purchase entry and shows the full
        // list, where speed is found.
        MainMenuActivity.adMC = true;
        Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        assertNull(preference("purchaseApp"));
        assertNotNull(preference("speed"));

        // Paid, type 1 and no ad unlock: no purchase entry, and the radio entry is back.
        MainMenuActivity.type = 1;
        MainMenuActivity.adMC = false;
        MainMenuActivity.paid = true;
        Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        assertNull(preference("purchaseApp"));
        assertNotNull(preference("radio"));
    }

    @Test
    public void nestedScreenOpens() {
        // Stores the paid state before open(1), so the screen is built paid and holds the colours
        // entry.
        App.storePaid();
        LiveWallpaperSettings settings = open(1);
        preference("colours").performClick();
        App.idle(50);
        // Clicking colours must show a fragment tagged "colours" whose preference root argument is
        // that key and which holds texture.
        Fragment shown = settings.getSupportFragmentManager().findFragmentByTag("colours");
        assertEquals("colours", shown.getArguments().getString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT));
        assertNotNull(((PrefsFragment) shown).findPreference("texture"));
    }

    @Test
    public void aScreenBuildsItsOwnResourceWhenAnotherWasMadeSince() {
        LiveWallpaperSettings settings = open(1);
        PrefsFragment full = PrefsFragment.newInstance("Settings -> Space Warper", R.xml.settings);
        // Another PrefsFragment is made after full but before full is attached. full must still
        // inflate R.xml.settings and hold speed.
        PrefsFragment.newInstance(R.xml.radio_paid);
        settings.getSupportFragmentManager().beginTransaction().add(full, "full").commitNow();
        assertNotNull(full.findPreference("speed"));
    }

    @Test
    public void eachChangeReachesSettingsHandler() {
        App.storePaid();
        open(1);
        // Keys map to fields under different names: speed feeds loopDelay, texture feeds
        // colorModeR, and channel 0 feeds radioLink.
        String[][] changes = {{"speed", "16"}, {"texture", "2"}, {"iIncr", "3"}, {"toLoop", "720"},
                {"toSmallLool", "15"}, {"linewidth", "5"}, {"musiccolor", "94"}, {"channel", "0"}};
        for (String[] change : changes)
            ((ListPreference) preference(change[0])).setValue(change[1]);
        ((SwitchPreference) preference("radioOn")).setChecked(false);
        // One 50 ms idle after all the changes, before any field is read.
        App.idle(50);

        assertEquals(16f, SettingsHandlerSW.loopDelay, 0f);
        assertEquals(2, SettingsHandlerSW.colorModeR);
        assertEquals(3, SettingsHandlerSW.iIncr);
        assertEquals(720, SettingsHandlerSW.toLoop);
        assertEquals(15, SettingsHandlerSW.toSmallLool);
        assertEquals(94, SettingsHandlerSW.musiccolor);
        assertEquals("http://203.0.113.10:8147/astra", SettingsHandlerSW.radioLink);
        assertFalse(SettingsHandlerSW.radioOn);
    }
}
