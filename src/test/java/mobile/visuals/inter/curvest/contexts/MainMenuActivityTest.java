/*
 * With an empty media library, launching the main menu must allow music in SettingsHandlerSW and
 * create MyService.instance. Opening the visualizer from that menu must then set
 * MainMenuActivity.type to 1, the value SettingsTest uses for its visualizer path.
 */
package mobile.visuals.inter.curvest.contexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobile.visuals.inter.curvest.App;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
        App.mediaLibrary(false);
    }

    @Test
    public void launcherOpensMenuWhoseVisualizerButtonStartsGLActivity() {
        MainMenuActivity menu = App.launch(true).get();
        assertTrue(SettingsHandlerSW.musicAllowed);
        assertNotNull(MyService.instance);

        App.openVisualizer(menu);
        assertEquals(1, MainMenuActivity.type);
    }
}
