/*
 * Runs one permission round. permission() checks the three permissions and calls permissionSuccess
 * at once when all are held; otherwise it parks this object in sPending and asks the system. The
 * answer then reaches onResult, which hands it to the parked object, and that object's callback
 * picks permissionSuccess or negativeButton.
 */
package com.talvonex.hry.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for storage and camera access. The answer arrives in the activity's
 * onRequestPermissionsResult, which forwards it to {@link #onResult}.
 */
public abstract class CheckPermission {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    // The last CheckPermission that asked and is still waiting for its answer.
    private static CheckPermission sPending;

    private Activity mActivity;

    public CheckPermission(Activity activity) {
        mActivity = activity;
        // Gives ToastUtils an application context, which outlives this activity.
        ToastUtils.sContext = activity.getApplicationContext();
    }

    public void permission(int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Only missing permissions are requested, so a second round after a partial grant asks
            // for fewer.
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionSuccess();
            return;
        }
        // Replaces any object already waiting, and that earlier object then never gets a callback.
        sPending = this;
        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), requestCode);
    }

    // An empty result means the request was cancelled, which counts as refused.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Example: [GRANTED, DENIED] ends with granted set to false, so negativeButton runs.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            permissionSuccess();
        } else {
            negativeButton();
        }
    }

    public static void onResult(int requestCode, String[] permissions, int[] grantResults) {
        CheckPermission pending = sPending;
        if (pending != null) {
            // Cleared before the call, so a callback that starts a new permission() round can
            // register itself again.
            sPending = null;
            pending.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public abstract void permissionSuccess();

    public abstract void negativeButton();
}
