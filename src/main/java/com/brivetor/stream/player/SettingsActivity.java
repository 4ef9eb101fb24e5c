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
import androidx.preference.PreferenceScreen;

import c.l.b.o;
import c.l.b.v;
import c.r.f;
import c.r.i;
import c.r.j;

/**
 * Hosts SettingsFragment. Clicking "checkPurchase" returns RESULT_OK with action "checkPurchase"
 * to the caller.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        c.b.c.a actionBar = r();
        if(actionBar != null) {
            actionBar.n(true);
            actionBar.m(true);
            actionBar.p(R.string.settings);
        }

        o mng = m();
        v trn = new c.l.b.a(mng);
        trn.g(R.id.content_wrapper, new SettingsFragment());
        trn.c();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listens for preference changes only while resumed: it registers in a0 and unregisters in W.
     */
    public static class SettingsFragment extends f implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void z0(Bundle savedInstanceState, String s) {
            j manager = V;
            if (manager == null) {
                // Precondition: the manager must already exist when this runs.
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            // inflate the preference hierarchy from xml
            Context context = k();
            manager.e = true;
            i inflater = new i(context, manager);
            XmlResourceParser xml = context.getResources().getXml(com.brivetor.stream.player.R.xml.settings);
            Preference root;
            try {
                root = inflater.c(xml, null);
            } finally {
                // The parser is closed even when inflation throws.
                xml.close();
            }
            PreferenceScreen screen = (PreferenceScreen) root;
            Preference target = screen;
            target.p(manager);
            SharedPreferences.Editor editor = manager.d;
            if (editor != null) {
                editor.apply();
            }
            manager.e = false;
            // With a key given, only the nested screen under that key is installed. A key naming
            // anything other than a PreferenceScreen throws.
            if (s != null) {
                target = screen.I(s);
                if (!(target instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + s
                            + " is not a PreferenceScreen");
                }
            }
            // install the new screen
            PreferenceScreen newScreen = (PreferenceScreen) target;
            j current = V;
            PreferenceGroup oldScreen = current.g;
            boolean changed;
            if (newScreen != oldScreen) {
                if (oldScreen != null) {
                    oldScreen.t();
                }
                current.g = newScreen;
                changed = true;
            } else {
                changed = false;
            }
            if (changed && newScreen != null) {
                X = true;
                if (Y && !b0.hasMessages(1)) {
                    b0.obtainMessage(1).sendToTarget();
                }
            }

            // Only direct children of the root are checked here, while a0 also goes one level into
            // groups.
            for (int index = 0; index < V.g.K(); index++) {
                Preference p = V.g.J(index);
                if (p instanceof EditTextPreference) {
                    ((EditTextPreference) p).T = new EditTextPreference.a() {
                        @Override
                        public void a(EditText editText) {
                        }
                    };
                }
            }

            // Absent from the XML means no handler is attached.
            Preference purchase = b("checkPurchase");
            if (purchase != null) {
                purchase.e = new Preference.c_2() {
                    @Override
                    public boolean a(Preference preference) {
                        Intent data = new Intent();
                        data.setAction("checkPurchase");
                        Activity activity = SettingsFragment.this.g();
                        // A detached fragment has no activity, and then the click is consumed
                        // without any effect.
                        if (activity != null) {
                            activity.setResult(RESULT_OK, data);
                            activity.finish();
                        }
                        return true;
                    }
                };
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The key may match no preference. updateSummary returns on null.
            updateSummary(b(key));
        }

        /**
         * Updates the summary for the preference
         */
        public final void updateSummary(Preference p) {
            if (p == null)
                return;
            // Only EditTextPreference and ListPreference summaries are changed. Other types keep
            // their own.
            if (p instanceof EditTextPreference) {
                EditTextPreference ep = (EditTextPreference) p;
                ep.F(ep.S);
                return;
            }
            if (p instanceof ListPreference) {
                ListPreference lp = (ListPreference) p;
                lp.F(String.valueOf(lp.J()));
            }
        }

        @Override
        public void W() {
            D = true;
            // stop listening for preference changes
            V.g.i().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void a0() {
            D = true;
            V.g.i()
                    .registerOnSharedPreferenceChangeListener(this);
            //Set summary to be the user-description for the selected value
            for (int i = 0; i < V.g.K(); i++) {
                Preference p = V.g.J(i);
                if (p instanceof PreferenceGroup) {
                    PreferenceGroup group = ((PreferenceGroup) p);
                    for (int j = 0; j < group.K(); j++) {
                        Preference pref = group.J(j);
                        String key = pref.k;
                        updateSummary(pref);
                    }
                } else {
                    String key = p.k;
                    updateSummary(p);
                }
            }
        }
    }
}
