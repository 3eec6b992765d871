/*
 * Loads the animation and radio settings from the default shared preferences into public static
 * fields that other classes read, and starts, stops or retunes the radio when those settings
 * change. Every setting is stored as a string and parsed to an int, with a sentinel default such
 * as "100" when it is absent. After each field is stored, setDefaultValues swaps any sentinel for
 * the built-in default. valuesOnCreate runs once to register the listener and take the first
 * reading, and valuesOnChange reruns the same reads and also reacts to the radio toggle.
 * chooseChannel turns the channel index into the stream address kept in radioLink.
 */
package mobile.visuals.inter.curvest.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import mobile.visuals.inter.curvest.audio.MusicHandlerRadio;
import mobile.visuals.inter.curvest.contexts.MainMenuActivity;

public class SettingsHandlerSW {
    public static final String PREFERENCES = "mobile.visuals.inter.curves";
    public static final String PREFERENCE_ALLOW = "PREFERENCE_ALLOW";
    public static final String PREFERENCE_channel = "channel";
    public static final int alpham = 80;
    public static int colorModeR = 0;
    public static int currentActivity = 0;
    public static float loopDelay = 4;
    /**
     * Read by VisualizerView as the pause in milliseconds between frames while the view is
     * visible.
     */
    public static float loopDelayVis = 24;
    public static int musiccolor = 1;
    public static boolean radioOn = true;
    public static boolean musicAllowed = false;
    /**
     * Matches case 18 of chooseChannel, which is also the default channel index.
     */
    public static String radioLink = "http://203.0.113.10:8193/stream";
    public static int scaleDivisor = 8;
    public static int iIncr = 10;
    public static int toLoop = 360;
    public static int toSmallLool = 10;
    static int linewidth = 10;
    private static int alpha = 100;
    /**
     * Index into chooseChannel; 100 is the "not set" sentinel and is replaced by 18.
     */
    private static int channel = 18;
    private static final String PREFERENCE_toLoop = "toLoop";
    private static final String PREFERENCE_alpha = "alpha";
    private static final String PREFERENCE_channelint = "channelint";
    private static final String PREFERENCE_TOSMALLLOOP = "toSmallLool";
    private static final String PREFERENCE_SPEED = "speed";
    private static final String PREFERENCE_TEXTURE = "texture";
    private static final String PREFERENCE_linewidth = "linewidth";
    private static final String PREFERENCE_iIncr = "iIncr";
    private static final String PREFERENCE_musiccolor = "musiccolor";
    private static final String PREFERENCE_radioOn = "radioOn";
    private final SharedPreferences.OnSharedPreferenceChangeListener listener;
    private final Context context;
    /**
     * oldradioOn holds the radioOn value seen by the previous valuesOnChange so a toggle can be
     * detected; startMusic, fixed at construction, decides whether a channel change reaches the
     * player.
     */
    private boolean oldradioOn = true, startMusic;

    public SettingsHandlerSW(SharedPreferences.OnSharedPreferenceChangeListener listener, Context context, boolean startMusic) {
        this.listener = listener;
        this.context = context;
        this.startMusic = startMusic;
    }

    /**
     * Each check compares a field with the sentinel passed as the getString default for an absent
     * preference ("100", "99" for speed, "1000" for alpha) and puts back the built-in value. For
     * example, a missing speed yields "99", loopDelay becomes 99, then 4. A stored value that
     * equals the sentinel is replaced the same way. Each setter calls this, so every field is
     * checked again on each call, and a second pass changes nothing.
     */
    private void setDefaultValues() {
        if (musiccolor == 100)
            musiccolor = 1;
        if (channel == 100)
            channel = 18;
        if (colorModeR == 100)
            colorModeR = 0;
        if (loopDelay == 99)
            loopDelay = 4;
        if (toLoop == 100)
            toLoop = 360;
        if (iIncr == 100)
            iIncr = 10;
        if (toSmallLool == 100)
            toSmallLool = 10;
        // Both branches assign 8, so scaleDivisor is 8 whatever toSmallLool holds.
        if (toSmallLool < 8)
            scaleDivisor = 8;
        else
            scaleDivisor = 8;
        if (alpha == 1000)
            alpha = 100;
        if (linewidth == 100)
            linewidth = 10;
    }

    /**
     * Registers the listener before reading so later edits are reported. It sets radioOn without
     * starting or stopping the player, and leaves oldradioOn at its initial true until the first
     * valuesOnChange.
     */
    public void valuesOnCreate() {
        //radioOn
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(listener);
        radioOn = prefs.getBoolean(PREFERENCE_radioOn, true);
        // parseInt throws NumberFormatException if the stored string is not an integer; the same
        // holds for every read in onChangeSW.
        setchannel(Integer.parseInt(prefs.getString(PREFERENCE_channel, "100")));
        onChangeSW(prefs);
    }

