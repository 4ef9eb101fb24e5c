package app.player.ui;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import d.c.a.a.o1.b0;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds new DefaultTrackSelector parameters from the dialog's per-renderer fragments and hands
 * them to the track selector when clicked.
 */
public final class TrackSelectionApplyListener implements DialogInterface.OnClickListener {
  public final DefaultTrackSelector.Parameters parameters;
  public final d.c.a.a.l1.d_2.a trackInfo;
  public final TrackSelectionDialog player;
  public final DefaultTrackSelector trackSelector;

  public TrackSelectionApplyListener(DefaultTrackSelector.Parameters parameters, d.c.a.a.l1.d_2.a trackInfo,
      TrackSelectionDialog player, DefaultTrackSelector trackSelector) {
    this.parameters = parameters;
    this.trackInfo = trackInfo;
    this.player = player;
    this.trackSelector = trackSelector;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Build up the new parameters.
    SparseArray currentOverrides = parameters.A;
    // Each per-renderer map is copied, so the edits below never change the maps held by the
    // current parameters.
    SparseArray selectionOverrides = new SparseArray<>();
    for (int i = 0; i < currentOverrides.size(); i++) {
      selectionOverrides.put(currentOverrides.keyAt(i), new HashMap<>((Map) currentOverrides.valueAt(i)));
    }
    // Cloned for the same reason: the original parameters object stays unchanged.
    SparseBooleanArray rendererDisabledFlags = parameters.B.clone();
    // A renderer without a fragment ends up enabled and with no overrides.
    for (int i = 0; i < trackInfo.a; i++) {
      // Clear the overrides of this renderer
      Map rendererOverrides = (Map) selectionOverrides.get(i);
      if (rendererOverrides != null && !rendererOverrides.isEmpty()) {
        selectionOverrides.remove(i);
      }

      TrackSelectionDialog.RendererFragment fragment = player.rendererFragments.get(i);
      boolean disabled = fragment != null && fragment.showDisableOption;
      if (rendererDisabledFlags.get(i) != disabled) {
        if (disabled) {
          rendererDisabledFlags.put(i, true);
        } else {
          rendererDisabledFlags.delete(i);
        }
      }

      TrackSelectionDialog.RendererFragment overridesFragment = player.rendererFragments.get(i);
      List<DefaultTrackSelector.SelectionOverride> overrides;
      if (overridesFragment == null) {
        overrides = Collections.emptyList();
      } else {
        overrides = overridesFragment.overrides;
      }
      if (!overrides.isEmpty()) {
        TrackGroupArray trackGroups = trackInfo.c[i];
        // Only the first override in the fragment's list is applied, keyed by the renderer's whole
        // TrackGroupArray.
        DefaultTrackSelector.SelectionOverride override = overrides.get(0);
        Map groupOverrides = (Map) selectionOverrides.get(i);
        if (groupOverrides == null) {
          groupOverrides = new HashMap<>();
          selectionOverrides.put(i, groupOverrides);
        }
        if (groupOverrides.containsKey(trackGroups) && b0.a(groupOverrides.get(trackGroups), override)) {
          continue;
        }
        groupOverrides.put(trackGroups, override);
      }
    }

    // Dispatch the new parameters to the trackSelector.
    trackSelector.k(new DefaultTrackSelector.Parameters(parameters.g, parameters.h, parameters.i, parameters.j,
        parameters.k, parameters.l, parameters.m, parameters.n, parameters.o, parameters.p, parameters.a,
        parameters.q, parameters.r, parameters.s, parameters.t, parameters.u, parameters.v, parameters.b,
        parameters.c, parameters.d_4, parameters.e, parameters.w, parameters.x, parameters.y, parameters.z,
        selectionOverrides, rendererDisabledFlags));
  }
}
