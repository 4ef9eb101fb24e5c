/*
 * On click, asks the system for read access to external storage for MainActivity; the stored
 * requestCode comes back with the result, so the activity can tell which request it was.
 */
package app.player.ui;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.brivetor.stream.player.MainActivity;

public class StoragePermissionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int requestCode;

    public StoragePermissionListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }
}
