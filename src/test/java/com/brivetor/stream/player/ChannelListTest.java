/*
 * Drives search and view mode through the real activity. A saved playlist is loaded at launch, the
 * search view's query or a menu click changes the channel fragment, and rows reads what the list
 * shows. One test calls ChannelFilter directly to show that filtering alone leaves the adapter
 * unchanged. The last relaunches the activity to check that the chosen mode is restored from
 * preferences.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.channel.list.ChannelAdapter;
import app.channel.list.ChannelFilter;
import app.player.ui.AllChannelsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 9 and 10: search in the toolbar, and the list or grid view. */
public class ChannelListTest extends AppTestBase {

    @Test
    public void searchFiltersNamesIgnoringCase() throws Exception {
        savePath(writeFile("search.m3u", M3U).getPath());
        MainActivity activity = launch();
        AllChannelsFragment fragment = activity.channelsFragment;
        activity.viewPager.setCurrentItem(0);
        // Selecting spinner index 1 puts a group's list in front, so the asserts below show the
        // search switching back to the full channel list on page 1.
        fragment.groupSpinner.setSelection(1);
        idle();

        activity.searchMenuItem.expandActionView();
        idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, fragment.channelRecyclerView.getVisibility());
        assertEquals(View.GONE, fragment.groupRecyclerView.getVisibility());

        activity.searchView.setQuery("bbc", false);
        // Filtering finishes asynchronously, so the test polls the adapter count. bbc matches BBC
        // News and bbc one, which are numbered 1 and 2 in the filtered rows.
        waitUntil(() -> fragment.channelAdapter.getItemCount() == 2);
        assertEquals(Arrays.asList("1. BBC News", "2. bbc one"), rows(fragment.channelRecyclerView));
        activity.searchView.setQuery("xyz", false);
        waitUntil(() -> fragment.channelAdapter.getItemCount() == 0);
        assertEquals(Collections.emptyList(), rows(fragment.channelRecyclerView));
        // An empty query brings back all three channels.
        activity.searchView.setQuery("", false);
        waitUntil(() -> fragment.channelAdapter.getItemCount() == 3);
        assertEquals(3, rows(fragment.channelRecyclerView).size());
    }

    @Test
    public void filteringChangesTheRowsOnlyWhenResultsArePublished() throws Exception {
        ChannelAdapter adapter = new ChannelAdapter(RuntimeEnvironment.getApplication(),
                PlaylistParserTest.parse("f.m3u", M3U), false);
        ChannelFilter filter = new ChannelFilter(adapter);
        // performFiltering only computes results; the adapter keeps 3 items until publishResults
        // applies them.
        var results = filter.performFiltering("bbc");
        assertEquals(3, adapter.getItemCount());
        filter.publishResults("bbc", results);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void viewModeSwitchesBothTabsAndSurvivesRestart() throws Exception {
        savePath(writeFile("mode.m3u", M3U).getPath());
        MainActivity activity = launch();
        // A fresh launch uses the grid.
        assertTrue(activity.channelsFragment.channelRecyclerView.getLayoutManager() instanceof GridLayoutManager);

        // The list choice applies to both the channel and favorites lists, and a list row is a
        // horizontal LinearLayout.
        shadowOf(activity).clickMenuItem(R.id.view_type_list);
        idle();
        assertFalse(activity.channelsFragment.channelRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(activity.favoritesFragment.favoritesRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        // rows is called only for its layout, so that child 0 exists.
        rows(activity.channelsFragment.channelRecyclerView);
        View row = activity.channelsFragment.channelRecyclerView.getChildAt(0);
        assertEquals(android.widget.LinearLayout.HORIZONTAL, ((android.widget.LinearLayout) row).getOrientation());

        // Launching again in the same test reuses the stored preferences, so the list mode comes
        // back.
        MainActivity restarted = launch();
        assertTrue(restarted.viewAsList);
        assertFalse(restarted.channelsFragment.channelRecyclerView.getLayoutManager() instanceof GridLayoutManager);
        // The menu is rebuilt so that its checked items reflect the restored mode.
        restarted.invalidateOptionsMenu();
        idle();
        Menu menu = restarted.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.view_type_list).isChecked());
        assertFalse(menu.findItem(R.id.view_type_grid).isChecked());

        shadowOf(restarted).clickMenuItem(R.id.view_type_grid);
        idle();
        // Switching back gives a grid of 3 columns and stores isViewAsList as false.
        assertEquals(3, ((GridLayoutManager) restarted.channelsFragment.channelRecyclerView.getLayoutManager()).getSpanCount());
        assertFalse(restarted.preferences.getBoolean("isViewAsList", true));
    }
}
