package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Job 3: menu Add URL, dialog, OK, against a server on this machine. */
public class UrlLoadTest extends AppTestBase {

    public HttpServer server;
    public String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port and backlog 0 takes the system default; base is
        // built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            byte[] body = M3U.getBytes("UTF-8");
            // The exact length is sent before the body, and closing the body stream completes the
            // exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    public static AlertDialog typeUrl(MainActivity activity, String url) {
        shadowOf(activity).clickMenuItem(R.id.add_url);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtUrl)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void goodUrlDownloadsSavesPathAndLists() {
        MainActivity activity = launch();
        AlertDialog dialog = typeUrl(activity, base + "/list.m3u");
        assertFalse(dialog.isShowing());
        // The download does not finish within the click, so the test waits for three channels and
        // then for the load to end. A second launch must list the same three channels from the
        // saved path.
        waitUntil(() -> activity.channelsFragment.channels.size() == 3);
        awaitLoad(activity);
        assertEquals(3, activity.channelsFragment.channels.size());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.playlist_loaded), ShadowToast.getTextOfLatestToast());
        String path = activity.preferences.getString("path", "");
        assertTrue(path, path.endsWith("/list.m3u"));

        assertEquals(3, launch().channelsFragment.channels.size());
    }

    @Test
    public void invalidUrlKeepsTheDialog() {
        MainActivity activity = launch();
        // Text that is not a URL must keep the dialog open and toast error_invalid_url.
        AlertDialog dialog = typeUrl(activity, "not a url");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_invalid_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPlaylistToastsTheError() {
        MainActivity activity = launch();
        AlertDialog dialog = typeUrl(activity, base + "/missing.m3u");
        assertFalse(dialog.isShowing());
        // The 404 must reach the user as the error string formatted with HTTP 404, with no
        // channels added.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(activity.getString(R.string.error, "HTTP 404")));
        assertEquals(0, activity.channelsFragment.channels.size());
    }
}
