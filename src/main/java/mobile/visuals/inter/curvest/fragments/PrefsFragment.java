package mobile.visuals.inter.curvest.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Objects;

public class PrefsFragment extends PreferenceFragmentCompat {

    /**
     * Static, so the resource passed to the latest newInstance call applies to every instance,
     * including ones the framework creates after a restore.
     */
    private static int m_xmlToSet;
    /**
     * Points at the fragment made by the latest newInstance call, not at fragments created
     * directly.
     */
    public static PrefsFragment m_currentInstance;

    private static final String PAGE_ID = "Settings";

    public static PrefsFragment newInstance(String pageID, int xmlToSet) {

        m_xmlToSet = xmlToSet;
        PrefsFragment f = new PrefsFragment();
        Bundle b = new Bundle();
        b.putString(PAGE_ID, pageID);
        f.setArguments(b);
        m_currentInstance = f;
        return f;
    }

    public static PrefsFragment newInstance(int xmlToSet) {

        m_xmlToSet = xmlToSet;
        PrefsFragment f = new PrefsFragment();
        m_currentInstance = f;
        return f;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        try {
            // If loading with the root key throws, the whole resource is loaded without a root; a
            // missing resource is only logged.
            setPreferencesFromResource(m_xmlToSet, rootKey);
        } catch (Exception e) {

            try {
                addPreferencesFromResource(m_xmlToSet);
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            }
        }

        // The host activity must implement OnPreferenceCreated, or the cast throws.
        OnPreferenceCreated mI = (OnPreferenceCreated) Objects.requireNonNull(getActivity());
        mI.postPreferenceCreation();
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    public interface OnPreferenceCreated {
        void postPreferenceCreation();
    }
}
