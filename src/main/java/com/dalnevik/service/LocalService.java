/*
 * An unbound service that starts DalneVikService again on every start command it receives.
 */
package com.dalnevik.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalnevik.util.DebugLog;

/**
 * Started by the home screen. It keeps DalneVikService started, so the picture watcher stays
 * alive after the screens that bind it are gone.
 */
public class LocalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.d("LocalService onStartCommand");
        startService(new Intent(this, DalneVikService.class));
        // START_STICKY asks the system to recreate this service after it is killed, which in turn
        // starts DalneVikService again.
        return START_STICKY;
    }
}
