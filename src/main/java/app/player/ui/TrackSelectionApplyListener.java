/*
 * Applies the choices made in a track selection dialog to a DefaultTrackSelector when a dialog
 * button is clicked. For each renderer it reads the matching dialog fragment, records whether that
 * renderer is disabled, and records the first selection override the fragment holds, keyed by that
 * renderer's track groups. It then builds new parameters from the current ones: it clears each
 * renderer's old overrides, sets the disabled flag and any recorded override, and hands the
 * builder to the selector.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    // Build up the new parameters.
    // Each per-renderer map is copied, so the edits below never change the maps held by the
    // current parameters.
    // The parameters give the current overrides only per track group, so the copy starts empty:
    // every renderer's overrides are cleared below anyway.
    SparseArray selectionOverrides = new SparseArray<>();
    // Holds true only for renderers to disable; an absent key reads as false.
    SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
    for (int i = 0; i < trackInfo.getRendererCount(); i++) {
      // Clear the overrides of this renderer
      Map rendererOverrides = (Map) selectionOverrides.get(i);
      if (rendererOverrides != null && !rendererOverrides.isEmpty()) {
        selectionOverrides.remove(i);
      }

      TrackSelectionDialog.TrackSelectionFragment fragment = player.rendererFragments.get(i);
      // A renderer counts as disabled when its fragment exists and has showDisableOption set; a
      // missing fragment leaves it enabled.
      boolean disabled = fragment != null && fragment.showDisableOption;
      if (rendererDisabledFlags.get(i) != disabled) {
        if (disabled) {
          rendererDisabledFlags.put(i, true);
        } else {
          rendererDisabledFlags.delete(i);
        }
      }

      TrackSelectionDialog.TrackSelectionFragment overridesFragment = player.rendererFragments.get(i);
      List<DefaultTrackSelector.SelectionOverride> overrides;
      if (overridesFragment == null) {
        overrides = Collections.emptyList();
      } else {
        overrides = overridesFragment.selectionOverrides;
      }
      // Only the first override of a renderer is used; an empty list leaves no entry for that
      // renderer.
      if (!overrides.isEmpty()) {
        // The override is keyed by the renderer's whole TrackGroupArray, the form
        // setSelectionOverride takes below.
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
        DefaultTrackSelector.SelectionOverride override = overrides.get(0);
        Map groupOverrides = (Map) selectionOverrides.get(i);
        if (groupOverrides == null) {
          groupOverrides = new HashMap<>();
          selectionOverrides.put(i, groupOverrides);
        }
        if (groupOverrides.containsKey(trackGroups) && Util.areEqual(groupOverrides.get(trackGroups), override)) {
          continue;
        }
        groupOverrides.put(trackGroups, override);
      }
    }

    // Dispatch the new parameters to the trackSelector.
    DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
    for (int i = 0; i < trackInfo.getRendererCount(); i++) {
      // Clearing before setting drops overrides from the old parameters that the dialog no longer
      // holds; a renderer with no entry ends up with no override.
      builder.clearSelectionOverrides(i).setRendererDisabled(i, rendererDisabledFlags.get(i));
      Map<TrackGroupArray, DefaultTrackSelector.SelectionOverride> groupOverrides =
          (Map) selectionOverrides.get(i);
      if (groupOverrides != null) {
        for (Map.Entry<TrackGroupArray, DefaultTrackSelector.SelectionOverride> entry : groupOverrides.entrySet()) {
          builder.setSelectionOverride(i, entry.getKey(), entry.getValue());
        }
      }
    }
    trackSelector.setParameters(builder);
  }
}
