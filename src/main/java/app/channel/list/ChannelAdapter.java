/*
 * Binds Channel items to RecyclerView rows or grid cells, showing a 1-based number, the name and a
 * logo loaded through Glide. allChannels holds the full list, while visibleChannels is what is
 * counted, bound and looked up. ChannelFilter replaces visibleChannels and
 * ChannelLongClickListener writes selectedPosition, both through this adapter's public fields.
 * Clicks go to the optional ItemClickListener with the adapter position, and the hosting context,
 * cast to MainActivity, supplies every row's context menu.
 */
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.util.Util;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Used both for Glide requests and, cast to MainActivity, as every row's context menu
     * listener.
     */
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Full unfiltered list; ChannelFilter reads it on its worker thread and returns it unchanged
     * for an empty query.
     */
    public final List<Channel> allChannels;
    /**
     * Starts as the same list object as allChannels and is swapped by
     * ChannelFilter.publishResults; getItemCount, onBindViewHolder and getChannel all index this
     * list.
     */
    public List<Channel> visibleChannels;
    /**
     * Chooses the row or grid layout only when holders are created, so changing it affects only
     * holders inflated afterwards.
     */
    public boolean isList;
    /**
     * Keyed by bound position; each bind overwrites the entry for its position with the holder
     * that last showed it.
     */
    public final SparseArray<ChannelViewHolder> holders;
    /**
     * Loaded once and reused as both the loading and the error image for every logo.
     */
    public final Drawable placeholderLogo;

    /**
     * Set by ChannelLongClickListener to the long-pressed row's adapter position; it stays 0 until
     * the first long press.
     */
    public int selectedPosition;

    public ItemClickListener itemClickListener;

    public ChannelAdapter(Context context, List<Channel> channels, boolean list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.allChannels = channels;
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
        // Numbers follow the visible list, so after filtering to three matches they read 1., 2.,
        // 3. whatever the channels' places in allChannels.
        holder.numberView.setText((position + 1) + ". ");
        holder.nameView.setText(channel.name);
        // A new listener per bind captures this holder; onViewRecycled removes it again.
        holder.itemView.setOnLongClickListener(new ChannelLongClickListener(this, holder));

        // Load the channel logo into the view, with the placeholder shown while loading and on error.
        RequestManager requestManager = Glide.with(context);
        String logoUrl = channel.logo;
        RequestBuilder<Drawable> request = requestManager.asDrawable().load(logoUrl);
        RequestBuilder<Drawable> requestBuilder = request.apply(new RequestOptions().placeholder(placeholderLogo).error(placeholderLogo));
        ImageView logoView = holder.logoView;
        // Throws unless called on the main thread.
        Util.assertMainThread();
        if (logoView == null) {
            throw new NullPointerException("Argument must not be null");
        }
        RequestBuilder<Drawable> options;
        // Chooses the builder that into is called on. A copy from clone() with a scale-type-specific
        // optional transformation is used only when no transformation is set yet, one is allowed and
        // the view has a scale type. Every other case, including an unmatched scale type, passes
        // requestBuilder itself.
        resolveOptions: {
            scaleTypeOptions: {
                // Example: a CENTER_CROP view with no transformation yet gets a cloned builder
                // with optionalCenterCrop, leaving requestBuilder unchanged; a CENTER view reaches
                // the default and keeps requestBuilder.
                if (!requestBuilder.isTransformationSet() && requestBuilder.isTransformationAllowed() && logoView.getScaleType() != null) {
                    switch (logoView.getScaleType()) {
                        case CENTER_CROP:
                            options = requestBuilder.clone().optionalCenterCrop();
                            break resolveOptions;
                        case CENTER_INSIDE:
                        case FIT_XY:
                            options = requestBuilder.clone().optionalCenterInside();
                            break resolveOptions;
                        case FIT_CENTER:
                        case FIT_START:
                        case FIT_END:
                            options = requestBuilder.clone().optionalFitCenter();
                            break resolveOptions;
                        default:
                            break scaleTypeOptions;
                    }
                }
            }
            options = requestBuilder;
        }
        // Fixed to Drawable.class, so the checks below always take the DrawableImageViewTarget
        // branch.
        Class transcodeClass = Drawable.class;
        ViewTarget target;
        // A Bitmap transcode class gets a BitmapImageViewTarget and any Drawable subtype gets a
        // DrawableImageViewTarget.
        // Any other class throws.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new BitmapImageViewTarget(logoView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new DrawableImageViewTarget(logoView);
        }
        // Starts the load into the logo view; Glide clears any earlier request on the same view,
        // so a rebound holder does not show the previous channel's logo.
        options.into(target);

        // Recorded after the load is started, so the map holds the holder now showing this
        // position.
        holders.put(position, holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not read; every holder uses the layout chosen by isList.
        int layoutRes = isList ? R.layout.list_item_row : R.layout.list_item_grid;
        View view = inflater.inflate(layoutRes, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ChannelAdapter.ChannelViewHolder channelViewHolder = (ChannelAdapter.ChannelViewHolder) holder;
        // Drops the listener, and with it its reference to this holder, until the next bind sets a
        // new one.
        channelViewHolder.itemView.setOnLongClickListener(null);
    }

    public Channel getChannel(int position) {
        // Indexes the filtered list, so a position from a click or from selectedPosition maps to
        // the channel currently shown there.
        return visibleChannels.get(position);
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView logoView;
        public TextView numberView, nameView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            // Both layouts need views with ids logo, num and name; a missing logo view makes
            // onBindViewHolder throw its NullPointerException.
            logoView = itemView.findViewById(R.id.logo);
            numberView = itemView.findViewById(R.id.num);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
            // Throws ClassCastException unless the adapter's context is a MainActivity.
            itemView.setOnCreateContextMenuListener((MainActivity) context);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION while an update is pending and is
            // passed on unchecked; clicks are dropped when no listener is set.
            if (itemClickListener != null) itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {

        /**
         * position is an index into visibleChannels, usable with getChannel.
         */
        void onItemClick(View view, int position);

    }
}
