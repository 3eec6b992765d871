/*
 * Shows the radio settings screen and keeps its on/off switch in step with the shared radio
 * handler. onCreate hosts a PrefsFragment in a container with a generated id. Once that fragment
 * has inflated its preferences, it calls postPreferenceCreation, which sets the switch and channel
 * list from the handler's startRadio flag and installs the switch listener. onPause and onResume
 * pause and resume the shared player, except when the activity is left with Back.
 */
package mobile.visuals.inter.curvest.contexts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import mobile.visuals.inter.curvest.R;
import mobile.visuals.inter.curvest.animation.SettingsHandlerSW;
import mobile.visuals.inter.curvest.audio.ExoPlayerHandler;
import mobile.visuals.inter.curvest.audio.MusicHandlerRadio;
import mobile.visuals.inter.curvest.fragments.PrefsFragment;

public class RadioActivity extends AppCompatActivity implements IBaseActivity, PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PrefsFragment.OnPreferenceCreated, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Generated id of the container; every fragment transaction here targets it, so nested screens
     * replace the root screen in place.
     */
    private int m_fragmentID;
    /**
     * Set by onBackPressed just before leaving so that onPause keeps the player running; onResume
     * clears it again.
     */
    private boolean backChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainMenuActivity.g_BaseActivity = this;
        SettingsHandlerSW.currentActivity = 3;

        LinearLayout main;

        main = new LinearLayout(this);
        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(mainParams);
        m_fragmentID = View.generateViewId();

        main.setId(m_fragmentID);

        setContentView(main);

        // newInstance also stores the fragment in PrefsFragment.m_currentInstance, which
        // postPreferenceCreation reads its preferences from.
        getSupportFragmentManager().beginTransaction().replace(m_fragmentID, PrefsFragment.newInstance(R.xml.radio_paid)).commit();

    }

    /**
     * Opens a nested PreferenceScreen as a new fragment rooted at its key. It is built without
     * newInstance, so it takes its resource from PrefsFragment's static fallback and
     * m_currentInstance keeps pointing at the root fragment. Returning true marks the navigation
     * as handled, and the back stack entry lets Back return to the outer screen.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        Log.i("LISTENER", "Preference Start screen");
        PrefsFragment toChange = new PrefsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        toChange.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(m_fragmentID, toChange, pref.getKey()).addToBackStack(null).commit();
        return true;
    }

    /**
     * PrefsFragment calls this after every inflation, so it runs for the root screen and again for
     * each nested one. Either preference may be absent from the inflated tree, hence the null
     * checks.
     */
    @Override
    public void postPreferenceCreation() {

        if (PrefsFragment.m_currentInstance == null)
            return;

        SwitchPreference switchPref = PrefsFragment.m_currentInstance.findPreference("switch_preference_1");
        ListPreference listPref = PrefsFragment.m_currentInstance.findPreference("channel");

        getSharedPreferences(SettingsHandlerSW.PREFERENCES, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        // Without a radio handler, the switch and list keep the state their XML gives them.
        if (MainMenuActivity.musicHandlerRadio != null) {
            if (MainMenuActivity.musicHandlerRadio.startRadio) {
                Log.i("CHECK", "StartRadio YES");
                if (switchPref != null) {
                    switchPref.setTitle("Turn off radio");
                    switchPref.setChecked(true);
                }
                if (listPref != null)
                    listPref.setEnabled(true);
            } else {
                Log.i("CHECK", "StartRadio NO");
                if (switchPref != null) {
                    switchPref.setTitle("Turn on radio");
                    switchPref.setChecked(false);
                }
                if (listPref != null)
                    listPref.setEnabled(false);
            }

        }

        // isChecked still holds the value from before the tap, so unchecked means the user is
        // turning the radio on. Returning false stops the framework from applying newValue; the
        // state is set by hand, and only when a radio handler exists.
        if (switchPref != null) {
            switchPref.setOnPreferenceChangeListener((switchPreference, newValue) -> {

                if (switchPreference != null) {

                    SwitchPreference radioSwitch = (SwitchPreference) switchPreference;
                    if (!radioSwitch.isChecked()) {

                        Log.i("CHECK", "OnOffRandom YES");

                        if (MainMenuActivity.musicHandlerRadio != null) {
                            MainMenuActivity.musicHandlerRadio.startRadio = true;
                            MainMenuActivity.musicHandlerRadio.changeChannel();

                            switchPreference.setTitle("Turn off radio");
                            radioSwitch.setChecked(true);

                            if (listPref != null)
                                listPref.setEnabled(true);
                        }
                    } else {
                        Log.i("CHECK", "OnOffRandom NO");
                        if (MainMenuActivity.musicHandlerRadio != null) {
                            MainMenuActivity.musicHandlerRadio.startRadio = false;
                            // Clears the shown song info; the player is released only while no
                            // file is playing through the handler.
                            MyService.instance.UpdateSongInfo("", "");
                            if (!MainMenuActivity.musicHandlerRadio.filePlaying)
                                MainMenuActivity.musicHandlerRadio.releasePlayer();

                            switchPreference.setTitle("Turn on radio");
                            radioSwitch.setChecked(false);

                            if (GLActivity.imgBtnPlay != null)
                                GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_play);

                            if (listPref != null)
                                listPref.setEnabled(false);
                        }
                    }
                }

                return false;
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSharedPreferences(SettingsHandlerSW.PREFERENCES, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only when the player exists, the user did not press pause and the state is
        // PAUSED. The else belongs to the state check, so activityChanging is cleared whenever the
        // state is anything other than PAUSED.
        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null) {
            if (!GLActivity.pressedPause)
                if (MusicHandlerRadio.state == MusicHandlerRadio.PAUSED)
                    try {
                        MyService.instance.ResumeExoplayer();
                        MusicHandlerRadio.state = MusicHandlerRadio.STARTED;
                        if (MainMenuActivity.musicHandlerRadio.filePlaying)
                            if (GLActivity.imgBtnPlay != null)
                                GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_pause);
                    } catch (IllegalStateException e) {
                        // With the state at ERROR, neither onPause nor onResume touches the player
                        // again, since they act only on STARTED or PAUSED.
                        MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                    }
                else
                    MyService.activityChanging = false;
        }
        backChosen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses a STARTED player only when the activity is not being left with Back.
        if (!backChosen && ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() != null && !GLActivity.pressedPause) {
            if (MusicHandlerRadio.state == MusicHandlerRadio.STARTED)
                try {
                    MyService.instance.PauseExoplayer();
                    MusicHandlerRadio.state = MusicHandlerRadio.PAUSED;
                    if (GLActivity.imgBtnPlay != null)
                        GLActivity.imgBtnPlay.setImageResource(R.drawable.btn_play);
                } catch (IllegalStateException e) {
                    MusicHandlerRadio.state = MusicHandlerRadio.ERROR;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // This must come before super.onBackPressed, which finishes the activity and so triggers
        // onPause.
        backChosen = true;
        Log.i("Back Check", "Here back...");
        MyService.activityChanging = true;
        super.onBackPressed();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
