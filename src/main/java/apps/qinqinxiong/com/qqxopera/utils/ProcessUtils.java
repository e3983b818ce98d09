/*
 * Tells whether the calling process is the app's main process by finding its pid in the running
 * process list and comparing that entry's name.
 */
package apps.qinqinxiong.com.qqxopera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Process helpers.
 */
public class ProcessUtils {

    /**
     * True when this process is the app's main one, whose name is the package name.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        // If no entry has this pid, the loop ends and the result is false.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
