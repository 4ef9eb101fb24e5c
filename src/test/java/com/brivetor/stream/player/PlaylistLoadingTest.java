/*
 * Covers the ways MainActivity gets a playlist and how failures show up. Sources are a VIEW intent
 * with a file, content or http URI, the path saved in preferences, and the retry button after a
 * failed read. Results are checked on the channel fragment's list, error panel and group spinner.
 * Tests that start a load after launch wait with awaitLoad before asserting. The XSPF constant is
 * shared with the parser tests.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.player.ui.AllChannelsFragment;
import app.playlist.loader.PlaylistLoadTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PlaylistLoadingTest extends AppTestBase {

    /**
     * Two tracks. The first has a title, an image and a location whose bare & is not well-formed
     * XML, yet it must be kept verbatim. The second has only an annotation, so its name must come
     * from that.
     */
    public static final String XSPF = "<?xml version=\"1.0\"?><playlist><title>Demo</title><trackList>"
            + "<track><title>BBC News</title><image>http://127.0.0.1:1/a.png</image><location>http://127.0.0.1:1/a?x=1&y=2</location></track>"
            + "<track><annotation>Only annotation</annotation><location>http://127.0.0.1:1/b</location></track>"
            + "</trackList></playlist>";

    @Test
    public void viewIntentWithFileUriListsChannelsInOrder() throws Exception {
        File file = writeFile("list.m3u", M3U);
        // A file URI opens on tab index 1, All channels. Rows are numbered in file order, so
        // lowercase bbc one stays third.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("1. BBC News", "2. CNN", "3. bbc one"), rows(activity.channelsFragment.channelRecyclerView));
    }

    @Test
    public void viewIntentWithContentUriListsChannels() {
        Uri uri = Uri.parse("content://playlists/list.xspf");
        // The shadow content resolver serves this stream for the URI, so the content path is
        // exercised without a real provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(XSPF.getBytes()));
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals(Arrays.asList("1. BBC News", "2. Only annotation"), rows(activity.channelsFragment.channelRecyclerView));
        assertEquals("http://127.0.0.1:1/a?x=1&y=2", activity.channelsFragment.channels.get(0).url);
        assertEquals("http://127.0.0.1:1/a.png", activity.channelsFragment.channels.get(0).logo);
    }

    @Test
    public void viewIntentWithHttpUriClosesTheActivity() {
        // An http URI in a VIEW intent is not listed here; the activity must finish instead.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/list.m3u")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedPathLoadsAtStart() throws Exception {
        savePath(writeFile("saved.m3u", M3U).getPath());
        MainActivity activity = launch();
        assertEquals(3, activity.channelsFragment.channels.size());
        // A successful load from the saved path hides the start hint that a plain launch shows.
        assertEquals(View.GONE, activity.channelsFragment.startInfo.getVisibility());
    }

    @Test
    public void savedContentUriLoadsAtStart() {
        Uri uri = Uri.parse("content://playlists/saved.m3u");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(M3U.getBytes()));
        savePath(uri.toString());
        assertEquals(3, launch().channelsFragment.channels.size());
    }

    @Test
    public void unreadableFileShowsErrorAndRetryLoadsAgain() throws Exception {
        // The path is saved but the file is not written yet, so the first load fails. The message
        // must be error_file_load formatted with the bare file name, then a newline, then the
        // underlying error containing No such file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.m3u");
        savePath(file.getPath());
        MainActivity activity = launch();
        AllChannelsFragment fragment = activity.channelsFragment;
        assertEquals(View.VISIBLE, fragment.errorInfo.getVisibility());
        String message = ((TextView) fragment.errorInfo.findViewById(R.id.tvErrorMessage)).getText().toString();
        assertTrue(message, message.startsWith(activity.getString(R.string.error_file_load, "later.m3u") + "\n"));
        assertTrue(message, message.contains("No such file"));

        // Retry must start a fresh load of the now existing file; awaitLoad is needed before the
        // panel and channel count are checked.
        writeFile("later.m3u", M3U);
        fragment.errorInfo.findViewById(R.id.btnRetry).performClick();
        awaitLoad(activity);
        assertEquals(View.GONE, fragment.errorInfo.getVisibility());
        assertEquals(3, fragment.channels.size());
    }

    @Test
    public void failureAfterTheActivityIsGoneIsReportedWithoutCrashing() {
        // With the null arguments and a path that does not exist, doInBackground must return false
        // under result instead of throwing.
        PlaylistLoadTask task = new PlaylistLoadTask(null, null, "/missing/gone.m3u", false, null,
                new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>());
        assertEquals(false, task.doInBackground().get("result"));
    }

    @Test
    public void brokenXspfShowsError() throws Exception {
        // Text that is not XML in a file ending .xspf must reach the error panel.
        savePath(writeFile("broken.xspf", "not xml at all").getPath());
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.channelsFragment.errorInfo.getVisibility());
    }

    @Test
    public void groupSpinnerShowsOnlyThatGroupsChannels() throws Exception {
        savePath(writeFile("groups.m3u", M3U).getPath());
        MainActivity activity = launch();
        AllChannelsFragment fragment = activity.channelsFragment;
        // All channels comes first, then the fixture's groups News and Talk. Selecting index 1
        // swaps in the separate group list, which renumbers from 1: bbc one is row 3 in the full
        // list but row 2 here.
        assertEquals(Arrays.asList("All channels", "News", "Talk"), fragment.groupLabels);
        fragment.groupSpinner.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, fragment.groupRecyclerView.getVisibility());
        assertEquals(View.GONE, fragment.channelRecyclerView.getVisibility());
        assertEquals(Arrays.asList("1. BBC News", "2. bbc one"), rows(fragment.groupRecyclerView));

        // Index 0 must bring the full list back.
        fragment.groupSpinner.setSelection(0);
        idle();
        assertEquals(View.VISIBLE, fragment.channelRecyclerView.getVisibility());
    }
}
