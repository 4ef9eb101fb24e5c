/*
 * On click, calls the dialog's positive listener as if its positive button had been pressed, then
 * dismisses the dialog.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.view.View;

public final class TrackResetClickListener implements View.OnClickListener {
  public final TrackSelectionDialog player;

  public TrackResetClickListener(TrackSelectionDialog player) {
    this.player = player;
  }

  @Override
  public final void onClick(View view) {
    player.positiveListener.onClick(player.getDialog(), DialogInterface.BUTTON_POSITIVE);
    player.dismiss();
  }
}
