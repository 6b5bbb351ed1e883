/*
 * Helpers scan ActivityManager's list of running processes, matching by process name and, in one
 * case, by this process's pid. onReceive runs the check for the app's ":monitor" process before
 * starting the service.
 */
package com.dalnevik.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.dalnevik.app.MyApplication;
import com.dalnevik.service.DalneVikService;

import java.util.List;

/**
 * Starts DalneVikService on every broadcast it receives.
 */
public class LiveRemoteReceiver extends BroadcastReceiver {

    /**
     * Returns true only when a listed process has this name and this process's pid, which means
     * the caller is running inside it. A null list gives false.
     */
    public static boolean isCurrentProcess(Context context, String processName) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.processName.equals(processName) && runningAppProcessInfo.pid == Process.myPid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on name alone, whatever the pid, and gives false when the list is null.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The monitor process name is the package name followed by ":monitor".
        if (isCurrentProcess(context, context.getPackageName() + ":monitor")) {
            isProcessRunning(MyApplication.getInstance(), MyApplication.getInstance().getPackageName());
        }
        if (context != null) {
            context.startService(new Intent(context, DalneVikService.class));
        }
    }
}
