// Stand-in for AndPermission's runtime request (com.yanzhenjie.permission, not served by any
// registry): a(...) names the permissions, b(...) the granted action, c(...) the denied action.
// start() checks each permission with the platform; when some are missing, PermissionActivity asks
// for them and the answer decides which action runs.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private final Activity activity;
    private String[] permissions = new String[0];
    private Action<List<String>> grantedAction;
    private Action<List<String>> deniedAction;

    PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest a(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest b(Action<List<String>> grantedAction) {
        this.grantedAction = grantedAction;
        return this;
    }

    public PermissionRequest c(Action<List<String>> deniedAction) {
        this.deniedAction = deniedAction;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onResult(missing);
            return;
        }
        PermissionActivity.pendingRequest = this;
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        activity.startActivity(intent);
    }

    /** Runs the denied action with the denied permissions if there are any, else the granted one with all. */
    void onResult(List<String> denied) {
        if (denied.isEmpty()) {
            if (grantedAction != null) {
                grantedAction.onAction(Arrays.asList(permissions));
            }
        } else if (deniedAction != null) {
            deniedAction.onAction(denied);
        }
    }
}
