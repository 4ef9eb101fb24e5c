/*
 * Default method that closes the file dialog, stores the path under "path", switches to page 1 and
 * starts loading the playlist.
 */
package app.iptv.playlist;

import android.content.SharedPreferences;

import com.brivetor.stream.player.MainActivity;

/**
 * Loads the playlist file picked in the file browser, the way the system picker's result does.
 */
public interface PlaylistSelectionListener {

    default void onPlaylistSelected(MainActivity activity, String path) {
        activity.fileDialog.dismiss();

        SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putString("path", path);
        // apply writes to disk in the background, but the in-memory preferences see the value at
        // once.
        editor.apply();

        activity.filePath = path;
        // Drops any stream kept from an earlier pick.
        activity.fileInputStream = null;
        activity.viewPager.setCurrentItem(1);
        activity.channelsFragment.loadPlaylist(path, true, null);

        // An expanded search view is collapsed, both on the view and on its menu item.
        if (activity.searchView != null && !activity.searchView.isIconified()) {
            activity.searchView.onActionViewCollapsed();
            activity.searchMenuItem.collapseActionView();
        }
    }
}
