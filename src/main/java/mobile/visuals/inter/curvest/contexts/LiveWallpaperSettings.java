/*
 * Hosts the wallpaper's preference screens and locks part of them until the user buys the app or
 * watches a rewarded video. onCreate picks the locked or full preference XML from the static paid
 * and adMC flags in MainMenuActivity, and the screen orientation from its type. Once PrefsFragment
 * has built its screen, postPreferenceCreation wires up the purchase and watch-ad entries. A
 * reward sets adMC and recreates the activity so the full XML loads, while a purchase saves
 * PREFERENCE_PAID and returns to the main menu. onResume and onPause resume and pause the radio
 * stream unless the user paused it or left with Back.
 */
package mobile.visuals.inter.curvest.contexts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.android.billingclient.api.Purchase;
import com.biswagames.libiap.billing.InappHandler;
import com.biswagames.libiap.billing.PurchaseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.audio.ExoPlayerHandler;
import mobile.visuals.inter.curvest.audio.MusicHandlerRadio;
import mobile.visuals.inter.curvest.fragments.PrefsFragment;

/**
 * Acts as its own listener for preference changes, nested screen navigation, fragment creation,
 * rewarded video events and billing results, so all of them work on the same static state in
 * MainMenuActivity.
 */
public class LiveWallpaperSettings extends AppCompatActivity
        implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback, PrefsFragment.OnPreferenceCreated, RewardedVideoAdListener, PurchaseListener {

    /**
     * Applies changed preference values; it is built before any fragment is committed, so it
     * exists by the time preferences can change.
     */
    private SettingsHandlerSW settingshandler;

    /**
     * Runtime id of the container built in onCreate; every fragment replacement, nested screens
     * included, targets it.
     */
    private int m_fragmentID;

    /**
     * Only created when the app is not paid and stays null otherwise, which is why each use checks
     * for null.
     */
    private InappHandler inappHandler;
    /**
     * Set by onBackPressed so that onPause skips pausing the music when leaving with Back;
     * onResume clears it again.
     */
    private boolean backChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Type 3 forces portrait; any other value forces landscape.
        if (MainMenuActivity.type == 3)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        MainMenuActivity.startOtherActivities = false;

        // Registers this activity on the shared rewarded ad; onDestroy removes it again.
        if (MainMenuActivity.mAd != null) {
            MainMenuActivity.mAd.setRewardedVideoAdListener(this);
        }

        settingshandler = new SettingsHandlerSW(this, this, false);
        settingshandler.valuesOnCreate();

        if (!MainMenuActivity.paid) {
            inappHandler = new InappHandler(this);
            inappHandler.SetPurchaseListener(this);
        }

        LinearLayout fragmentContainer = new LinearLayout(this);
        fragmentContainer.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // There is no layout XML here, so generateViewId supplies an id that won't clash with
        // resource ids.
        m_fragmentID = View.generateViewId();
        fragmentContainer.setId(m_fragmentID);
        setContentView(fragmentContainer);

        // Unpaid users who haven't earned the reward get the grey XML variant, and paid or
        // rewarded users get the full one; type 3 selects the lw set, any other type the plain
        // set.
        if (MainMenuActivity.type == 3) {
            if (!MainMenuActivity.paid && !MainMenuActivity.adMC)
                getSupportFragmentManager().beginTransaction()
                        .replace(m_fragmentID,
                                PrefsFragment.newInstance("Settings -> Space Warper", R.xml.settingslwgrey))
                        .commit();

            else
                getSupportFragmentManager().beginTransaction()
                        .replace(m_fragmentID, PrefsFragment.newInstance("Settings -> Space Warper", R.xml.settingslw))
                        .commit();
        } else {
            if (!MainMenuActivity.paid && !MainMenuActivity.adMC)
                getSupportFragmentManager().beginTransaction()
                        .replace(m_fragmentID,
                                PrefsFragment.newInstance("Settings -> Space Warper", R.xml.settingsgrey)).commit();

            else
                getSupportFragmentManager().beginTransaction()
                        .replace(m_fragmentID, PrefsFragment.newInstance("Settings -> Space Warper", R.xml.settings))
                        .commit();
        }

        setTitle("Settings -> Space Warper");
    }


    /**
     * Opens a nested screen as a new PrefsFragment rooted at that screen's key, added to the back
     * stack so Back returns to the parent screen; returning true tells the library the navigation
     * was handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat prefFragment,
                                            PreferenceScreen preferenceScreen) {
        Log.i("LISTENER", "Preference Start screen");
        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(m_fragmentID, fragment, preferenceScreen.getKey()).addToBackStack(null).commit();

        return true;
    }

    /**
     * Called after a PrefsFragment has built its preferences; reads that fragment through its
     * static current instance and returns early if it or its manager is not there yet.
     */
    @Override
    public void postPreferenceCreation() {
        if (PrefsFragment.m_currentInstance == null)
            return;
        if (PrefsFragment.m_currentInstance.getPreferenceManager() == null)
            return;
        if (!MainMenuActivity.paid) {
            // Only some XML variants contain purchaseApp, so a missing entry is skipped.
            Preference blockCat = PrefsFragment.m_currentInstance.getPreferenceManager().findPreference("purchaseApp");
            if (blockCat != null) {
                // Checks paid again at click time because the flag can change after the listener
                // is attached.
                blockCat.setOnPreferenceClickListener(preference -> {
                    if (!MainMenuActivity.paid) {
                        if (inappHandler != null)
                            inappHandler.purchaseRequest(this);
                    }
                    return true;
                });
            }
        }


        if (!MainMenuActivity.paid || !MainMenuActivity.adMC) {
            Preference blockCat2 = PrefsFragment.m_currentInstance.getPreferenceManager().findPreference("watchAd");
            if (blockCat2 != null) {
                blockCat2.setOnPreferenceClickListener(preference -> {
                    if (MainMenuActivity.mAd != null) {
                        // If no ad is ready, a new load is requested and a toast reports it; the
                        // user has to tap again once loading has finished.
                        if (MainMenuActivity.mAd.isLoaded()) {
                            MainMenuActivity.mAd.show();
                        } else {
                            MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
                            showToast();
                        }
                    }
                    return true;
                });
            }
        }
    }

    private void showToast() {
        Toast toast = Toast.makeText(this, "Couldn't load ads, check your internet connection.", Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Passes the whole preference set to the settings handler rather than just the changed key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        settingshandler.onChangeSW(prefs);

    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
        // Starts loading the next ad while this one plays, so one can be ready for the next tap.
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());

    }

    @Override
    public void onRewardedVideoAdClosed() {
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    /**
     * The unlock lasts only while adMC stays set, since this code keeps it in the static field and
     * doesn't save it; recreate reruns onCreate so the full XML replaces the grey one.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        MainMenuActivity.adMC = true;

        this.recreate();

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        MainMenuActivity.mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the billing handler only when one was created.
        if (!MainMenuActivity.paid) {
            if (inappHandler != null)
                inappHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases billing and detaches this activity from the shared listeners so the static ad
     * object stops calling back into it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inappHandler != null)
            inappHandler.cleanUp();
        if (inappHandler != null)
            inappHandler.SetPurchaseListener(null);
        if (MainMenuActivity.mAd != null)
            MainMenuActivity.mAd.setRewardedVideoAdListener(null);
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    /**
     * Ignores updates once paid; each purchase in the list marks the app as paid in the
     * PREFERENCES file and the static flag, then opens the main menu, and an empty list changes
     * nothing.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> paramsList) {
        if (MainMenuActivity.paid)
            return;

        for (Purchase purchase : paramsList) {
            SharedPreferences settings = getSharedPreferences(SettingsHandlerSW.PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("PREFERENCE_PAID", true);
            editor.apply();
            MainMenuActivity.paid = true;
            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Has the same effect as a purchase but needs no billing result.
     */
    @Override
    public void simulatePurchase() {
        if (MainMenuActivity.paid)
            return;
        SharedPreferences settings = getSharedPreferences(SettingsHandlerSW.PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("PREFERENCE_PAID", true);
        editor.apply();
        MainMenuActivity.paid = true;
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only when a radio handler exists, the user didn't press pause in GLActivity and
        // the stream is PAUSED; if the player throws IllegalStateException, the state becomes
        // ERROR instead of the activity crashing.
        if (MainMenuActivity.musicHandlerRadio != null) {
            if (!GLActivity.pressedPause) {
                // When the stream isn't PAUSED, the else branch only clears
                // MyService.activityChanging, the flag that onBackPressed sets.
                if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED) {
                    if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
                        try {
                            MyService.instance.ResumeExoplayer();
                            MusicHandlerRadio.state = MusicHandlerRadio.STARTED;
                            // The button switches to the pause icon only while a file is playing.
                            if (MainMenuActivity.musicHandlerRadio.filePlaying) {
                                if (GLActivity.imgBtnPlay != null)
                                    GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_pause);
                            }
                        }
                        catch (IllegalStateException e)
                        {
                            MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                        }

                    }
                } else MyService.activityChanging = false;
            }
        }

        backChosen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving with Back keeps the music running; any other pause, such as going to the home
        // screen, pauses a started stream and shows the play icon.
        if (!backChosen) {
            if (MainMenuActivity.musicHandlerRadio != null) {
                if (!GLActivity.pressedPause) {
                    if (MusicHandlerRadio.state == MusicHandlerRadio.STARTED) {
                        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
                            try {
                                MyService.instance.PauseExoplayer();
                                MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
                                if (GLActivity.imgBtnPlay != null)
                                    GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_play);
                            }
                            catch (IllegalStateException e)
                            {
                                MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks an activity switch for MyService and sets backChosen before finish, so the onPause
        // that follows leaves the music playing.
        MyService.activityChanging = true;
        backChosen = true;
        finish();
    }
}
