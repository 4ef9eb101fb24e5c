/*
 * Loads a playlist off the UI thread and fills lists that the caller shares with the channel
 * screen. onPreExecute clears the group lists and hides the fragment's views behind a progress
 * bar. doInBackground runs the shared PlaylistParser, which hands each parsed track to
 * TrackCollector; TrackCollector builds this task's own Playlist and the group lists.
 * onPostExecute then copies the tracks into the adapter's list and shows the channels and groups,
 * an empty notice or an error. The activity and fragment are held weakly, so the UI phases do
 * nothing once they are gone.
 */
package app.playlist.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivetor.stream.player.MainActivity;
import com.brivetor.stream.player.R;

import app.channel.list.ChannelAdapter;
import app.player.ui.AllChannelsFragment;
import app.playlist.parser.Channel;
import app.playlist.parser.Playlist;
import app.playlist.parser.PlaylistParser;
import app.playlist.parser.TrackListener;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistLoadTask extends AsyncTask<Void, Void, Map<String, Object>> {

    /**
     * Held weakly so a long parse does not keep a closed activity alive; both UI callbacks check
     * it before touching anything.
     */
    public final WeakReference<MainActivity> activityRef;
    public final WeakReference<Context> contextRef;
    public final WeakReference<AllChannelsFragment> parserRef;
    public final String url;
    /**
     * Caller-owned list that onPostExecute replaces wholesale before notifying adapter.
     */
    public final List<Channel> tracks;

    public final boolean showToast;
    public final InputStream inputStream;
    public final ChannelAdapter adapter;
    /**
     * groupTitles and groupedTracks are parallel: the title at index i names the track list at the
     * same index in groupedTracks. TrackCollector appends to them from the background thread.
     */
    public final List<String> groupTitles;
    public final List<List<Channel>> groupedTracks;

    /**
     * A fresh Playlist per task, so its tracks start empty; TrackCollector adds to it, and the M3U
     * branch of the parser sets its header through TrackCollector.outer.
     */
    public final Playlist playlist = new Playlist();

    public PlaylistLoadTask(
            MainActivity activity,
            AllChannelsFragment parserFragment,
            String url, boolean showToast, InputStream inputStream,
            List<Channel> tracks,
            ChannelAdapter adapter,
            final List<String> groupTitles,
            final List<List<Channel>> groupedTracks) {

        this.activityRef = new WeakReference<>(activity);
        // Points at the same activity as activityRef; doInBackground uses it only to build the
        // error text.
        this.contextRef = new WeakReference<>(activity);
        this.parserRef = new WeakReference<>(parserFragment);

        this.url = url;

        this.showToast = showToast;
        this.inputStream = inputStream;
        this.tracks = tracks;

        this.adapter = adapter;
        this.groupTitles = groupTitles;
        this.groupedTracks = groupedTracks;
    }

    /**
     * Handed to the parser, which casts it back to TrackCollector, so it has to stay this type.
     */
    public final TrackListener listener = new TrackCollector();

    // collects parsed tracks into the playlist and their groups
    public class TrackCollector implements TrackListener {
        /**
         * Gives the parser a path back to this task's playlist for storing the M3U header.
         */
        public final PlaylistLoadTask outer = PlaylistLoadTask.this;

        /**
         * Runs once per finished track on the background thread, because parse is called from
         * doInBackground. A null or empty name becomes a single space. A track with a non-empty
         * group joins that group's list. A first-seen title and its new list are added together,
         * so both lists keep matching indices. Every track, grouped or not, is also appended to
         * playlist.tracks in parse order.
         */
        @Override
        public void onTrack(Channel item) {
            String name = item.name;
            if (name == null || name.isEmpty()) item.name = " ";

            String group = item.group;
            if (group != null && !group.equals("")) {
                // Group processing
                if (! groupTitles.contains(group)) {
                    // this is a new group
                    groupTitles.add(group);
                    List<Channel> list = new ArrayList<>(); list.add(item);
                    groupedTracks.add(list);
                } else {
                    // get the list of this group
                    int index = groupTitles.indexOf(group);
                    // A title is added only when absent, so indexOf finds its single entry.
                    if (index > -1) groupedTracks.get(index).add(item);
                }
            }

            playlist.tracks.add(item);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        MainActivity activity = activityRef.get();
        // If the activity is gone or finishing, the lists are left as they are.
        if (activity == null || activity.isFinishing()) return;

        // Cleared on the UI thread before the parser starts appending, so a reload does not mix
        // old and new groups.
        groupTitles.clear();
        groupedTracks.clear();
        AllChannelsFragment parser = parserRef.get();
        if (parser != null) {
            parser.progressBar.setVisibility(View.VISIBLE);
            if (parser.errorInfo.getVisibility() == View.VISIBLE) {
                parser.errorInfo.setVisibility(View.GONE);
            }
            if (parser.startInfo.getVisibility() == View.VISIBLE) {
                parser.startInfo.setVisibility(View.GONE);
            }
            if (parser.noChannelInfo.getVisibility() == View.VISIBLE) {
                parser.noChannelInfo.setVisibility(View.GONE);
            }
            // All content views stay hidden until onPostExecute decides which one to show.
            parser.channelRecyclerView.setVisibility(View.GONE);
            parser.groupRecyclerView.setVisibility(View.GONE);
            parser.groupSpinnerWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public Map<String, Object> doInBackground(Void... voids) {
        Map<String, Object> result = new HashMap<>();

        Context context = contextRef.get();
        try {
            // Lazily created static shared by every load; its pendingTrack field carries state
            // across the lines of one parse.
            if (PlaylistParser.instance == null) PlaylistParser.instance = new PlaylistParser();
            PlaylistParser.instance.parse(url, listener, context, inputStream);
            // "result" is put on every path, which the unboxing cast in onPostExecute depends on.
            result.put("result", true);

        } catch (Exception e) {
            // with the activity collected there is no context for the message, and nothing shows it
            if (context == null) { result.put("result", false); return result; }
            // Only the last path segment is named: url "/sdcard/lists/tv.m3u" gives "tv.m3u". The
            // exception's message follows on a new line.
            String[] parts = url.split("/");
            String message = context.getString(R.string.error_file_load,  parts[parts.length - 1]) + '\n' + e.getMessage();
            result.put("result", false);
            result.put("result_message", message);
        }

        return result;
    }

    @Override
    public void onPostExecute(Map<String, Object> result) {
        super.onPostExecute(result);
        MainActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;

        AllChannelsFragment parser = parserRef.get();
        if (parser != null) {
            Context context = contextRef.get();
            parser.progressBar.setVisibility(View.GONE);

            if ((boolean) result.get("result")) {
                // The shared list changes only here on the UI thread, so the adapter never sees a
                // half-parsed playlist.
                tracks.clear();
                tracks.addAll(playlist.tracks);
                if (tracks.size() > 0) parser.channelRecyclerView.scrollToPosition(0);
                adapter.notifyDataSetChanged();

                // The group selector appears only when at least one track carried a non-empty
                // group.
                if (groupTitles.size() > 0) {
                    parser.groupSpinnerWrapper.setVisibility(View.VISIBLE);
                    parser.updateGroups(groupTitles);
                }
                if (tracks.size() > 0) {
                    parser.channelRecyclerView.setVisibility(View.VISIBLE);
                }
                else {
                    parser.noChannelInfo.setVisibility(View.VISIBLE);
                }
                if (showToast) Toast.makeText(context, R.string.playlist_loaded, Toast.LENGTH_LONG).show();
            } else {
                // The same text that doInBackground built is shown in the error view's message
                // field.
                String errorMessage = String.valueOf(result.get("result_message"));
                parser.channelRecyclerView.setVisibility(View.GONE);
                TextView errorMessageTv = parser.errorInfo.findViewById(R.id.tvErrorMessage);
                errorMessageTv.setText(errorMessage);
                parser.errorInfo.setVisibility(View.VISIBLE);
            }
        }
    }
}
