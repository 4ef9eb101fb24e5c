/*
 * Fetches a URL with HttpURLConnection on a new thread started by the constructor and writes the
 * body to a file in the app's files folder. It then passes the file's absolute path, or the error
 * message, to a DownloadListener.
 */
package app.iptv.playlist;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a playlist on its own thread into the app's files folder, under the URL's file name so
 * that its extension still tells the parser the format, and reports the saved file's path.
 */
public class PlaylistDownloader {

    /**
     * Both methods are called on the download thread, not on the thread that created the
     * downloader.
     */
    public interface DownloadListener {
        void onSuccess(String path);

        void onFailure(String message);
    }

    public PlaylistDownloader(Activity activity, final Context context, final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onSuccess(download(context, url));
                } catch (Exception e) {
                    listener.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Blocks until the whole body is written; the constructor runs it on its own thread.
     */
    public static String download(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 fails; for example, a 404 gives "HTTP 404 Not Found".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String name = Uri.parse(url).getLastPathSegment();
            File file = new File(context.getFilesDir(), name == null ? "playlist.m3u" : name);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int count;
                while ((count = in.read(buf)) != -1) out.write(buf, 0, count);
            }
            return file.getAbsolutePath();
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            connection.disconnect();
        }
    }
}
