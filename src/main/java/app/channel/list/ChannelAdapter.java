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

import d.b.a.g;
import d.b.a.g$a;
import d.b.a.h;
import d.b.a.l.w.c.i;
import d.b.a.l.w.c.l;
import d.b.a.l.w.c.q;
import d.b.a.p.e;
import d.b.a.r.j;

import java.util.List;

/**
 * Binds visibleChannels, which is allChannels or a filtered list of it, as rows or grid cells
 * depending on isList.
 */
public class ChannelAdapter extends RecyclerView.e implements Filterable {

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
        this.placeholderLogo = c.b.d.a.a.b(context, R.drawable.channel_logo);
    }

    @Override
    public int a() {
        return visibleChannels.size();
    }

    @Override
    public Filter getFilter() {
        return new ChannelFilter(this);
    }

    @Override
    public void d(RecyclerView.z viewHolder, int position) {
        ChannelAdapter.ChannelViewHolder holder = (ChannelAdapter.ChannelViewHolder) viewHolder;
        Channel channel = visibleChannels.get(position);
        // Numbers are 1-based positions in the visible list, so they change after filtering.
        // Position 0 shows "1. ".
        holder.numberView.setText((position + 1) + ". ");
        holder.nameView.setText(channel.name);
        // A fresh listener on each bind keeps it tied to this holder's current position. f clears
        // it on recycle.
        holder.a_4.setOnLongClickListener(new ChannelLongClickListener(this, holder));

        // Load the channel logo into the view, with the placeholder shown while loading and on error.
        h requestManager = d.b.a.b_2.d(context);
        String logoUrl = channel.logo;
        g request = new g(requestManager.a_4, requestManager, Drawable.class, requestManager.b);
        request.F = logoUrl;
        request.I = true;
        g requestBuilder = request.a(new e().i(placeholderLogo).e(placeholderLogo));
        ImageView logoView = holder.logoView;
        j.a();
        // A layout without the logo view fails here, before any load is started.
        if (logoView == null) {
            throw new NullPointerException("Argument must not be null");
        }
        d.b.a.p.a options;
        // Chooses the options passed to t. A copy from b_4() with a scale-type-specific strategy
        // and transformation is used only when bit 2048 of a_4 is unset, n is true and the view
        // has a scale type. Every other case, including an unmatched scale type, passes
        // requestBuilder itself.
        resolveOptions: {
            scaleTypeOptions: {
                if (!d.b.a.p.a.f(requestBuilder.a_4, 2048) && requestBuilder.n && logoView.getScaleType() != null) {
                    d.b.a.p.a cloned;
                    l strategy;
                    d.b.a.l.w.c.j transformation;
                    switch (g$a.$SwitchMap$android$widget$ImageView$ScaleType[logoView.getScaleType().ordinal()]) {
                        case 1:
                            options = requestBuilder.b_4().g(l.c, new i());
                            break resolveOptions;
                        case 2:
                            cloned = requestBuilder.b_4();
                            strategy = l.b;
                            transformation = new d.b.a.l.w.c.j();
                            break;
                        case 3:
                        case 4:
                        case 5:
                            options = requestBuilder.b_4().g(l.a, new q());
                            options.y = true;
                            break resolveOptions;
                        case 6:
                            cloned = requestBuilder.b_4();
                            strategy = l.b;
                            transformation = new d.b.a.l.w.c.j();
                            break;
                        default:
                            break scaleTypeOptions;
                    }
                    options = cloned.g(strategy, transformation);
                    options.y = true;
                    break resolveOptions;
                }
            }
            options = requestBuilder;
        }
        Class transcodeClass = requestBuilder.C;
        d.b.a.p.h.e target;
        // A Bitmap transcode class gets a b_2 target and any Drawable subtype gets a d_2 target.
        // Any other class throws.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new d.b.a.p.h.b_2(logoView);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new d.b.a.p.h.d_2(logoView);
        }
        requestBuilder.t(target, null, options, d.b.a.r.e.a);

        // Keyed by position, so a later bind at the same position replaces the entry. f does not
        // remove entries.
        holders.put(position, holder);
    }

    @Override
    public RecyclerView.z e(ViewGroup parent, int viewType) {
        // isList is read only when a holder is created, so changing it affects only holders
        // created afterwards.
        int layoutRes = isList ? R.layout.list_item_row : R.layout.list_item_grid;
        View view = inflater.inflate(layoutRes, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void f(RecyclerView.z holder) {
        ChannelAdapter.ChannelViewHolder channelViewHolder = (ChannelAdapter.ChannelViewHolder) holder;
        channelViewHolder.a_4.setOnLongClickListener(null);
    }

    public Channel getChannel(int position) {
        // position indexes the filtered visibleChannels, not allChannels.
        return visibleChannels.get(position);
    }

    public class ChannelViewHolder extends RecyclerView.z implements View.OnClickListener {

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
            if (itemClickListener != null) itemClickListener.onItemClick(v, e());
        }
    }

    public interface ItemClickListener {

        void onItemClick(View view, int position);

    }
}
