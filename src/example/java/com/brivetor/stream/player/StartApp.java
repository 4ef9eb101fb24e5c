/*
 * Runs MainActivity under Robolectric with native graphics and waits until the channel list's
 * background load has finished. It then prints the toolbar title, each tab with the selected one
 * marked, and the visible texts of the current page. Finally it draws the whole window into a PNG.
 * Printing walks the view tree recursively: printVisible skips hidden subtrees and prints list
 * rows through rowText, which joins every text below a row.
 */
package com.brivetor.stream.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher would, or with a VIEW intent for the playlist
 * file given in the "playlist" property, prints what the screen shows and saves a PNG of it.
 * An example, not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner build the Android
        // environment; the process exits with 0 when the run succeeded and 1 otherwise.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String playlist = System.getProperty("playlist", "");
        // An empty property means a launcher start. Otherwise the path is made absolute before it
        // becomes a file URI, so a relative name such as lists/a.m3u resolves against the working
        // folder.
        Intent intent = playlist.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(playlist).getAbsoluteFile()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The load runs on an AsyncTask, and each pass sleeps and then drains the main looper so
        // the task's results reach the UI. There is no time limit, and a null task means no load
        // was started.
        while (activity.channelsFragment.loadTask != null
                && activity.channelsFragment.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Toolbar: " + activity.toolbar.getTitle());
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + activity.tabLayout.getTabAt(i).getText()
                    + (activity.tabLayout.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        // Page 0 of the pager is the favorites page; any other page prints the channel list.
        View page = activity.viewPager.getCurrentItem() == 0
                ? activity.favoritesFragment.getView() : activity.channelsFragment.getView();
        printVisible(page);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Defaults to target/screen.png under the working folder; an existing file there is
        // overwritten.
        File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    // Prints the visible texts of the page, one list row per line.
    private static void printVisible(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before ViewGroup because a RecyclerView is one; only the rows it currently holds
        // as children are printed.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("Row: " + rowText(list.getChildAt(i)).trim());
            }
        } else if (view instanceof TextView) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printVisible(group.getChildAt(i));
            }
        }
    }

    private static String rowText(View view) {
        // Unlike printVisible, this ignores visibility and joins texts with no separator, so a row
        // with the texts "1. " and "BBC News" yields "1. BBC News".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(rowText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
