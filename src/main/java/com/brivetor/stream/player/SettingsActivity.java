/*
 * Shows the settings screen by placing SettingsFragment in content_wrapper, with an up button that
 * behaves like back. The fragment inflates R.xml.settings and keeps each EditText and list
 * preference's summary showing its current value. It listens for preference changes only between
 * onResume and onPause. A "checkPurchase" preference ends the activity with RESULT_OK and an
 * intent whose action is "checkPurchase".
 */
package com.brivetor.stream.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null if the theme provides none; in that case the up button and
        // title are skipped.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.settings);
        }

        FragmentManager mng = getSupportFragmentManager();
        FragmentTransaction trn = mng.beginTransaction();
        // savedInstanceState is not checked, so a new fragment replaces any restored one each time
        // the activity is created.
        trn.replace(R.id.content_wrapper, new SettingsFragment());
        trn.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, then still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listens for preference changes only while resumed: it registers in onResume and unregisters
     * in onPause.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String s) {
            PreferenceManager manager = getPreferenceManager();
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            // inflate the preference hierarchy from xml
            Context context = getContext();
            Preference root;
            root = manager.inflateFromResource(context, R.xml.settings, null);
            PreferenceScreen screen = (PreferenceScreen) root;
            Preference target = screen;
            // A non-null key selects a nested screen. A key that is missing or names something
            // other than a PreferenceScreen fails the instanceof check and throws.
            if (s != null) {
                target = screen.findPreference(s);
                if (!(target instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + s
                            + " is not a PreferenceScreen");
                }
            }
            // install the new screen
            PreferenceScreen newScreen = (PreferenceScreen) target;
            setPreferenceScreen(newScreen);

            // Only direct children of the root are checked here; onResume also goes one level into
            // groups.
            for (int index = 0; index < getPreferenceScreen().getPreferenceCount(); index++) {
                Preference p = getPreferenceScreen().getPreference(index);
                if (p instanceof EditTextPreference) {
                    // Each top-level EditTextPreference gets a bind listener that leaves its
                    // EditText unchanged.
                    EditTextPreference.OnBindEditTextListener listener = new EditTextPreference.OnBindEditTextListener() {
                        @Override
                        public void onBindEditText(EditText editText) {
                        }
                    };
                    ((EditTextPreference) p).setOnBindEditTextListener(listener);
                }
            }

            // Null when the XML has no such key, and then no click handler is set.
            Preference purchase = findPreference("checkPurchase");
            if (purchase != null) {
                Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent data = new Intent();
                        data.setAction("checkPurchase");
                        Activity activity = SettingsFragment.this.getActivity();
                        if (activity != null) {
                            // The result is set before finish so the caller receives RESULT_OK
                            // together with the "checkPurchase" action.
                            activity.setResult(RESULT_OK, data);
                            activity.finish();
                        }
                        return true;
                    }
                };
                purchase.setOnPreferenceClickListener(listener);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // findPreference returns null for keys that are not on this screen, and updateSummary
            // ignores null.
            updateSummary(findPreference(key));
        }

        /**
         * Updates the summary for the preference
         */
        public final void updateSummary(Preference p) {
            if (p == null)
                return;
            if (p instanceof EditTextPreference) {
                EditTextPreference ep = (EditTextPreference) p;
                // An EditText preference shows its raw text. A list preference shows the label of
                // the selected entry rather than the stored value.
                ep.setSummary(ep.getText());
                return;
            }
            if (p instanceof ListPreference) {
                ListPreference lp = (ListPreference) p;
                lp.setSummary(lp.getEntry());
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // stop listening for preference changes
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-registers and then refreshes every summary, because changes made while paused
            // were not delivered.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
            //Set summary to be the user-description for the selected value
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference p = getPreferenceScreen().getPreference(i);
                // Goes only one level deep. A group nested inside a group is passed to
                // updateSummary itself, matches neither type, and its children keep their old
                // summaries.
                if (p instanceof PreferenceGroup) {
                    PreferenceGroup group = ((PreferenceGroup) p);
                    for (int j = 0; j < group.getPreferenceCount(); j++) {
                        Preference pref = group.getPreference(j);
                        String key = pref.getKey();
                        updateSummary(pref);
                    }
                } else {
                    String key = p.getKey();
                    updateSummary(p);
                }
            }
        }
    }
}
