/*
 * Builds an ExoPlayer bound to a DefaultTrackSelector and starts playback of the intent's URL. The
 * button assembles a TrackSelectionDialog from the selector's current mapped track info: one
 * fragment per selectable renderer, seeded with that renderer's disabled flag and selection
 * override. The dialog gets an apply listener holding the same parameters, track info and
 * selector, and a dismiss listener holding this activity. isDialogShown is set when a dialog is
 * shown, and button taps are ignored while it is true.
 */
package com.brivetor.stream.player;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import app.player.ui.PlayerDismissListener;
import app.player.ui.TrackSelectionApplyListener;
import app.player.ui.TrackSelectionDialog;

import java.util.Collections;

/**
 * Plays the "url" extra with ExoPlayer and shows the "title" extra. A button opens the track
 * selection dialog once the stream's tracks are known.
 */
public class PlayerActivity extends AppCompatActivity {

    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public PlayerView playerView;
    public boolean isDialogShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ((TextView) findViewById(R.id.player_title)).setText(getIntent().getStringExtra("title"));

        // The selector is created first because the builder takes it, and the dialog later reads
        // its mapped track info and parameters.
        trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(getIntent().getStringExtra("url"))));
        player.prepare();
        // Playback begins as soon as preparation finishes.
        player.setPlayWhenReady(true);

        findViewById(R.id.select_tracks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while a dialog is marked shown or when hasSelectableRenderer
                // finds no renderer to offer.
                if (!isDialogShown && TrackSelectionDialog.hasSelectableRenderer(trackSelector)) {
                    showTrackSelectionDialog();
                }
            }
        });
    }

    public void showTrackSelectionDialog() {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.titleResId = R.string.track_selection_title;
        // Renderers that fail isSelectableRenderer get no fragment, so the keys of
        // rendererFragments may skip indices, for example 0 and 2. rendererTypes holds the types
        // in that same order.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (TrackSelectionDialog.isSelectableRenderer(trackInfo, i)) {
                TrackSelectionDialog.TrackSelectionFragment fragment = new TrackSelectionDialog.TrackSelectionFragment();
                fragment.mappedTrackInfo = trackInfo;
                fragment.rendererIndex = i;
                fragment.showDisableOption = parameters.getRendererDisabled(i);
                // The override is looked up for the renderer's current track groups; when there is
                // none, the fragment gets an empty list rather than null.
                DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(i, trackInfo.getTrackGroups(i));
                fragment.selectionOverrides = override == null
                        ? Collections.<DefaultTrackSelector.SelectionOverride>emptyList()
                        : Collections.singletonList(override);
                dialog.rendererFragments.put(i, fragment);
                dialog.rendererTypes.add(trackInfo.getRendererType(i));
            }
        }
        dialog.positiveListener = new TrackSelectionApplyListener(parameters, trackInfo, dialog, trackSelector);
        dialog.dismissListener = new PlayerDismissListener(this);
        dialog.show(getSupportFragmentManager(), null);
        // Set after show, so the button ignores taps for as long as the flag stays true.
        isDialogShown = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released when the activity is destroyed.
        player.release();
    }
}
