package app.common.view.layout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out a channel list as a vertical list ("list") or as a grid of cells ("grid").
 */
public class FileListPopulator {

    public static final int GRID_COLUMNS = 3;

    public static void applyLayoutManager(Context context, RecyclerView recyclerView, String mode) {
        if (mode.equals("list")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else if (mode.equals("grid")) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
        }
    }
}
