/*
 * Runtime permission helper. requestPermissions calls back granted at once when nothing is
 * missing. Otherwise it shows the tips and asks the system only for the missing permissions. The
 * activity then receives the answer and can check it with checkEachPermissionsGranted.
 */
package com.ev123.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * 权限都已允许时直接回调, 否则提示并向系统申请(结果在 onRequestPermissionsResult)
     */
    public static void requestPermissions(Activity activity, String tips, int requestCode,
                                          OnPermissionsListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
        // The listener is not called on this path; the result arrives in the activity's
        // onRequestPermissionsResult with this requestCode.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static boolean checkEachPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty array, which the system gives when the request is interrupted, counts as not
        // granted; e.g. [0, -1] returns false and [0, 0] returns true.
        return grantResults.length > 0;
    }
}
