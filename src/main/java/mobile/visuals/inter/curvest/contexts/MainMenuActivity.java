/*
 * Builds the launch screen in code and fills the static fields that the visualizer, the service
 * and the other screens read. onCreate runs in a fixed order: it reads the stored purchase flag,
 * creates the shared music handler, then starts the media service whose onCreate uses that
 * handler. After that it checks permissions, loads a rewarded ad, creates the billing handler only
 * when unpaid, and adds the buttons. The permission callback and onDestroy keep the music flag and
 * the billing handler consistent after a late permission answer or on close.
 */
package mobile.visuals.inter.curvest.contexts;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.biswagames.libiap.billing.InappHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.audio.MusicHandlerRadio;
import mobile.visuals.inter.curvest.fragments.AppRaterTime;
import mobile.visuals.inter.curvest.utilities.PermissionHandler;
import mobile.visuals.inter.curvest.wallpaper.LiveWallpaperService;

/**
 * The start: holds the app-wide state the other screens share, starts the media service and
 * opens the visualizer (type 1), the live wallpaper (type 3) or the purchase.
 */
public class MainMenuActivity extends InAppActivity {

    /**
     * Read fresh from preferences on every onCreate, so any value it held before is overwritten
     * when the menu is created.
     */
    public static boolean paid = false;
    /** Set by a watched rewarded ad; unlocks the full settings until the app closes. */
    public static boolean adMC = false;
    /** 1: visualizer, 3: live wallpaper. */
    public static int type = 1;
    /**
     * Points at the most recently created menu; it is reassigned on each onCreate and never
     * cleared here.
     */
    public static IBaseActivity g_BaseActivity;
    public static MusicHandlerRadio musicHandlerRadio;
    public static RewardedVideoAd mAd;
    public static boolean startOtherActivities = false;
    public static boolean visualStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        g_BaseActivity = this;
        // A missing key counts as unpaid; the result decides whether the billing handler and the
        // buy button exist.
        paid = getSharedPreferences(SettingsHandlerSW.PREFERENCES, MODE_PRIVATE).getBoolean("PREFERENCE_PAID", false);

        // The handler is static and outlives this activity, so a recreated menu reuses it and only
        // the first creation builds it.
        if (musicHandlerRadio == null)
            musicHandlerRadio = MusicHandlerRadio.getMusicHandlerRadio(this);
        // Must come after the handler is set, because the service's onCreate calls
        // initializeFromMain on it.
        startService(new Intent(this, MyService.class));

        // Only turns music on when permission is already held; a refusal here leaves the flag
        // unchanged, and onRequestPermissionsResult settles it after the user answers.
        if (new PermissionHandler(this).checkPermissions())
            SettingsHandlerSW.musicAllowed = true;

        new AppRaterTime(this).app_launched();

        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());

        // Paid users get no billing handler, so it stays null; onDestroy checks for that.
        if (!paid) {
            inappHandler = new InappHandler(this);
            inappHandler.SetPurchaseListener(this);
        }

        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button visualizer = new Button(this);
        visualizer.setText("Visualizer");
        // The type is set before the start, so GLActivity sees visualizer mode.
        visualizer.setOnClickListener(view -> {
            type = 1;
            startOtherActivities = true;
            startActivity(new Intent(this, GLActivity.class));
        });
        menu.addView(visualizer);

        Button wallpaper = new Button(this);
        wallpaper.setText("Live wallpaper");
        wallpaper.setOnClickListener(view -> {
            // Marks wallpaper mode, then opens the system's live wallpaper preview with this app's
            // service already selected.
            type = 3;
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
            startActivity(intent);
        });
        menu.addView(wallpaper);

        // Uses the same condition as the billing handler, so the buy button's click always finds a
        // handler.
        if (!paid) {
            Button buy = new Button(this);
            buy.setText("Buy the full version");
            buy.setOnClickListener(view -> inappHandler.purchaseRequest(this));
            menu.addView(buy);
        }

        setContentView(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHandler.MY_REQUEST_CODE) {
            // An empty result, as from a cancelled request, starts false and stays false;
            // otherwise every entry must be granted, e.g. [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults)
                granted &= result == PackageManager.PERMISSION_GRANTED;
            SettingsHandlerSW.musicAllowed = granted;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the app was already bought, because no handler was created.
        if (inappHandler != null)
            inappHandler.cleanUp();
    }
}
