// Stand-in for the module's hosts, on Robolectric: the Weex page that loads InBleModuleXPlus, and BLE locks.
package com.taldania.inble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InBleHost {
    /** The Weex page: the module on an Activity with Bluetooth on, initialised. */
    public static InBleModuleXPlus page() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        InBleModuleXPlus module = new InBleModuleXPlus();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.setupActivity(Activity.class));
        module.init();
        return module;
    }

    /** A lock at mac advertises its name and maker data to every running scan. */
    public static void advertise(String mac, String name, int company, String product, int rssi) {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] p = product.getBytes(StandardCharsets.UTF_8);
        byte[] ad = ByteBuffer.allocate(n.length + p.length + 6).put((byte) (n.length + 1)).put((byte) 0x09).put(n)
                .put((byte) (p.length + 3)).put((byte) 0xFF).put((byte) company).put((byte) (company >> 8)).put(p).array();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(ad), rssi, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(0, result);
        }
    }

    /** The lock at mac takes the latest connection to it and the write; returns what it received. */
    public static String take(String mac) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        gatt.addDiscoverableService(service);
        gatt.notifyConnection(mac);
        return new String(gatt.getLatestWrittenBytes(), StandardCharsets.UTF_8);
    }

    /** The start: a scan while two locks advertise, then one lock opened and the other set. */
    @Test
    public void start() {
        InBleModuleXPlus module = page();
        module.doScan(1000L, System.out::println);
        advertise("0C:1D:2E:3F:40:51", "LOCK0001", 0x0A1B, "P100", -48);
        advertise("0C:1D:2E:3F:40:52", "LOCK0002", 0x0A1B, "P200", -63);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        module.doOpenByDeviceID("0C:1D:2E:3F:40:51", "open", false, System.out::println);
        System.out.println("lock 1 received: " + take("0C:1D:2E:3F:40:51"));
        module.doSetting("0C:1D:2E:3F:40:52", "volume=3", "1", System.out::println);
        System.out.println("lock 2 received: " + take("0C:1D:2E:3F:40:52"));
    }
}
