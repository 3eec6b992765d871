/*
 * Tests how the full version is unlocked from the settings screen: a purchase request, a rewarded
 * ad, and a purchase reported to the settings activity. InappHandler answers every purchase
 * request with an empty list, so a request leaves MainMenuActivity.paid false. The ad and purchase
 * cases therefore call onRewarded and onPurchasesUpdated on LiveWallpaperSettings directly.
 * Screens are opened through SettingsTest's helpers.
 */
package mobile.visuals.inter.curvest.contexts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.Purchase;
import com.biswagames.libiap.billing.InappHandler;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import mobile.visuals.inter.curvest.App;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
        App.mediaLibrary(false);
    }

    @Test
    public void purchaseAppAsksBillingWhichAnswersUnpaid() {
        LiveWallpaperSettings settings = SettingsTest.open(1);
        SettingsTest.preference("purchaseApp").performClick();
        App.idle(50);
        assertFalse(MainMenuActivity.paid);
        // The empty purchase list starts no activity and leaves the purchase entry in place.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNotNull(SettingsTest.preference("purchaseApp"));
    }

    @Test
    public void watchAdWithoutLoadedAdSaysSo() {
        SettingsTest.open(3);
        SettingsTest.preference("watchAd").performClick();
        // With no ad loaded, the click only shows this toast and adMC stays false.
        assertEquals("Couldn't load ads, check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(MainMenuActivity.adMC);
    }

    @Test
    public void rewardBringsTheFullScreenBack() {
        LiveWallpaperSettings settings = SettingsTest.open(3);
        // The reward's type and amount are fixed values, since any RewardItem sets adMC.
        settings.onRewarded(new RewardItem() {
            public String getType() {
                return "unlock";
            }

            public int getAmount() {
                return 1;
            }
        });
        App.idle(100);
        assertTrue(MainMenuActivity.adMC);
        assertNull(SettingsTest.preference("purchaseApp"));
        assertNotNull(SettingsTest.preference("speed"));
    }

    @Test
    public void purchasedFullVersionIsStoredAndReopensTheMenu() {
        LiveWallpaperSettings settings = SettingsTest.open(1);
        // InappHandler.SKU in the PURCHASED state is what the activity counts as the full version.
        settings.onPurchasesUpdated(Collections.singletonList(new Purchase(InappHandler.SKU, Purchase.PurchaseState.PURCHASED)));

        MainMenuActivity.paid = false; // as after a restart: the stored purchase must count
        // The purchase must have started MainMenuActivity again, and that menu must read the
        // stored purchase.
        MainMenuActivity reopened = App.follow(settings, MainMenuActivity.class);
        assertTrue(MainMenuActivity.paid);
        // App.texts gathers the text under the decor view. indexOf < 0 means "Buy the full
        // version" appears nowhere.
        assertTrue(App.texts(reopened.getWindow().getDecorView()).indexOf("Buy the full version") < 0);

        // The paid state must also reach a settings screen opened through the visualizer, which
        // then has no purchase entry.
        GLActivity visualizer = App.openVisualizer(reopened);
        visualizer.findViewById(mobile.visuals.inter.curvest.R.id.imgBtnSettings).performClick();
        App.follow(visualizer, LiveWallpaperSettings.class);
        assertNull(SettingsTest.preference("purchaseApp"));
    }
}
