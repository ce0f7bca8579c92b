/*
 * Stand-in for the FYPermissionUtil permission helper, which no registry here serves. It shows no
 * dialog: it reports from the activity's real grant state.
 */
package com.fuyun.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FYPermissionUtil {

    public interface OnPermissionUtilCallback {
        void onPartGranted(List<String> grantedList);

        void cancelDialog();

        void onAllGranted(List<String> grantedList);

        void onDenied(List<String> deniedList);

        void onNeverDenied(List<String> alwaysDeniedList);
    }

    private final Activity activity;
    private final List<OnPermissionUtilCallback> callbacks = new ArrayList<>();

    private FYPermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static FYPermissionUtil with(Activity activity) {
        return new FYPermissionUtil(activity);
    }

    public FYPermissionUtil setAutoRequest(boolean autoRequest) {
        return this;
    }

    public FYPermissionUtil addPermissionUtilCallback(OnPermissionUtilCallback callback) {
        callbacks.add(callback);
        return this;
    }

    public void startRequestPermission(String... permissions) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        for (OnPermissionUtilCallback callback : callbacks) {
            if (missing.isEmpty()) {
                callback.onAllGranted(Arrays.asList(permissions));
                continue;
            }
            if (!granted.isEmpty()) {
                callback.onPartGranted(granted);
            }
            callback.onDenied(missing);
        }
    }
}
