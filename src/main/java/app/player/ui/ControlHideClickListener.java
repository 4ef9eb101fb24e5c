/*
 * Click listener that closes the given TrackSelectionDialog when the view is tapped.
 */
package app.player.ui;

import android.view.View;

public final class ControlHideClickListener implements View.OnClickListener {
  public final TrackSelectionDialog player;

  public ControlHideClickListener(TrackSelectionDialog player) {
    this.player = player;
  }

  @Override
  public final void onClick(View view) {
    // Dismisses the dialog
    player.dismiss();
  }
}
