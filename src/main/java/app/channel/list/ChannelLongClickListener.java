/*
 * Records the long-pressed row's adapter position in the adapter before the row's context menu is
 * built.
 */
package app.channel.list;

import android.view.View;

public class ChannelLongClickListener implements View.OnLongClickListener {

    public final ChannelAdapter.ChannelViewHolder holder;
    public final ChannelAdapter adapter;

    public ChannelLongClickListener(ChannelAdapter adapter, ChannelAdapter.ChannelViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.selectedPosition = holder.getAdapterPosition();
        // Returning false leaves the long press unconsumed, so the view goes on to show its
        // context menu.
        return false;
    }
}