    public void valuesOnChange(SharedPreferences prefs) {
        radioOn = prefs.getBoolean(PREFERENCE_radioOn, true);
        // The player is released only on a true-to-false change and only if its state is STARTED.
        // A false-to-true change starts the stream, provided the handler exists. If radioOn has
        // not changed, neither branch runs.
        if (oldradioOn != radioOn && !radioOn) {
            if (MusicHandlerRadio.state == MusicHandlerRadio.STARTED) {
                MainMenuActivity.musicHandlerRadio.releasePlayer();
            }
        } else if (oldradioOn != radioOn && MainMenuActivity.musicHandlerRadio != null) {
                MainMenuActivity.musicHandlerRadio.startRadioLinkPlayer();
        }

        // Must follow the toggle check so that the next call compares against this value.
        oldradioOn = radioOn;

        setchannel(Integer.parseInt(prefs.getString(PREFERENCE_channel, "100")));
        onChangeSW(prefs);

        // Writes the channel after setchannel has resolved the sentinel, so an absent channel is
        // stored as 18, not 100; apply() saves asynchronously.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREFERENCE_channelint, channel);
        edit.apply();

    }

    /**
     * Reads every string setting first, then assigns them in a fixed order. setiIncr calls
     * SpaceWarper2.setParams1 and setParams2 after line width, alpha, toSmallLool and toLoop are
     * stored, but before the texture, speed and music colour values are.
     */
    public void onChangeSW(SharedPreferences prefs) {
        int musiccolori = Integer.parseInt(prefs.getString(PREFERENCE_musiccolor, "100"));
        int toSmallLooli = Integer.parseInt(prefs.getString(PREFERENCE_TOSMALLLOOP, "100"));
        int toLooli = Integer.parseInt(prefs.getString(PREFERENCE_toLoop, "100"));
        int iIncri = Integer.parseInt(prefs.getString(PREFERENCE_iIncr, "100"));
        int colorMode = Integer.parseInt(prefs.getString(PREFERENCE_TEXTURE, "100"));
        int speedi = Integer.parseInt(prefs.getString(PREFERENCE_SPEED, "99"));
        setLineWidth(Integer.parseInt(prefs.getString(PREFERENCE_linewidth, "100")));
        setAlpha(Integer.parseInt(prefs.getString(PREFERENCE_alpha, "1000")));
        settoSmallLool(toSmallLooli);
        setToLoop(toLooli);
        setiIncr(iIncri);
        setColorMode(colorMode);
        setSpeed(speedi);
        setmusiccolor(musiccolori);
    }


    /**
     * Each setter below stores the raw parsed value and then runs setDefaultValues over all
     * fields.
     */
    private void setLineWidth(int linew) {
        linewidth = linew;
        setDefaultValues();
    }

    private void setAlpha(int alphai) {
        alpha = alphai;
        setDefaultValues();
    }

    private void setmusiccolor(int musiccolori) {
        musiccolor = musiccolori;
        setDefaultValues();
    }

    private void setSpeed(int speedi) {
        loopDelay = speedi;
        setDefaultValues();
    }

    private void setColorMode(int colorModei) {
        colorModeR = colorModei;
        setDefaultValues();
    }

    private void setToLoop(int toLoopi) {
        toLoop = toLoopi;
        setDefaultValues();
    }


    private void settoSmallLool(int toSmallLooli) {
        toSmallLool = toSmallLooli;

        setDefaultValues();
    }


    /**
     * The only setter that calls into SpaceWarper2, setParams1 and then setParams2, after the
     * sentinel check, so those calls see resolved values.
     */
    private void setiIncr(int iIncri) {
        iIncr = iIncri;

        setDefaultValues();
        SpaceWarper2.setParams1();
        SpaceWarper2.setParams2();
    }

