/*
 * Tests the player's track selection dialog on a real MP4 clip. playClip copies the clip from test
 * resources, starts PlayerActivity on it and polls until the track selector has mapped track info,
 * since renderer indices come from it. rendererOfType finds the renderer for a track type. Tests
 * open the dialog through the select_tracks button or call TrackSelectionApplyListener directly,
 * then check DefaultTrackSelector parameters.
 */
package com.brivetor.stream.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import app.player.ui.TrackSelectionApplyListener;
import app.player.ui.TrackSelectionDialog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;

/** Job 13: the track selection dialog of the player. */
public class TrackSelectionTest extends AppTestBase {

    /**
     * The clip is copied into the cache directory so it has a file URI for the intent;
     * REPLACE_EXISTING lets repeated runs overwrite it.
     */
    public static PlayerActivity playClip() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (InputStream in = TrackSelectionTest.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent("singleFile").putExtra("url", Uri.fromFile(clip).toString()).putExtra("title", "Clip");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The player prepares on its own thread, so the loop idles the main looper 10 ms and
        // sleeps 5 ms in turn until mapped info appears. It gives up after 10 s of wall time and
        // then returns the player with that info still null.
        long end = System.currentTimeMillis() + 10000;
        while (player.trackSelector.getCurrentMappedTrackInfo() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(5);
        }
        return player;
    }

    /**
     * Returns the first renderer of the given type that has at least one track group, or -1; a
     * renderer of the right type but no groups is skipped.
     */
    public static int rendererOfType(MappingTrackSelector.MappedTrackInfo info, int type) {
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (info.getRendererType(i) == type && info.getTrackGroups(i).length > 0) return i;
        }
        return -1;
    }

    @Test
    public void okAppliesTheChoiceAndCancelChangesNothing() throws Exception {
        PlayerActivity player = playClip();
        MappingTrackSelector.MappedTrackInfo info = player.trackSelector.getCurrentMappedTrackInfo();
        int audio = rendererOfType(info, C.TRACK_TYPE_AUDIO);
        assertTrue(audio >= 0);

        player.findViewById(R.id.select_tracks).performClick();
        idle();
        assertTrue(player.isDialogShown);
        TrackSelectionDialog dialog = (TrackSelectionDialog) player.getSupportFragmentManager().getFragments().get(0);
        // rendererFragments is keyed by renderer index, which is why get(audio) works below.
        assertEquals(2, dialog.rendererFragments.size());
        dialog.getDialog().findViewById(R.id.track_selection_dialog_cancel_button).performClick();
        idle();
        assertFalse(player.isDialogShown);
        // Cancel must clear isDialogShown and leave the audio renderer enabled.
        assertFalse(player.trackSelector.getParameters().getRendererDisabled(audio));

        player.findViewById(R.id.select_tracks).performClick();
        idle();
        dialog = (TrackSelectionDialog) player.getSupportFragmentManager().getFragments().get(0);
        // The audio page is searched for the entry labelled with ExoPlayer's none string; choosing
        // it and pressing OK must disable the audio renderer.
        View audioPage = dialog.rendererFragments.get(audio).getView();
        CheckedTextView none = find((ViewGroup) audioPage, RuntimeEnvironment.getApplication().getString(
                com.google.android.exoplayer2.ui.R.string.exo_track_selection_none));
        none.performClick();
        dialog.getDialog().findViewById(R.id.track_selection_dialog_ok_button).performClick();
        idle();
        assertFalse(player.isDialogShown);
        assertTrue(player.trackSelector.getParameters().getRendererDisabled(audio));
    }

    /**
     * Depth-first search for the first CheckedTextView whose text equals text, using contentEquals
     * to compare with a CharSequence; returns null when nothing matches, so a failed search
     * surfaces as a NullPointerException at the click.
     */
    private static CheckedTextView find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CheckedTextView && text.contentEquals(((CheckedTextView) child).getText())) return (CheckedTextView) child;
            if (child instanceof ViewGroup) {
                CheckedTextView found = find((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void onlyRenderersWithAudioVideoOrTextTracksAreSelectable() throws Exception {
        MappingTrackSelector.MappedTrackInfo info = playClip().trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; i < info.getRendererCount(); i++) {
            int type = info.getRendererType(i);
            // Selectable means at least one track group and a type of audio, video or text; this
            // is recomputed for every renderer of the clip.
            boolean expected = info.getTrackGroups(i).length > 0
                    && (type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_TEXT);
            assertEquals(expected, TrackSelectionDialog.isSelectableRenderer(info, i));
        }
    }

    @Test
    public void applyEnablesRenderersWithoutAFragmentAndSetsTheFirstOverride() throws Exception {
        PlayerActivity player = playClip();
        DefaultTrackSelector selector = player.trackSelector;
        MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        int audio = rendererOfType(info, C.TRACK_TYPE_AUDIO);
        int video = rendererOfType(info, C.TRACK_TYPE_VIDEO);
        // Video is disabled first so the test can see apply re-enable a renderer that has no
        // fragment in the dialog.
        selector.setParameters(selector.buildUponParameters().setRendererDisabled(video, true));

        TrackSelectionDialog dialog = new TrackSelectionDialog();
        TrackSelectionDialog.TrackSelectionFragment fragment = new TrackSelectionDialog.TrackSelectionFragment();
        // Override of group 0, track 0 is set on the audio fragment only. After apply, video must
        // be enabled with no override, and audio must carry exactly this one.
        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(0, 0);
        fragment.selectionOverrides = Collections.singletonList(override);
        dialog.rendererFragments.put(audio, fragment);
        new TrackSelectionApplyListener(selector.getParameters(), info, dialog, selector).onClick(null, 0);

        DefaultTrackSelector.Parameters parameters = selector.getParameters();
        assertFalse(parameters.getRendererDisabled(video));
        assertNull(parameters.getSelectionOverride(video, info.getTrackGroups(video)));
        assertNotNull(parameters.getSelectionOverride(audio, info.getTrackGroups(audio)));
        assertEquals(override, parameters.getSelectionOverride(audio, info.getTrackGroups(audio)));
    }
}
