/*
 * Scans for BLE devices that advertise manufacturer data and writes a text payload to a chosen
 * device over GATT, reporting each result through an OnOpenListener. getInstance returns a manager
 * for the given Context. init then fetches the adapter, and the listener must be set before any
 * scan or write because every path calls it. A scan collects results into a map until a
 * main-thread timer stops it and hands over the list. A write connects, discovers services, writes
 * to the first writable characteristic and closes the connection, and a flag chooses between the
 * open and setting callbacks.
 */
package com.taldania.inble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.taldania.inble.b.a;
import com.taldania.inble.b.b;
import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.entity.BleDevice;
import com.taldania.inble.ext.OnOpenListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** BLE manager of one Context; every outcome goes to its listener. */
public class InOpenManagerXPlus {
    private static InOpenManagerXPlus instance;
    private final Context context;
    /**
     * Main-looper handler that times scans; each scan callback is also the token of its own
     * pending stop, so that stop can be cancelled alone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private OnOpenListener listener;

    private InOpenManagerXPlus(Context context) {
        this.context = context;
    }

    public static synchronized InOpenManagerXPlus getInstance(Context context) {
        // Contexts are compared by identity, so another Context, such as another Activity's, gets
        // a new manager, and the old one is no longer returned.
        if (instance == null || instance.context != context) {
            instance = new InOpenManagerXPlus(context);
        }
        return instance;
    }

    /**
     * Must run before a scan or write; while adapter is null they report BLE_CLOSED.
     */
    public void init() {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.listener = listener;
    }

    public void doScan(Long timeout) {
        doScanById(null, null, timeout);
    }

    /** A null id keeps every lock. */
    public void doScanById(String id, RoleEnum role, Long timeout) {
        // Reports BLE_CLOSED without starting a scan when init has not run or Bluetooth is off.
        if (adapter == null || !adapter.isEnabled()) {
            listener.onScanFailed(a.BLE_CLOSED.a(), a.BLE_CLOSED.b());
            return;
        }
        // Keyed by MAC in first-seen order; putIfAbsent keeps each device's first result, so later
        // advertisements with a new RSSI change nothing.
        Map<String, BleDevice> found = new LinkedHashMap<>();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                SparseArray<byte[]> maker = record == null ? null : record.getManufacturerSpecificData();
                // Keeps only results with at least one manufacturer-specific entry and, when an id
                // is given, an advertised name equal to it, case-sensitive.
                if (maker != null && maker.size() > 0 && (id == null || id.equals(record.getDeviceName()))) {
                    String mac = result.getDevice().getAddress();
                    // AID is the first manufacturer id as four uppercase hex digits, and PID is
                    // that entry's data read as UTF-8, so company 0x0A1B with the bytes of "P1"
                    // gives "0A1B" and "P1".
                    found.putIfAbsent(mac, new BleDevice(record.getDeviceName(), mac, result.getRssi(),
                            String.format("%04X", maker.keyAt(0)), new String(maker.valueAt(0), StandardCharsets.UTF_8)));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Here this is the scan callback, the token of the stop posted below, so a failed
                // scan is not followed by onScanSuccess.
                handler.removeCallbacksAndMessages(this);
                listener.onScanFailed(a.SCAN_FAILED.a(), a.SCAN_FAILED.b());
            }
        };
        scanner.startScan(callback);
        // Runs on the main looper after the timeout, 5000 ms when none is given, and delivers a
        // copy of the collected devices, which may be empty.
        handler.postDelayed(() -> {
            scanner.stopScan(callback);
            listener.onScanSuccess(new ArrayList<>(found.values()));
        }, callback, timeout == null ? b.b : timeout);
    }

    public void doOpenByMac(String mac, String content, boolean autoConnect) {
        write(mac, content, autoConnect, true);
    }

    public void doSetting(String mac, RoleEnum role, String key, String content) {
        // Written without auto-connect and reported through the setting callbacks.
        write(mac, content, false, false);
    }

    /**
     * The open flag selects which failure and success callbacks fire, while onOpenInfo fires for
     * settings as well as opens.
     */
    private void write(String mac, String content, boolean autoConnect, boolean open) {
        if (adapter == null || !adapter.isEnabled()) {
            fail(open, a.BLE_CLOSED);
        } else if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            // checkBluetoothAddress needs six colon-separated pairs of uppercase hex, so
            // "0C:1D:2E" or a lowercase address fails here before any connection.
            fail(open, a.CONNECT_FAILED);
        } else {
            adapter.getRemoteDevice(mac).connectGatt(context, autoConnect, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        listener.onOpenInfo(a.CONNECTED.a(), a.CONNECTED.b());
                        gatt.discoverServices();
                    } else {
                        // Any state other than connected, including a later drop, closes the
                        // connection and reports CONNECT_FAILED.
                        gatt.close();
                        fail(open, a.CONNECT_FAILED);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // Writes only to the first characteristic with the write property, in service
                    // order, and returns so the connection stays open for the write callback.
                    for (BluetoothGattService service : gatt.getServices()) {
                        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                                gatt.writeCharacteristic(c, content.getBytes(StandardCharsets.UTF_8),
                                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                return;
                            }
                        }
                    }
                    gatt.close();
                    fail(open, a.WRITE_FAILED);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                    // Closed before reporting, so each write uses its own connection; the MAC is
                    // passed as the success callback's message.
                    gatt.close();
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(open, a.WRITE_FAILED);
                    } else if (open) {
                        listener.onOpenSuccess(mac);
                    } else {
                        listener.onSettingSuccess(mac);
                    }
                }
            });
        }
    }

    /**
     * Routes a failure's code and message to the open or setting failure callback.
     */
    private void fail(boolean open, a failure) {
        if (open) {
            listener.onOpenFailed(failure.a(), failure.b());
        } else {
            listener.onSettingFailed(failure.a(), failure.b());
        }
    }
}
