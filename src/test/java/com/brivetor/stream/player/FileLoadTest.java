/*
 * Covers both ways of choosing a playlist. For the system picker, the test clicks the menu item,
 * takes the chooser intent Robolectric recorded and feeds a result back with receiveResult. For
 * the built-in browser, it registers storage volumes and grants the storage permission through
 * onRequestPermissionsResult. It then finds the dialog's ListView, clicks its rows and reads each
 * row's Name. A denied permission is checked by searching the layout for the snackbar's text, and
 * the extension filter is tested on its own.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.iptv.playlist.ExtensionFileFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 4 and 5: the system picker's answer and the built-in file browser. */
public class FileLoadTest extends AppTestBase {

    @Test
    public void pickedDocumentIsSavedAndLoaded() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.select_file);
        // The started intent is a chooser, and the picker itself is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        Uri uri = Uri.parse("content://documents/picked.m3u");
        // The shadow content resolver answers this URI with the sample playlist bytes, so no real
        // provider is needed.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(M3U.getBytes()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        awaitLoad(activity);
        assertEquals(3, activity.channelsFragment.channels.size());
        // The stored path is the URI string, not a file path.
        assertEquals(uri.toString(), activity.preferences.getString("path", ""));
    }

    @Test
    public void pickedDocumentThatCannotBeOpenedToasts() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.select_file);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A file URI that does not exist makes the app show a toast and load no channels.
        Uri missing = Uri.fromFile(new File("/nonexistent/gone.m3u"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(missing));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.channelsFragment.channels.size());
    }

    public static ListView fileList(MainActivity activity) {
        // Searches the dialog's view tree depth first and returns the first ListView, or null when
        // there is none.
        return find((ViewGroup) activity.fileDialog.getWindow().getDecorView());
    }

    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup) {
                ListView found = find((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((HashMap<String, String>) list.getAdapter().getItem(i)).get("Name"));
        }
        return names;
    }

    @Test
    public void grantedPermissionOpensBrowserThatLoadsAPlaylist() throws Exception {
        File volume = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volume");
        File lists = new File(volume, "lists");
        lists.mkdirs();
        writeFile("volume/lists/a.m3u", M3U);
        // b.txt is rejected by the browser's extension filter, which is why it never appears in
        // the lists below.
        writeFile("volume/lists/b.txt", "not a playlist");
        writeFile("volume/lists/c.xspf", PlaylistLoadingTest.XSPF);
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // A removable volume at a path that does not exist is registered first; the next asserts
        // show the browser still opening at the non-removable internal volume.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", new File("/removable"), "Card",
                Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("internal", volume, "Internal",
                Process.myUserHandle(), "mounted").setIsRemovable(false).build());

        MainActivity activity = launch();
        // Request code 1 with the read permission granted opens the file dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(activity.fileDialog.isShowing());
        ListView list = fileList(activity);
        assertEquals(List.of("lists"), names(list));
        // The current folder's path is shown in the first child of the list's parent.
        assertEquals(volume.getPath(), ((TextView) ((ViewGroup) list.getParent()).getChildAt(0)).getText().toString());

        // Position 0 opens lists, whose rows are "..", then a.m3u and c.xspf sorted by name.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("..", "a.m3u", "c.xspf"), names(list));
        // The ".." row leads back to the start folder, where no ".." row is added.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("lists"), names(list));
        // Enters lists again and then picks a.m3u at position 1. That closes the dialog, switches
        // to page 1 and loads three channels.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        idle();
        awaitLoad(activity);
        assertFalse(activity.fileDialog.isShowing());
        assertEquals(3, activity.channelsFragment.channels.size());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.playlist_loaded), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.preferences.getString("path", "").endsWith("a.m3u"));
    }

    @Test
    public void deniedPermissionShowsSnackbar() {
        MainActivity activity = launch();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The snackbar is found by its text anywhere under coordinatorLayout.
        assertNotNull(find(activity.findViewById(R.id.coordinatorLayout), activity.getString(R.string.error_permission_denied)));
    }

    private static View find(View view, String text) {
        // Depth-first search for a TextView whose text equals the given string; returns null if
        // there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void extensionFilterAcceptsFoldersAndPlaylistsInAnyCase() throws Exception {
        ExtensionFileFilter filter = new ExtensionFileFilter(new String[]{"m3u", "m3u8", "xspf"});
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "filter.m3u.d");
        dir.mkdirs();
        // A folder passes even though its name ends in .m3u.d, because folders always pass.
        assertTrue(filter.accept(dir));
        // UPPER.M3U8 passes because both the name and the extension are lowercased before
        // comparing.
        assertTrue(filter.accept(writeFile("UPPER.M3U8", "")));
        // list.m3u.txt ends in .txt and fails. A file named just m3u fails too, because the match
        // needs a dot before the extension.
        assertFalse(filter.accept(writeFile("list.m3u.txt", "")));
        assertFalse(filter.accept(writeFile("m3u", "")));
    }
}
