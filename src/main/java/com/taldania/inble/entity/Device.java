/*
 * Adds a JSON form to BleDevice; JSONObject.quote escapes each string and prints a null field as
 * an empty string.
 */
package com.taldania.inble.entity;

import static org.json.JSONObject.quote;

public class Device extends BleDevice {
    public Device(String name, String mac, int rssi, String aid, String pid) {
        super(name, mac, rssi, aid, pid);
    }

    @Override
    public String toString() {
        return "{\"name\":" + quote(getName()) + ",\"mac\":" + quote(getMac()) + ",\"rssi\":" + getRssi()
                + ",\"aid\":" + quote(getAID()) + ",\"pid\":" + quote(getPID()) + "}";
    }
}
