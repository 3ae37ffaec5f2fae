/*
 * Immutable pair of a scanned device's name and MAC address, both set once in the constructor.
 */
package com.quavidex.alicsmart.ble;

public class DeviceScanBean {
    private final String name;
    private final String mac;

    public DeviceScanBean(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
