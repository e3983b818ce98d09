// Stand-in for the AndPermission entry com.yanzhenjie.permission.AndPermission (not served by any
// registry): a(activity) starts a request from that activity, a() makes it a runtime-permission
// request.
package com.yanzhenjie.permission;

import android.app.Activity;

public class AndPermission {
    private final Activity activity;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission a(Activity activity) {
        return new AndPermission(activity);
    }

    public PermissionRequest a() {
        return new PermissionRequest(activity);
    }
}
