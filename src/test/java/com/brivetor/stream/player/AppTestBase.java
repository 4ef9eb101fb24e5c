/*
 * Provides the helpers the app tests share. launch starts MainActivity through Robolectric and
 * then waits for the channel load, and idle runs pending main-looper work. awaitLoad and waitUntil
 * poll with short sleeps for up to ten seconds. writeFile and savePath prepare a playlist file and
 * the stored path the app reads on start, and rows lays out a RecyclerView so its rows can be
 * read.
 */
package com.brivetor.stream.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.iptv.playlist.FavoritesDbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Launches the app as the system does and reads what its lists show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Three channels, two in group News and one in Talk. Two names contain bbc in different case,
     * which the search tests rely on. The URLs point at the loopback address.
     */
    public static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-logo=\"http://127.0.0.1:1/a.png\" group-title=\"News\",BBC News\n"
            + "http://127.0.0.1:1/bbc.m3u8\n"
            + "#EXTINF:-1 group-title=\"Talk\",CNN\n"
            + "http://127.0.0.1:1/cnn.m3u8\n"
            + "#EXTINF:-1 group-title=\"News\",bbc one\n"
            + "http://127.0.0.1:1/one.m3u8\n";

    @Before
    public void resetSingletons() {
        // The helper is a static slot that would otherwise keep a database from an earlier test in
        // the same JVM.
        FavoritesDbHelper.instance = null;
    }

    public static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        awaitLoad(activity);
        return activity;
    }

    public static MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The task is read once, before polling. After the loop one more idle lets the finished task's
     * posted work run, and if ten seconds pass it returns anyway.
     */
    public static void awaitLoad(MainActivity activity) {
        AsyncTask<?, ?, ?> task = activity.channelsFragment.loadTask;
        long end = System.currentTimeMillis() + 10000;
        while (task != null && task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            sleep(10);
            idle();
        }
        idle();
    }

    /**
     * Returns silently on timeout, so the caller's next assertion reports the failure.
     */
    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(10);
            idle();
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static File writeFile(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The name may hold subfolders, for example volume/lists/a.m3u; they are created first,
        // and an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    public static void savePath(String path) {
        // commit writes synchronously, so a launch right afterwards finds the path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("path", path).commit();
    }

    /** The "number. name" text of each row the list shows. */
    public static List<String> rows(RecyclerView list) {
        // An exact 480 by 4000 pixel measure and layout makes the list create its row views; the
        // height leaves room for every row of the test playlists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joining the two views' texts gives, for example, "1. BBC News".
            rows.add(((TextView) row.findViewById(R.id.num)).getText() + "" + ((TextView) row.findViewById(R.id.name)).getText());
        }
        return rows;
    }
}
