// Stand-in for AndPermission's callback com.yanzhenjie.permission.Action (not served by any
// registry): run with the permissions a request granted or denied.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
