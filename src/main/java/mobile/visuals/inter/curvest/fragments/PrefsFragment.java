/*
 * Inflates a preference XML resource, optionally from a nested root key, and then calls its host
 * activity's postPreferenceCreation. Both factory methods record the resource in the arguments and
 * in static fields that nested screens and the host read.
 */
package mobile.visuals.inter.curvest.fragments;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Objects;

public class PrefsFragment extends PreferenceFragmentCompat {

    /**
     * The resource passed to the latest newInstance call. A fragment keeps its own in its
     * arguments, which survive a restore; a nested screen, made without one, takes this.
     */
    private static int m_xmlToSet;
    /**
     * Holds the fragment made by the latest newInstance call; fragments built with the plain
     * constructor never set it.
     */
    public static PrefsFragment m_currentInstance;

    private static final String PAGE_ID = "Settings";
    private static final String XML_TO_SET = "xmlToSet";

    public static PrefsFragment newInstance(String pageID, int xmlToSet) {

        m_xmlToSet = xmlToSet;
        PrefsFragment f = new PrefsFragment();
        Bundle b = new Bundle();
        b.putString(PAGE_ID, pageID);
        b.putInt(XML_TO_SET, xmlToSet);
        f.setArguments(b);
        m_currentInstance = f;
        return f;
    }

    public static PrefsFragment newInstance(int xmlToSet) {

        m_xmlToSet = xmlToSet;
        PrefsFragment f = new PrefsFragment();
        Bundle b = new Bundle();
        b.putInt(XML_TO_SET, xmlToSet);
        f.setArguments(b);
        m_currentInstance = f;
        return f;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Writing the resolved id back pins it in the arguments, so later newInstance calls cannot
        // change what this fragment inflates after a restore.
        int xmlToSet = requireArguments().getInt(XML_TO_SET, m_xmlToSet);
        requireArguments().putInt(XML_TO_SET, xmlToSet);
        // If inflating under rootKey fails for any reason, the whole resource is added instead and
        // rootKey is ignored.
        try {
            setPreferencesFromResource(xmlToSet, rootKey);
        } catch (Exception e) {

            try {
                addPreferencesFromResource(xmlToSet);
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            }
        }

        // Throws if the fragment is detached or if the host does not implement
        // OnPreferenceCreated.
        OnPreferenceCreated host = (OnPreferenceCreated) Objects.requireNonNull(getActivity());
        host.postPreferenceCreation();
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    public interface OnPreferenceCreated {
        void postPreferenceCreation();
    }
}
