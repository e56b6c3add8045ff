/*
 * Drives InBleModuleXPlus on Robolectric through InBleHost's page, advertise and take, and checks
 * the replies that each call hands back. Every callback is got::add, so replies collect in got in
 * call order. Scan tests advertise two locks and advance the main looper past the default timeout,
 * while failure tests compare only the numeric codes of the replies.
 */
package com.taldania.inble;

import static com.taldania.inble.InBleHost.advertise;
import static com.taldania.inble.InBleHost.page;
import static com.taldania.inble.InBleHost.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.quatatra.shiliu.Manifest;
import com.taldania.inble.b.a;
import com.taldania.inble.b.b;
import com.taldania.inble.entity.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InBleModuleXPlusTest {
    private static final String MAC = "0C:1D:2E:3F:40:51";
    private static final String FIRST = "{\"name\":\"ABCDEF12\",\"mac\":\"" + MAC + "\",\"rssi\":-40,\"aid\":\"0A1B\",\"pid\":\"P1\"}";
    private final InBleModuleXPlus module = page();
    private final List<Object> got = new ArrayList<>();

    private String scanned() {
        advertise(MAC, "ABCDEF12", 0x0A1B, "P1", -40);
        advertise("0C:1D:2E:3F:40:52", "00000123", 0x0A1B, "P2", -50);
        // Advancing by the default timeout runs the pending scan stop, which also covers the 10 ms
        // timeouts used below.
        ShadowLooper.idleMainLooper(b.b, TimeUnit.MILLISECONDS);
        // Takes the oldest reply, so each scan is checked on its own.
        return got.remove(0).toString();
    }

    private String codes() {
        // Keeps only the digit runs of all replies, so a list of failures reads as its codes, such
        // as "20004 20002".
        return got.toString().replaceAll("\\D+", " ").trim();
    }

    @Test
    public void initGivesEachPageItsManager() {
        assertSame(InOpenManagerXPlus.getInstance(module.mWXSDKInstance.getContext()), module.inOpenManagerX);
        // A new page has a new Activity Context, so getInstance gives it another manager.
        assertNotSame(page().inOpenManagerX, module.inOpenManagerX);
    }

    @Test
    public void scansGiveEveryLockTheFirstOrThoseWithThePreparedId() {
        module.doScan(null, got::add);
        assertEquals("[" + FIRST + ", {\"name\":\"00000123\",\"mac\":\"0C:1D:2E:3F:40:52\",\"rssi\":-50,\"aid\":\"0A1B\",\"pid\":\"P2\"}]", scanned());
        module.doScanOne(true, 10L, got::add);
        assertEquals(FIRST, scanned());
        // The id "abcdef1234" is expected to find the name "ABCDEF12", and "123" below the
        // zero-padded "00000123".
        module.doScanById("abcdef1234", null, "SECURITY", got::add);
        assertEquals("[" + FIRST + "]", scanned());
        module.doScanById("123", 10L, "MANAGER", got::add);
        assertTrue(scanned().matches("\\[\\{\"name\":\"00000123\"[^{]*"));
    }

    @Test
    public void scansFailWithBluetoothOffAnEmptyIdOrAnUnknownRole() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        module.doScan(10L, got::add);
        // Bluetooth stays off for all four calls, yet an empty id, an unknown role and a null role
        // are expected to report 20002 rather than BLE_CLOSED.
        module.doScanById("", 10L, "SECURITY", got::add);
        module.doScanById("123", 10L, "GUEST", got::add);
        module.doScanById("123", 10L, null, got::add);
        assertEquals(a.BLE_CLOSED.a() + " 20002 20002 20002", codes());
    }

    @Test
    public void openAndSettingWriteToTheLock() {
        module.doOpenByDeviceID(MAC, "open", false, got::add);
        assertEquals("open", take(MAC));
        // The lowercase address is still expected to reach the lock at MAC; the open reply carries
        // the MAC as data, and the setting reply has code 20001 with the MAC as its message.
        module.doSetting(MAC.toLowerCase(), "volume=3", "2", got::add);
        assertEquals("volume=3", take(MAC));
        assertEquals(List.of(new Result(a.OPEN_SUCCESS.a(), a.OPEN_SUCCESS.b(), MAC), new Result(20001, MAC)).toString(), got.toString());
    }

    @Test
    public void openAndSettingFailWithBluetoothOffABadAddressAnEmptyIdOrAnotherRole() {
        module.doSetting("0C:1D:2E", "volume=3", "1", got::add);
        module.doSetting("", "volume=3", "1", got::add);
        // A short address is expected to give CONNECT_FAILED, an empty address and role "3" 20002,
        // and the open with Bluetooth off BLE_CLOSED.
        module.doSetting(MAC, "volume=3", "3", got::add);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        module.doOpenByDeviceID(MAC, "open", false, got::add);
        assertEquals(a.CONNECT_FAILED.a() + " 20002 20002 " + a.BLE_CLOSED.a(), codes());
    }

    @Test
    public void manifestDeclaresEveryPermissionName() throws Exception {
        // Reads the manifest as plain text and requires a permission declaration naming each
        // public field of the imported Manifest.permission.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        for (Field name : Manifest.permission.class.getFields()) {
            assertTrue(manifest.contains("<permission android:name=\"" + name.get(null) + "\""));
        }
    }
}
