package app.player.ui;

import android.content.DialogInterface;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.Collections;
import java.util.List;

/**
 * Builds new DefaultTrackSelector parameters from the dialog's per-renderer fragments and hands
 * them to the track selector when clicked.
 */
public final class TrackSelectionApplyListener implements DialogInterface.OnClickListener {
  public final DefaultTrackSelector.Parameters parameters;
  public final MappingTrackSelector.MappedTrackInfo trackInfo;
  public final TrackSelectionDialog player;
  public final DefaultTrackSelector trackSelector;

  public TrackSelectionApplyListener(DefaultTrackSelector.Parameters parameters, MappingTrackSelector.MappedTrackInfo trackInfo,
      TrackSelectionDialog player, DefaultTrackSelector trackSelector) {
    this.parameters = parameters;
    this.trackInfo = trackInfo;
    this.player = player;
    this.trackSelector = trackSelector;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Build up the new parameters. The builder works on a copy, so the original parameters object
    // stays unchanged.
    DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
    // A renderer without a fragment ends up enabled and with no overrides.
    for (int i = 0; i < trackInfo.getRendererCount(); i++) {
      // Clear the overrides of this renderer
      builder.clearSelectionOverrides(i);

      TrackSelectionDialog.TrackSelectionFragment fragment = player.rendererFragments.get(i);
      boolean disabled = fragment != null && fragment.showDisableOption;
      if (parameters.getRendererDisabled(i) != disabled) {
        builder.setRendererDisabled(i, disabled);
      }

      TrackSelectionDialog.TrackSelectionFragment overridesFragment = player.rendererFragments.get(i);
      List<DefaultTrackSelector.SelectionOverride> overrides;
      if (overridesFragment == null) {
        overrides = Collections.emptyList();
      } else {
        overrides = overridesFragment.selectionOverrides;
      }
      if (!overrides.isEmpty()) {
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
        // Only the first override in the fragment's list is applied, keyed by the renderer's whole
        // TrackGroupArray.
        DefaultTrackSelector.SelectionOverride override = overrides.get(0);
        builder.setSelectionOverride(i, trackGroups, override);
      }
    }

    // Dispatch the new parameters to the trackSelector.
    trackSelector.setParameters(builder);
  }
}
