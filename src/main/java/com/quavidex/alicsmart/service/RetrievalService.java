/*
 * Service that refuses binding by returning null from onBind, so it can only be started and
 * stopped.
 */
package com.quavidex.alicsmart.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RetrievalService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
