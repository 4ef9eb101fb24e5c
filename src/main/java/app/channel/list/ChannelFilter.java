/*
 * Filters the adapter's channels by a case-insensitive substring of their names, building the
 * result on the filter's worker thread, then swapping it into the adapter's visible list and
 * refreshing every row.
 */
package app.channel.list;

import android.widget.Filter;

import app.playlist.parser.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelFilter extends Filter {

    public final ChannelAdapter adapter;

    public ChannelFilter(ChannelAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        // A null constraint throws here; an empty one yields allChannels itself, not a copy.
        String query = charSequence.toString();
        List<Channel> tempList;
        if (query.isEmpty()) {
            tempList = adapter.allChannels;
        } else {
            tempList = new ArrayList<>();
            for (Channel c : adapter.allChannels) {
                // Both sides use toLowerCase with the default locale, so the query "news" keeps a
                // channel named "World NEWS".
                if (c.name.toLowerCase().contains(query.toLowerCase())) tempList.add(c);
            }
        }
        // Runs on the filter's worker thread: visibleChannels is assigned only in publishResults,
        // on the UI thread.
        FilterResults filterResults = new FilterResults();
        filterResults.values = tempList;
        filterResults.count = tempList.size();
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        adapter.visibleChannels = (List<Channel>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
