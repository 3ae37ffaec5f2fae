/*
 * Callback with a single no-argument method, onDeviceFound, for reporting that a scan found a
 * device.
 */
package com.quavidex.alicsmart.ble;

public interface ScanListener {
    void onDeviceFound();
}
