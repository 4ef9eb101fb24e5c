package app.iptv.playlist;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts folders and the files whose extension is one of the given ones, in any case.
 */
public class ExtensionFileFilter implements FileFilter {

    public final String[] extensions;

    public ExtensionFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
