/*
 * Exercises favorites through the UI. longPressAndPick lays out a list, long-presses a row and
 * chooses the first entry of the context dialog, whose title tells whether the row was added or
 * removed. names lays out the favorites list and reads the favorites fragment's channels. The
 * stored favorites outlive a relaunch within the same test.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 11: favorites through the long press and its context menu. */
public class FavoritesTest extends AppTestBase {

    /** Long-presses a row and picks the first context menu item; returns the item's title. */
    public static String longPressAndPick(RecyclerView list, int position) {
        rows(list);
        list.getChildAt(position).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Read before clicking, because clicking an item dismisses the dialog and applies the
        // action.
        String title = menu.getListView().getAdapter().getItem(0).toString();
        shadowOf(menu).clickOnItem(0);
        idle();
        return title;
    }

    public static List<String> names(MainActivity activity) {
        rows(activity.favoritesFragment.favoritesRecyclerView);
        List<String> names = new java.util.ArrayList<>();
        for (app.playlist.parser.Channel channel : activity.favoritesFragment.favorites) names.add(channel.name);
        return names;
    }

    @Test
    public void addListAndRemoveFavorites() throws Exception {
        savePath(writeFile("fav.m3u", M3U).getPath());
        MainActivity activity = launch();
        RecyclerView all = activity.channelsFragment.channelRecyclerView;
        // Row 1 is CNN, the second channel of the file; a second pick on the same row offers
        // removal.
        assertEquals(activity.getString(R.string.action_add_to_fav), longPressAndPick(all, 1));
        assertEquals(Collections.singletonList("CNN"), names(activity));
        assertEquals(activity.getString(R.string.action_remove_fav), longPressAndPick(all, 1));
        assertEquals(Collections.emptyList(), names(activity));
        // CNN is added before BBC News, and the relaunched favorites keep that order.
        longPressAndPick(all, 1);
        longPressAndPick(all, 0);

        MainActivity restarted = launch();
        assertEquals(Arrays.asList("CNN", "BBC News"), names(restarted));
        assertEquals(View.VISIBLE, restarted.favoritesFragment.favoritesRecyclerView.getVisibility());
        // In the favorites list the first entry removes the row, here CNN.
        longPressAndPick(restarted.favoritesFragment.favoritesRecyclerView, 0);
        assertEquals(Collections.singletonList("BBC News"), names(restarted));
        // BBC News is row 0 of all channels and is already a favorite, so this pick removes it and
        // the empty hint appears.
        longPressAndPick(restarted.channelsFragment.channelRecyclerView, 0);
        assertEquals(Collections.emptyList(), names(restarted));
        assertEquals(View.VISIBLE, restarted.favoritesFragment.emptyInfo.getVisibility());
    }

    @Test
    public void insideAGroupTheGroupsChannelIsAdded() throws Exception {
        savePath(writeFile("group.m3u", M3U).getPath());
        MainActivity activity = launch();
        activity.channelsFragment.groupSpinner.setSelection(1);
        idle();
        // The group at spinner index 1 is News, whose row 1 is bbc one, so the channel added is
        // the group's own row rather than row 1 of all channels (CNN).
        longPressAndPick(activity.channelsFragment.groupRecyclerView, 1);
        assertEquals(Collections.singletonList("bbc one"), names(activity));
    }
}
