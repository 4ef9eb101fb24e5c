/*
 * Handles a click for a URL dialog: it checks the typed URL, closes the dialog and downloads the
 * playlist with PlaylistDownloader. On success, the path the downloader reports is saved under the
 * path preference and loaded into the channels fragment, the pager moves to that page and an open
 * search is closed; on failure, a long toast shows the message. Both callbacks post their work to
 * the UI thread because they touch views and fragments.
 */
package app.player.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.iptv.playlist.PlaylistDownloader;

import com.brivetor.stream.player.MainActivity;
import com.brivetor.stream.player.R;

public class UrlLoadClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText urlInput;
    public final AlertDialog dialog;

    public UrlLoadClickListener(MainActivity activity, EditText urlInput, AlertDialog dialog) {
        this.activity = activity;
        this.urlInput = urlInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            String url = urlInput.getText().toString();

            // An invalid URL throws with a localized message, which the catch below shows as a
            // short toast; the dialog stays open because dismiss comes after this check.
            if (!URLUtil.isValidUrl(url)) {
                throw new Exception(activity.getString(R.string.error_invalid_url));
            }

            dialog.dismiss();

            new PlaylistDownloader(this.activity, this.activity.getApplicationContext(), url, new PlaylistDownloader.DownloadListener() {
                @Override
                public void onSuccess(String path) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Save path to preferences
                            SharedPreferences.Editor editor = activity.preferences.edit();
                            // Saved under the same key that AllChannelsFragment reads on its first
                            // view creation, so this playlist loads again next time.
                            editor.putString("path", path);
                            editor.apply();

                            // Load playlist
                            activity.channelsFragment.loadPlaylist(path, true, null);

                            // Switch to channels tab
                            activity.viewPager.setCurrentItem(1);

                            // Hide search bar
                            SearchView sv = activity.searchView;

                            // Skipped when there is no search view or it is already iconified;
                            // collapsing both the view and its menu item closes the search.
                            if (sv != null && !sv.isIconified()) {
                                sv.onActionViewCollapsed();
                                activity.searchMenuItem.collapseActionView();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error, message), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Toast.makeText(this.activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
