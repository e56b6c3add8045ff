/*
 * Pairs each outcome with a numeric code, read by a(), and a message, read by b(); the manager
 * passes both to its listener.
 */
package com.taldania.inble.b;

public enum a {
    OPEN_SUCCESS(20001, "开门成功"),
    CONNECTED(20003, "设备已连接"),
    BLE_CLOSED(20004, "蓝牙未开启"),
    SCAN_FAILED(20005, "扫描失败"),
    CONNECT_FAILED(20006, "连接设备失败"),
    WRITE_FAILED(20007, "数据写入失败");

    private final int a;
    private final String b;

    a(int a, String b) {
        this.a = a;
        this.b = b;
    }

    public int a() {
        return a;
    }

    public String b() {
        return b;
    }
}
