/*
 * Stores a MAC string under the key mac in the private preferences file named device. apply writes
 * asynchronously, and CSmartApplication must already be created.
 */
package com.quavidex.alicsmart.utils;

import android.content.Context;

import com.quavidex.alicsmart.CSmartApplication;

public class DeviceMacStore {
    public static void saveMac(String mac) {
        CSmartApplication.getInstance().getSharedPreferences("device", Context.MODE_PRIVATE)
                .edit().putString("mac", mac).apply();
    }
}
