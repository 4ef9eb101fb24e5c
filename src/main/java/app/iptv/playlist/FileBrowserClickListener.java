/*
 * Handles taps in the file browser list. A file row goes to the selection listener. A folder row
 * becomes the current folder, and the shared row and path lists are refilled in place through
 * FileListPopulator before the adapter is told. The path list must stay index-aligned with the
 * adapter's rows, because the tapped position is looked up in it.
 */
package app.iptv.playlist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.common.file.util.FileListPopulator;

import com.brivetor.stream.player.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens a tapped folder (or the parent, from the ".." row below the start folder) in the same
 * list, and hands a tapped playlist file to the selection listener.
 */
public class FileBrowserClickListener implements AdapterView.OnItemClickListener {

    /**
     * The start folder, fixed for the listener's life; no ".." row is offered while it is the
     * current folder.
     */
    public final File root;
    public final ArrayList<String> path;
    public final TextView pathView;
    /**
     * Current folder, changed on every folder tap.
     */
    public File folder;
    public final ExtensionFileFilter filter;
    public final ArrayList<HashMap<String, String>> fileList;
    public final ListView listView;
    public final PlaylistSelectionListener callback;

    public FileBrowserClickListener(ArrayList<String> path, TextView pathView, File folder, ExtensionFileFilter filter,
                                    ArrayList<HashMap<String, String>> fileList, ListView listView,
                                    PlaylistSelectionListener callback) {
        this.path = path;
        this.pathView = pathView;
        this.root = folder;
        this.folder = folder;
        this.filter = filter;
        this.fileList = fileList;
        this.listView = listView;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = new File(path.get(position));
        if (!file.isDirectory()) {
            // The cast needs the list to have been built with a MainActivity as its context.
            callback.onPlaylistSelected((MainActivity) listView.getContext(), file.getPath());
            return;
        }
        folder = file;
        pathView.setText(folder.getPath());
        // For example, with root /v, tapping lists gives parent /v, so the first row is ".."
        // pointing at /v. Tapping it returns to /v, which equals root, so no ".." row is added.
        FileListPopulator.populate(folder, filter, fileList, path, folder.equals(root) ? null : folder.getParent());
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
}
