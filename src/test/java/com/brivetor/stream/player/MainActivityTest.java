package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.iptv.playlist.FavoritesDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void reset() {
        FavoritesDbHelper.instance = null;
    }

    public static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsBothTabsAndStartInfo() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("Favorites", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("All channels", activity.tabLayout.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, activity.channelsFragment.startInfo.getVisibility());
    }

    @Test
    public void backTwiceExitsAndOnceToasts() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.message_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowProcess.wasKilled(android.os.Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
