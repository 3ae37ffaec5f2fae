/*
 * Returns the device's default Bluetooth adapter, which is null on hardware without Bluetooth.
 */
package com.quavidex.alicsmart.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {
    public static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
