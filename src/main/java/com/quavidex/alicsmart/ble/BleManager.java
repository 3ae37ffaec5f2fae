/*
 * Lazily created singleton that maps device MAC strings to GATT connections and can tear one down
 * by its MAC.
 */
package com.quavidex.alicsmart.ble;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

public class BleManager {
    private static BleManager instance;
    private final Map<String, BluetoothGatt> connections = new HashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) instance = new BleManager();
        return instance;
    }

    public void disconnect(String mac) {
        // The entry is removed before the connection is closed; a MAC with no entry does nothing.
        BluetoothGatt gatt = connections.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            // close follows disconnect so the GATT client's resources are released as well.
            gatt.close();
        }
    }
}
