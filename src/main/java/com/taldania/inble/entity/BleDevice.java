/*
 * Holds one scanned device as the scan builds it: name, MAC address, signal strength in dBm, the
 * first manufacturer id as four hex digits (AID), and that entry's data as UTF-8 text (PID).
 */
package com.taldania.inble.entity;

public class BleDevice {
    private final String name;
    private final String mac;
    private final int rssi;
    private final String AID;
    private final String PID;

    public BleDevice(String name, String mac, int rssi, String AID, String PID) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.AID = AID;
        this.PID = PID;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAID() {
        return AID;
    }

    public String getPID() {
        return PID;
    }
}
