/*
 * Answers a Dexter single-permission request for one activity. A grant does nothing, and a denial
 * shows a long toast saying that sharing needs storage. When a rationale is due, the request
 * continues without showing one.
 */
package listeners;

import android.app.Activity;
import android.widget.Toast;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class StoragePermissionListener implements PermissionListener {

    private final Activity activity;

    public StoragePermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        Toast.makeText(activity, "Sharing the result needs the storage permission", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        // Dexter keeps the request pending until the token is continued or cancelled, so without
        // this the system dialog would not appear.
        token.continuePermissionRequest();
    }
}
