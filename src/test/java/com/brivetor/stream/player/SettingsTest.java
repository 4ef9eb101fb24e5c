/*
 * Opens settings from MainActivity's menu and checks that the playerType list writes to the same
 * preferences MainActivity reads, with its summary following the chosen entry. Clicking
 * checkPurchase must finish the screen with RESULT_OK and an intent whose action is checkPurchase.
 * A second test checks that the toolbar up button finishes the activity.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 14: the settings screen from the menu. */
public class SettingsTest extends AppTestBase {

    @Test
    public void playerTypeSummaryFollowsTheChoiceAndCheckPurchaseCloses() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.settings);
        // Settings is started for a result, so its intent comes from the for-result record;
        // building SettingsActivity from that intent lets its result be read later.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        assertEquals(settings.getString(R.string.settings), settings.getSupportActionBar().getTitle().toString());

        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.content_wrapper);
        ListPreference playerType = fragment.findPreference("playerType");
        assertEquals("Built-in player", playerType.getSummary().toString());
        // setValue alone must update the summary from Built-in player to VLC and store "3" where
        // MainActivity's preferences see it.
        playerType.setValue("3");
        assertEquals("VLC", playerType.getSummary().toString());
        assertEquals("3", main.preferences.getString("playerType", "1"));

        Preference purchase = fragment.findPreference("checkPurchase");
        // The result code and action are what MainActivity receives back through
        // startActivityForResult.
        purchase.performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("checkPurchase", shadowOf(settings).getResultIntent().getAction());
    }

    @Test
    public void upClosesTheScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
