/*
 * Sets item offsets for a RecyclerView, choosing the spacing once in the constructor from whether
 * it decorates a list or a grid.
 */
package app.iptv.playlist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps list rows one pixel apart, and grid cells a small margin apart.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final int space;
    public final boolean isList;

    public DividerItemDecoration(Context context, boolean isList) {
        this.isList = isList;
        // Grid spacing is 4 dp in pixels, truncated by the cast: density 1.5 gives 6, density 2
        // gives 8.
        this.space = isList ? 1 : (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isList) {
            // Only the bottom gets space, so rows sit one pixel apart; grid cells get it on every
            // side, so neighbours end up 2 × space apart.
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(space, space, space, space);
        }
    }
}
