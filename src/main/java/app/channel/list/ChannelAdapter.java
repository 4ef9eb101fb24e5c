package app.channel.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetor.stream.player.MainActivity;
import com.brivetor.stream.player.R;

import app.playlist.parser.Channel;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Binds visibleChannels, which is allChannels or a filtered list of it, as rows or grid cells
 * depending on isList.
 */
public class ChannelAdapter extends RecyclerView.Adapter implements Filterable {

    public final Context context;
    public final LayoutInflater inflater;
    public final List<Channel> allChannels;
    public List<Channel> visibleChannels;
    public boolean isList;
    public final SparseArray<ChannelViewHolder> holders;
    public final Drawable placeholderLogo;

    public int selectedPosition;

    public ItemClickListener itemClickListener;

    public ChannelAdapter(Context context, List<Channel> channels, boolean list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.allChannels = channels;
        // Both fields start as the same list instance, and an empty filter query restores that
        // instance.
        this.visibleChannels = channels;
        this.isList = list;
        this.holders = new SparseArray<>();
        this.placeholderLogo = AppCompatResources.getDrawable(context, R.drawable.channel_logo);
    }

    @Override
    public int getItemCount() {
        return visibleChannels.size();
    }

    @Override
    public Filter getFilter() {
        return new ChannelFilter(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChannelAdapter.ChannelViewHolder holder = (ChannelAdapter.ChannelViewHolder) viewHolder;
        Channel channel = visibleChannels.get(position);
        // Numbers are 1-based positions in the visible list, so they change after filtering.
        // Position 0 shows "1. ".
        holder.numberView.setText((position + 1) + ". ");
        holder.nameView.setText(channel.name);
        // A fresh listener on each bind keeps it tied to this holder's current position. onViewRecycled clears
        // it on recycle.
        holder.itemView.setOnLongClickListener(new ChannelLongClickListener(this, holder));

        // Load the channel logo into the view, with the placeholder shown while loading and on error.
        Glide.with(context).load(channel.logo)
                .apply(new RequestOptions().placeholder(placeholderLogo).error(placeholderLogo))
                .into(holder.logoView);

        // Keyed by position, so a later bind at the same position replaces the entry. onViewRecycled does not
        // remove entries.
        holders.put(position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isList is read only when a holder is created, so changing it affects only holders
        // created afterwards.
        int layoutRes = isList ? R.layout.list_item_row : R.layout.list_item_grid;
        View view = inflater.inflate(layoutRes, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ChannelAdapter.ChannelViewHolder channelViewHolder = (ChannelAdapter.ChannelViewHolder) holder;
        channelViewHolder.itemView.setOnLongClickListener(null);
    }

    public Channel getChannel(int position) {
        // position indexes the filtered visibleChannels, not allChannels.
        return visibleChannels.get(position);
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView logoView;
        public TextView numberView, nameView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.logo);
            numberView = itemView.findViewById(R.id.num);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
            // context must be a MainActivity, or creating a holder throws ClassCastException.
            itemView.setOnCreateContextMenuListener((MainActivity) context);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set.
            if (itemClickListener != null) itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {

        void onItemClick(View view, int position);

    }
}
