// Part of the AndPermission stand-in (com.yanzhenjie.permission, not served by any registry): a
// transparent activity that asks the platform for the missing permissions and hands the answer to
// the request that started it.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    // The request waiting for an answer; only one permission dialog shows at a time.
    static PermissionRequest pendingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request answers with empty arrays, which leaves every asked permission denied.
        List<String> denied = new ArrayList<>(Arrays.asList(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)));
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                denied.remove(permissions[i]);
            }
        }
        PermissionRequest request = pendingRequest;
        pendingRequest = null;
        finish();
        if (request != null) {
            request.onResult(denied);
        }
    }
}
