/*
 * Shows a playlist's channels in a RecyclerView, with a spinner that switches between the full
 * list and one group's channels in a second RecyclerView. loadPlaylist hands the shared channels,
 * groupNames and groupChannels lists and the channel adapter to a PlaylistLoadTask, and
 * updateGroups rebuilds the spinner labels with an all-channels entry in front. Item clicks go
 * through playSelected, which picks the adapter the spinner currently shows and asks the activity
 * to play that stream. Long-press menus add the channel to the favorites table or remove it, then
 * reload the favorites fragment.
 */
package app.player.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.view.layout.FileListPopulator;
import app.channel.list.ChannelAdapter;
import app.playlist.loader.PlaylistLoadTask;
import app.playlist.parser.Channel;
import app.iptv.playlist.DividerItemDecoration;

import com.brivetor.stream.player.MainActivity;
import com.brivetor.stream.player.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AllChannelsFragment extends Fragment {

    // List view
    public RecyclerView channelRecyclerView;
    public ChannelAdapter channelAdapter;
    /**
     * Backs channelAdapter and is passed to each PlaylistLoadTask, so the task and the adapter
     * work on one list.
     */
    public final List<Channel> channels = new ArrayList<>();
    /**
     * Position last clicked in whichever list is visible; playSelected resolves it against the
     * adapter chosen from the spinner state.
     */
    public int selectedIndex = 0;
    /**
     * When true, onCreateView reloads the activity's current file and stream instead of reading
     * the stored path.
     */
    public boolean initialized = false;

    // Groups
    public LinearLayout groupSpinnerWrapper;
    public Spinner groupSpinner;
    public RecyclerView groupRecyclerView;
    public ChannelAdapter groupChannelAdapter;
    public ArrayAdapter<String> groupSpinnerAdapter;
    /**
     * Passed to the load task; while it is empty, every adapter choice in this class falls back to
     * channelAdapter.
     */
    public final List<String> groupNames = new ArrayList<>();
    /**
     * One channel list per group, in the same order as the spinner labels after the first, so
     * spinner position p uses index p - 1.
     */
    public final List<List<Channel>> groupChannels = new ArrayList<>();
    /**
     * Spinner labels: index 0 is the all-channels entry and the rest are group names.
     */
    public final List<String> groupLabels = new ArrayList<>();
    /**
     * Backs groupChannelAdapter and is refilled from groupChannels each time a group is picked.
     */
    public final List<Channel> groupChannelList = new ArrayList<>();

    // Views
    public ProgressBar progressBar;
    public LinearLayout errorInfo;
    public LinearLayout startInfo;
    public LinearLayout noChannelInfo;

    // Reference to activity
    public MainActivity activity;
    public Context context;

    // Task to parse a playlist
    public PlaylistLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are made here, not in onCreateView, so they and their lists outlive view
        // recreation; the host must be a MainActivity or this cast throws.
        activity = (MainActivity) getActivity();
        context = getContext();
        channelAdapter = new ChannelAdapter(activity, channels, activity.viewAsList);
        groupChannelAdapter = new ChannelAdapter(activity, groupChannelList, activity.viewAsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_channels, container, false);

        // Init views
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorInfo = (LinearLayout) view.findViewById(R.id.errorInfo);
        startInfo = (LinearLayout) view.findViewById(R.id.startInfo);
        noChannelInfo = (LinearLayout) view.findViewById(R.id.no_channel_info);
        groupSpinnerWrapper = (LinearLayout) view.findViewById(R.id.group_spinner_wrapper);

        // Group spinner
        groupSpinner = (Spinner) view.findViewById(R.id.group_list);
        groupSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, groupLabels);
        groupSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupSpinnerAdapter);

        // Group spinner onChange listener
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos == 0) {
                    groupRecyclerView.setVisibility(View.GONE);
                    channelRecyclerView.setVisibility(View.VISIBLE);

                    // An empty list has nothing to scroll to.
                    if (channels.size() <= 0) {
                        return;
                    }

                    channelRecyclerView.scrollToPosition(0);
                } else {
                    // filterChannels filters only channelAdapter, so an open search is collapsed
                    // before a group list is shown.
                    if (!activity.searchView.isIconified())
                        activity.toolbar.collapseActionView();

                    groupChannelList.clear();
                    // Labels are offset by one from groups: pos 2 reads groupChannels.get(1), the
                    // second group.
                    groupChannelList.addAll(groupChannels.get(pos - 1));
                    groupChannelAdapter.notifyDataSetChanged();

                    channelRecyclerView.setVisibility(View.GONE);
                    groupRecyclerView.setVisibility(View.VISIBLE);

                    if (groupChannelList.size() <= 0) {
                        return;
                    }

                    groupRecyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Opens the options menu to load a playlist
        View.OnClickListener onCheckPlaylistClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openOptionsMenu();
            }
        };

        ((Button) view.findViewById(R.id.btnLoadPlaylist)).setOnClickListener(onCheckPlaylistClickListener);
        ((Button) view.findViewById(R.id.btnLoadPlaylist2)).setOnClickListener(onCheckPlaylistClickListener);
        ((Button) view.findViewById(R.id.btnLoadPlaylist3)).setOnClickListener(onCheckPlaylistClickListener);

        // Tries again to load the playlist
        ((Button) view.findViewById(R.id.btnRetry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefers the file and stream the activity already holds; otherwise falls back to
                // the stored path, which is empty when none was saved.
                if (activity.filePath != null) {
                    loadPlaylist(activity.filePath, false, activity.fileInputStream);
                } else {
                    String path = activity.preferences.getString("path", "");
                    loadPlaylist(path, false, null);
                }
            }
        });

        // Groups RecyclerView
        groupRecyclerView = (RecyclerView) view.findViewById(R.id.list_view_group);
        groupRecyclerView.addItemDecoration(new DividerItemDecoration(context, activity.viewAsList));
        FileListPopulator.applyLayoutManager(context, groupRecyclerView, activity.viewAsList ? "list" : "grid");
        // Both lists register this fragment, so onCreateContextMenu serves long-presses in either
        // one.
        groupRecyclerView.setOnCreateContextMenuListener(this);

        // The position is stored first because playSelected reads selectedIndex from the field,
        // not from this callback.
        groupChannelAdapter.itemClickListener = new ChannelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedIndex = position;
                playSelected(AllChannelsFragment.this);
            }
        };

        groupRecyclerView.setAdapter(groupChannelAdapter);

        // List view
        channelRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        channelRecyclerView.addItemDecoration(new DividerItemDecoration(context, activity.viewAsList));
        FileListPopulator.applyLayoutManager(context, channelRecyclerView, activity.viewAsList ? "list" : "grid");
        channelRecyclerView.setOnCreateContextMenuListener(this);

        channelAdapter.itemClickListener = new ChannelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedIndex = position;
                playSelected(AllChannelsFragment.this);
            }
        };

        channelRecyclerView.setAdapter(channelAdapter);

        if (!initialized) {
            if (!activity.preferences.getString("path", "").equals("")) {
                String path = activity.preferences.getString("path", "");

                // A content URI is not read as a plain path: a stream is opened through the
                // ContentResolver and handed to the task along with the URI's path.
                if (path.startsWith("content://")) {
                    Uri uri = Uri.parse(path);
                    try {
                        activity.fileInputStream = activity.getContentResolver().openInputStream(uri);
                        activity.filePath = uri.getPath();
                        loadPlaylist(activity.filePath, false, activity.fileInputStream);
                    } catch (Exception e) {
                        // If opening fails, the exception message is shown and no load starts.
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    loadPlaylist(path, false, null);
                }
            } else {
                // Information to add playlist from menu
                startInfo.setVisibility(View.VISIBLE);
            }
        } else {
            // Load previous playlist file
            loadPlaylist(activity.filePath, false, activity.fileInputStream);
        }

        return view;
    }

    /**
     * Modes other than list and grid do nothing. isList is copied from activity.viewAsList, not
     * from mode, so the activity must update that flag first; re-setting each adapter and clearing
     * its holders makes the rows bind again for the new layout.
     */
    public void applyViewMode(String mode) {
        if (mode.equals("list")) {
            FileListPopulator.applyLayoutManager(context, channelRecyclerView, "list");
            channelAdapter.isList = activity.viewAsList;
            channelRecyclerView.setAdapter(channelAdapter);
            channelAdapter.holders.clear();
            channelAdapter.notifyDataSetChanged();

            FileListPopulator.applyLayoutManager(context, groupRecyclerView, "list");
            groupChannelAdapter.isList = activity.viewAsList;
            groupRecyclerView.setAdapter(groupChannelAdapter);
            groupChannelAdapter.holders.clear();
            groupChannelAdapter.notifyDataSetChanged();
        } else if (mode.equals("grid")) {
            FileListPopulator.applyLayoutManager(context, channelRecyclerView, "grid");
            channelAdapter.isList = activity.viewAsList;
            channelRecyclerView.setAdapter(channelAdapter);
            channelAdapter.holders.clear();
            channelAdapter.notifyDataSetChanged();

            FileListPopulator.applyLayoutManager(context, groupRecyclerView, "grid");
            groupChannelAdapter.isList = activity.viewAsList;
            groupRecyclerView.setAdapter(groupChannelAdapter);
            groupChannelAdapter.holders.clear();
            groupChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * chooseTab goes to the task unchanged; an AsyncTask can run only once, so each load builds a
     * new task.
     */
    public void loadPlaylist(String filePath, boolean chooseTab, InputStream fileInputStream) {
        // Cancel running playlist loading
        if (loadTask != null && loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            loadTask.cancel(true);
        }

        loadTask = new PlaylistLoadTask(activity, this, filePath, chooseTab, fileInputStream,
                channels, channelAdapter, groupNames, groupChannels);
        loadTask.execute();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ChannelAdapter adapter;
        // The group adapter is used only when groups exist and the spinner is past the
        // all-channels entry.
        if (groupNames.size() > 0 && groupSpinner.getSelectedItemPosition() > 0) {
            adapter = groupChannelAdapter;
        } else {
            adapter = channelAdapter;
        }

        Channel entry = adapter.getChannel(adapter.selectedPosition);
        menu.setHeaderTitle(entry.name);

        // Check if channel is in favorites
        Cursor c = activity.storage.getReadableDatabase().rawQuery("SELECT id FROM favorites WHERE url=?",
                new String[]{String.valueOf(entry.url)});

        if (c.moveToFirst()) {
            menu.add(0, 1, 0, R.string.action_remove_fav);
        } else {
            menu.add(0, 0, 0, R.string.action_add_to_fav);
        }

        c.close();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Get selected item
        ChannelAdapter adapter;

        if (groupNames.size() > 0 && groupSpinner.getSelectedItemPosition() > 0) {
            adapter = groupChannelAdapter;
        } else {
            adapter = channelAdapter;
        }

        int selectedPosition = adapter.selectedPosition;

        if (item.getGroupId() == 0 && item.getItemId() == 0) {
            // Add to favorites

            // Channel data
            SQLiteDatabase database = activity.storage.getWritableDatabase();
            Channel entry = adapter.getChannel(selectedPosition);

            // Null fields are stored as empty strings.
            ContentValues row = new ContentValues();
            row.put("name", entry.name == null ? "" : entry.name);
            row.put("url", entry.url == null ? "" : entry.url);
            row.put("logo", entry.logo == null ? "" : entry.logo);
            // No duplicate check is made here, because the menu offers adding only when no row has
            // this URL.
            database.insert("favorites", null, row);

            // Reload favorites
            activity.favoritesFragment.loadFavorites();
        } else if (item.getGroupId() == 0 && item.getItemId() == 1) {
            // Remove from favorites

            SQLiteDatabase database = activity.storage.getWritableDatabase();
            Channel entry = adapter.getChannel(selectedPosition);

            // Delete
            Cursor c = database.rawQuery("SELECT id FROM favorites WHERE url=?",
                    new String[]{String.valueOf(entry.url)});

            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                int del = database.delete("favorites", "id='" + id + "'", null);

                if (del > 0) {
                    activity.favoritesFragment.loadFavorites();
                }
            }

            c.close();
        }

        return false;
    }

    /**
     * Resolves selectedIndex against the adapter the spinner currently shows; a null channel plays
     * nothing.
     */
    public static void playSelected(AllChannelsFragment f) {
        ChannelAdapter adapter;

        if (f.groupNames.size() > 0 && f.groupSpinner.getSelectedItemPosition() > 0) {
            adapter = f.groupChannelAdapter;
        } else {
            adapter = f.channelAdapter;
        }

        Channel channel = adapter.getChannel(f.selectedIndex);

        if (channel != null) {
            String url = channel.url;
            String name = channel.name;
            f.activity.playStream(url, name);
        }
    }

    // Filters the channel list by name as the search text changes
    public void filterChannels(String query) {
        channelAdapter.getFilter().filter(query);
    }

    // Update group spinner
    public void updateGroups(List<String> groupNames) {
        // Putting the all-channels label first keeps spinner position p aligned with groupChannels
        // index p - 1; resetting to 0 shows the full list again.
        groupLabels.clear();
        groupLabels.add(getString(R.string.all_channels));
        groupLabels.addAll(groupNames);
        groupSpinnerAdapter.notifyDataSetChanged();

        // Reset spinner position
        groupSpinner.setSelection(0);
    }
}
