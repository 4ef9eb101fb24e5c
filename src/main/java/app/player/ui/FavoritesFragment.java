/*
 * Shows the rows of the favorites table as channels in one RecyclerView, plays a channel on click
 * and removes it through a long-press menu. loadFavorites rebuilds the list from the database; it
 * runs on each view creation and is called by the channel list after that list changes the table.
 * The list, its adapter and the empty-state view are kept in step: each change to the list is
 * followed by notifyDataSetChanged and updateEmptyState.
 */
package app.player.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.view.layout.FileListPopulator;
import app.channel.list.ChannelAdapter;
import app.playlist.parser.Channel;
import app.iptv.playlist.DividerItemDecoration;

import com.brivetor.stream.player.MainActivity;
import com.brivetor.stream.player.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    // List view
    public RecyclerView favoritesRecyclerView;
    public ChannelAdapter favoritesAdapter;
    /**
     * Backs favoritesAdapter; each entry carries its table row id, which deletion uses.
     */
    public final List<Channel> favorites = new ArrayList<>();
    public int selectedIndex = 0;

    // Views
    public LinearLayout emptyInfo;

    // Reference to activity
    public MainActivity activity;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        context = getContext();
        // Made in onCreate so the adapter and its list outlive view recreation.
        favoritesAdapter = new ChannelAdapter(activity, favorites, activity.viewAsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Init views
        emptyInfo = view.findViewById(R.id.empty_info);

        // RecyclerView
        favoritesRecyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        favoritesRecyclerView.addItemDecoration(new DividerItemDecoration(context, activity.viewAsList));
        FileListPopulator.applyLayoutManager(context, favoritesRecyclerView, activity.viewAsList ? "list" : "grid");
        // Registers this fragment so that long-presses open onCreateContextMenu.
        favoritesRecyclerView.setOnCreateContextMenuListener(this);

        favoritesAdapter.itemClickListener = new ChannelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedIndex = position;
                Channel entry = favoritesAdapter.getChannel(selectedIndex);
                String url = entry.url;
                String name = entry.name;
                activity.playStream(url, name);
            }
        };

        favoritesRecyclerView.setAdapter(favoritesAdapter);
        // Runs on every view creation, so the list matches the table.
        loadFavorites();
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The adapter's selectedPosition is used as a direct index into favorites; group 1 keeps
        // this item apart from the channel list's group 0 items.
        Channel entry = favorites.get(favoritesAdapter.selectedPosition);
        menu.setHeaderTitle(entry.name);
        menu.add(1, 0, 0, R.string.action_remove_fav);
    }

    // on context menu item click
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false, so other fragments also see the item; only group 1, item 0 is handled.
        int selectedPosition = favoritesAdapter.selectedPosition;

        if (item.getGroupId() == 1 && item.getItemId() == 0) {
            // Remove from favorites
            SQLiteDatabase database = activity.storage.getWritableDatabase();
            Channel entry = favorites.get(selectedPosition);
            // Deletes by row id rather than by URL, so only this entry's row goes.
            int del = database.delete("favorites", "id" + "='" + String.valueOf(entry.id) + "'", null);

            if (del > 0) {
                // ID found, remove from listview
                favorites.remove(selectedPosition);
                favoritesAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }

        return false;
    }

    /**
     * Modes other than list and grid do nothing; isList follows activity.viewAsList, not mode.
     */
    public void applyViewMode(String mode) {
        if (mode.equals("list")) {
            FileListPopulator.applyLayoutManager(context, favoritesRecyclerView, "list");
            favoritesAdapter.isList = activity.viewAsList;
            favoritesRecyclerView.setAdapter(favoritesAdapter);
            favoritesAdapter.holders.clear();
            favoritesAdapter.notifyDataSetChanged();
        } else if (mode.equals("grid")) {
            FileListPopulator.applyLayoutManager(context, favoritesRecyclerView, "grid");
            favoritesAdapter.isList = activity.viewAsList;
            favoritesRecyclerView.setAdapter(favoritesAdapter);
            favoritesAdapter.holders.clear();
            favoritesAdapter.notifyDataSetChanged();
        }
    }

    // Load database entries into favorites and refresh
    public final void loadFavorites() {
        // Cleared first, so repeated calls replace the list instead of appending to it.
        favorites.clear();
        SQLiteDatabase database = activity.storage.getReadableDatabase();
        Cursor c = database.rawQuery("SELECT * FROM favorites", null);

        if (c.moveToFirst()) {
            do {
                Channel ch = new Channel();
                ch.id = c.getInt(c.getColumnIndex("id"));
                ch.name = c.getString(c.getColumnIndex("name"));
                ch.url = c.getString(c.getColumnIndex("url"));
                ch.logo = c.getString(c.getColumnIndex("logo"));
                // A null logo becomes an empty string.
                ch.logo = (ch.logo == null || ch.logo.isEmpty()) ? "" : ch.logo;
                favorites.add(ch);
            } while (c.moveToNext());
        }

        c.close();
        favoritesAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Needs onCreateView to have run, since it changes both views.
     */
    public final void updateEmptyState() {
        // Show/hide empty info
        if (favorites.size() > 0) {
            favoritesRecyclerView.setVisibility(View.VISIBLE);
            emptyInfo.setVisibility(View.GONE);
        } else {
            favoritesRecyclerView.setVisibility(View.GONE);
            emptyInfo.setVisibility(View.VISIBLE);
        }
    }
}
