/*
 * Checks MainActivity's first screen as launched by the test base: the two tab titles, the start
 * hint shown on a plain launch, and the back button that must toast on the first press and kill
 * the process only on the second. ShadowProcess records the kill, so the test can check it without
 * the test process ending.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsBothTabsAndStartInfo() {
        MainActivity activity = launch();
        assertEquals("Favorites", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("All channels", activity.tabLayout.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, activity.channelsFragment.startInfo.getVisibility());
    }

    @Test
    public void backTwiceExitsAndOnceToasts() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.message_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
