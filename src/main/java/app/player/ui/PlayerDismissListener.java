/*
 * Sets PlayerActivity's isDialogShown flag to false whenever the dialog this listener is attached
 * to is dismissed.
 */
package app.player.ui;

import android.content.DialogInterface;

import com.brivetor.stream.player.PlayerActivity;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
  public final PlayerActivity player;

  public PlayerDismissListener(PlayerActivity player) {
    this.player = player;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    player.isDialogShown = false;
  }
}
