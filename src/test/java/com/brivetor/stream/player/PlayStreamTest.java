/*
 * Drives playback from the channel list. Each test launches MainActivity on the shared M3U fixture
 * with a stored playerType, then either taps a row or calls an open method directly. It then
 * inspects the intent Robolectric recorded as started. install registers stand-alone activities
 * with the shadow package manager so intents aimed at external players can resolve. Delayed steps
 * such as the interstitial advance only when the test idles the main looper.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 12: a tap on a channel plays it with the chosen player. */
public class PlayStreamTest extends AppTestBase {

    /**
     * Both values are written before launch so the activity finds them at start; commit writes
     * synchronously, unlike apply, so nothing is pending when launch runs.
     */
    public static MainActivity launchWithPlayer(String playerType) throws Exception {
        savePath(writeFile("play.m3u", M3U).getPath());
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("playerType", playerType).commit();
        return launch();
    }

    /**
     * getChildAt indexes attached child views, not adapter positions, so position only reaches
     * rows already laid out on screen; idle lets work posted by the click run.
     */
    public static void tapRow(MainActivity activity, int position) {
        rows(activity.channelsFragment.channelRecyclerView);
        activity.channelsFragment.channelRecyclerView.getChildAt(position).performClick();
        idle();
    }

    /**
     * Registers an activity named packageName + ".Player" that accepts ACTION_VIEW of http video.
     * Intents addressed to that package then resolve as if the app were installed; for example,
     * install("org.videolan.vlc") adds org.videolan.vlc/.Player.
     */
    public static void install(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Player");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void defaultPlayerOpensPlayerActivityWithUrlAndTitle() throws Exception {
        // "1" is the value the settings test shows as Built-in player; row 1 of the fixture is
        // CNN.
        MainActivity activity = launchWithPlayer("1");
        tapRow(activity, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/cnn.m3u8", intent.getStringExtra("url"));

        // Building PlayerActivity from the captured intent checks the receiving side: the title
        // view and the player's current media item must both match the tapped channel.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("CNN", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertEquals(Uri.parse("http://127.0.0.1:1/cnn.m3u8"), player.player.getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void vlcOpensAfterTheInterstitialOrDirectly() throws Exception {
        install("org.videolan.vlc");
        MainActivity activity = launchWithPlayer("3");
        // Value "3" is VLC. Each tap either opens VLC at once or raises the loading dialog, so row
        // 0 is tapped until the dialog shows, at most 100 times. Every direct open along the way
        // must be VLC with the BBC News title.
        for (int i = 0; i < 100 && !activity.loadingDialog.isShowing(); i++) {
            tapRow(activity, 0);
            Intent direct = shadowOf(activity).getNextStartedActivity();
            if (!activity.loadingDialog.isShowing()) {
                assertEquals("org.videolan.vlc", direct.getPackage());
                assertEquals("BBC News", direct.getStringExtra("title"));
            }
        }
        // The ad stays up at least 3 s, then closes and VLC opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The null above shows the tap that raised the dialog started nothing. Only after idling 3
        // s is the dialog closed and VLC started, with the stream passed as intent data rather
        // than an extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.loadingDialog.isShowing());
        Intent vlc = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.videolan.vlc", vlc.getPackage());
        assertEquals(Uri.parse("http://127.0.0.1:1/bbc.m3u8"), vlc.getData());
    }

    @Test
    public void missingExternalPlayersToastAndMxFallsBackToTheFreePackage() throws Exception {
        // With checkActivities on, startActivity fails for intents nothing resolves, so before any
        // install both open methods must end in their not-found toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = launchWithPlayer("3");
        activity.currentUrl = "http://127.0.0.1:1/cnn.m3u8";
        activity.openInVlc();
        assertEquals(activity.getString(R.string.error_vlc_not_found), ShadowToast.getTextOfLatestToast());
        activity.openInMxPlayer();
        assertEquals(activity.getString(R.string.error_mx_player_not_found), ShadowToast.getTextOfLatestToast());

        // With only the free package present, MX opens there; once the pro package is installed
        // too it is chosen instead, so pro wins when both exist.
        install("com.mxtech.videoplayer.ad");
        activity.openInMxPlayer();
        assertEquals("com.mxtech.videoplayer.ad", shadowOf(activity).getNextStartedActivity().getPackage());
        install("com.mxtech.videoplayer.pro");
        activity.openInMxPlayer();
        assertEquals("com.mxtech.videoplayer.pro", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void playerTypeChangedDuringTheAdToasts() throws Exception {
        // Starts on "2", then stores "1" and calls openWithPreferredPlayer directly, as if the
        // choice changed while the ad was up; the result must be an error toast and no started
        // activity, not a fallback to the built-in player.
        MainActivity activity = launchWithPlayer("2");
        activity.preferences.edit().putString("playerType", "1").commit();
        MainActivity.openWithPreferredPlayer(activity);
        assertEquals(activity.getString(R.string.error_player_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