    /**
     * Maps indices 0 to 49 to a stream address; any other index matches no case and leaves
     * radioLink as it was.
     */
    public static void chooseChannel(int channel) {
        switch (channel) {

            case 0:
                radioLink = "http://203.0.113.10:8147/astra";
                break;
            case 1:
                radioLink = "http://203.0.113.10:8998/stream";
                break;
            case 2:
                radioLink = "http://203.0.113.10:8643/stream";
                break;
            case 3:
                radioLink = "http://203.0.113.10:8088/stream";
                break;
            case 4:
                radioLink = "http://203.0.113.10:8066/stream";
                break;
            case 5:
                radioLink = "http://203.0.113.10:8994/stream";
                break;
            case 6:
                radioLink = "http://203.0.113.10:8621/stream";
                break;
            case 7:
                radioLink = "http://203.0.113.10:8922/stream";
                break;
            case 8:
                radioLink = "http://203.0.113.10:8673/stream";
                break;
            case 9:
                radioLink = "http://203.0.113.10:8231/stream";
                break;
            case 10:
                radioLink = "http://203.0.113.10:8990/stream";
                break;
            case 11:
                radioLink = "http://203.0.113.10:8986/stream";
                break;
            case 12:
                radioLink = "http://203.0.113.10:8982/stream";
                break;
            case 13:
                radioLink = "http://203.0.113.10:8978/stream";
                break;
            case 14:
                radioLink = "http://203.0.113.10:8430/stream";
                break;
            case 15:
                radioLink = "http://203.0.113.10:8110/stream";
                break;
            case 16:
                radioLink = "http://203.0.113.10:8243/stream";
                break;
            case 17:
                radioLink = "http://203.0.113.10:8114/stream";
                break;
            case 18:
                radioLink = "http://203.0.113.10:8193/stream";
                break;
            case 19:
                radioLink = "http://203.0.113.10:8405/stream";
                break;
            case 20:
                radioLink = "http://203.0.113.10:8950/stream";
                break;
            case 21:
                radioLink = "http://203.0.113.10:8554/stream";
                break;
            case 22:
                radioLink = "http://203.0.113.10:8161/stream";
                break;
            case 23:
                radioLink = "http://203.0.113.10:8165/stream";
                break;
            case 24:
                radioLink = "http://203.0.113.10:8173/stream";
                break;
            case 25:
                radioLink = "http://203.0.113.10:8157/stream";
                break;
            case 26:
                radioLink = "http://203.0.113.10:8248/stream";
                break;
            case 27:
                radioLink = "http://203.0.113.10:8223/stream";
                break;
            case 28:
                radioLink = "http://203.0.113.10:8143/stream";
                break;
            case 29:
                radioLink = "http://203.0.113.10:8506/stream";
                break;
            case 30:
                radioLink = "http://203.0.113.10:8049/stream";
                break;
            case 31:
                radioLink = "http://203.0.113.10:8946/stream";
                break;
            case 32:
                radioLink = "http://203.0.113.10:8942/stream";
                break;
            case 33:
                radioLink = "http://203.0.113.10:8938/stream";
                break;
            case 34:
                radioLink = "http://203.0.113.10:8871/stream";
                break;
            case 35:
                radioLink = "http://203.0.113.10:8699/stream";
                break;
            case 36:
                radioLink = "http://203.0.113.10:8084/stream";
                break;
            case 37:
                radioLink = "http://203.0.113.10:8227/stream";
                break;
            case 38:
                radioLink = "http://203.0.113.10:8177/stream";
                break;
            case 39:
                radioLink = "http://203.0.113.10:8635/stream";
                break;
            case 40:
                radioLink = "http://203.0.113.10:8704/stream";
                break;
            case 41:
                radioLink = "http://203.0.113.10:8364/stream";
                break;
            case 42:
                radioLink = "http://203.0.113.10:8298/stream";
                break;
            case 43:
                radioLink = "http://203.0.113.10:8746/stream";
                break;
            case 44:
                radioLink = "http://203.0.113.10:8123/stream";
                break;
            case 45:
                radioLink = "http://203.0.113.10:8774/stream";
                break;
            case 46:
                radioLink = "http://203.0.113.10:8413/stream";
                break;
            case 47:
                radioLink = "http://203.0.113.20:8148/";
                break;
            case 48:
                radioLink = "http://uk5.internet-radio.com:8306";
                break;
            case 49:
                radioLink = "http://203.0.113.30:8009/";
                break;
        }
    }

    private void setchannel(int channeli) {

        // Computed from the old channel, so it has to come before the assignment. It is true when
        // the index changes to a real value, or whenever the index is 18. From 5 to 7 gives true;
        // from 18 to 100 gives false; 18 to 18 gives true.
        boolean ifRadioOn = ((channel != channeli) && (channeli != 100)) || (channeli == 18);
        channel = channeli;

        // Resolving the sentinel first means an absent channel looks up 18 rather than 100, which
        // matches no case.
        setDefaultValues();
        chooseChannel(channel);

        if (ifRadioOn && startMusic) {

            // The player is retuned only if it exists and startOtherActivities is false.
            if (MainMenuActivity.musicHandlerRadio != null && !MainMenuActivity.startOtherActivities) {
                MainMenuActivity.musicHandlerRadio.changeChannel();
            }
            Bundle params = new Bundle();
            params.putString("item_id", channel + "");
            params.putString("content_type", "Channel change");

        }

    }

}
