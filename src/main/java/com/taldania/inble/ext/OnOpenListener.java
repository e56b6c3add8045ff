/*
 * Receives each outcome of the manager: scan, open and setting each have success and failure
 * callbacks, and onOpenInfo reports a connection before the write.
 */
package com.taldania.inble.ext;

import com.taldania.inble.entity.BleDevice;

import java.util.List;

public interface OnOpenListener {
    void onOpenFailed(int code, String message);

    void onOpenInfo(int code, String message);

    void onOpenSuccess(String message);

    void onScanFailed(int code, String message);

    void onScanSuccess(List<BleDevice> devices);

    void onSettingFailed(int code, String message);

    void onSettingSuccess(String message);
}
