package app.common.file.util;

import com.brivetor.stream.player.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Fills the file browser's rows with a folder's entries: an "Icon" and a "Name" per row, and the
 * row's full path at the same index in path. Folders come first, then files, each by name.
 */
public class FileListPopulator {

    public static void populate(File folder, FileFilter filter, ArrayList<HashMap<String, String>> fileList,
                                ArrayList<String> path, String parent) {
        fileList.clear();
        path.clear();
        if (parent != null) {
            addRow(fileList, path, R.drawable.ic_folder, "..", parent);
        }
        File[] files = folder.listFiles(filter);
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) addRow(fileList, path, R.drawable.ic_folder, file.getName(), file.getPath());
        }
        for (File file : files) {
            if (!file.isDirectory()) addRow(fileList, path, R.drawable.ic_file, file.getName(), file.getPath());
        }
    }

    public static void addRow(ArrayList<HashMap<String, String>> fileList, ArrayList<String> path, int icon,
                              String name, String filePath) {
        HashMap<String, String> row = new HashMap<>();
        row.put("Icon", String.valueOf(icon));
        row.put("Name", name);
        fileList.add(row);
        path.add(filePath);
    }
}
