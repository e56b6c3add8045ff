/*
 * Connects a Weex script page to InOpenManagerXPlus for Bluetooth scanning, opening and
 * configuration. Each method marked @JSMethod stores the caller's JSCallback and forwards the
 * request, and the manager later answers through the OnOpenListener methods below. init must run
 * first, because it fetches the manager singleton, initialises it and registers this module as its
 * listener. Open and setting results go to mJsCallback, scan results go to mScanCallback, and
 * requests act only when the page context is an Activity.
 */
package com.taldania.inble;

import android.app.Activity;
import android.util.Log;

import com.taldania.inble.b.a;
import com.taldania.inble.b.b;
import com.taldania.inble.config.RoleEnum;
import com.taldania.inble.entity.BleDevice;
import com.taldania.inble.entity.Device;
import com.taldania.inble.entity.Result;
import com.taldania.inble.ext.OnOpenListener;
import com.taldania.inble.util.AUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

public class InBleModuleXPlus extends WXSDKEngine.DestroyableModule implements OnOpenListener {
    /**
     * Receives open and setting results; any call passing a non-null callback replaces it, so a
     * later request takes over an earlier pending reply.
     */
    public JSCallback mJsCallback;
    /**
     * Receives scan results, and also the role and ID errors that doScanById reports before any
     * scan starts.
     */
    public JSCallback mScanCallback;
    /**
     * Set only by init, and only when the context is an Activity; the request methods call it.
     */
    public InOpenManagerXPlus inOpenManagerX;

    /**
     * When true, onScanSuccess sends only the first device; only doScanOne sets it, and doScan and
     * doScanById reset it.
     */
    public boolean onlyNeedOne = false;
    /**
     * Role names matched by doScanById; final fields set from literals are constants, so they can
     * serve as case labels.
     */
    public final String NORMAL = "NORMAL";
    public final String SECURITY = "SECURITY";
    public final String MANAGER = "MANAGER";

    @JSMethod(uiThread = true)
    public void doOpenByDeviceID(String id, String content, boolean backOpen, JSCallback mJsCallback) {
        if (mJsCallback != null) {
            this.mJsCallback = mJsCallback;
        }
        Log.e("TAG", "----doOpenByDeviceID-----");
        if (mWXSDKInstance.getContext() instanceof Activity){
         // The manager receives the negation of backOpen, so true from the script arrives as
         // false.
         inOpenManagerX.doOpenByMac(id, content, !backOpen);

        }
    }

    @JSMethod(uiThread = true)
    public void doScan(Long timeout, JSCallback mScanCallback) {
        onlyNeedOne = false;
        if (mScanCallback != null) {
            this.mScanCallback = mScanCallback;
        }
        Log.e("TAG", "----doScan-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (timeout == null) {
                // A null timeout from the script is replaced by b.b before scanning.
                timeout = b.b;
            }
            inOpenManagerX.doScan(timeout);
        }
    }

    @JSMethod(uiThread = true)
    public void doScanById(String id, Long timeout, String role, JSCallback mScanCallback) {
        if (timeout == null) {
            timeout = b.b;
        }
        onlyNeedOne = false;
        if (mScanCallback != null) {
            this.mScanCallback = mScanCallback;
        }
        Log.e("TAG", "----doScan-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // A null role is handled like an unknown one, by the default branch.
            switch (role == null ? "" : role) {
                case NORMAL:
                    inOpenManagerX.doScanById(id, RoleEnum.NORMAL, timeout);
                    break;
                case SECURITY:
                    // Security IDs of eight or more characters are cut to the first eight and
                    // upper-cased, e.g. "abcd1234ef" becomes "ABCD1234"; shorter non-empty IDs go
                    // through AUtil.dealWithID and are then upper-cased.
                    if (id != null && id.length() >= 8) {
                        inOpenManagerX.doScanById(id.substring(0, 8).toUpperCase(), RoleEnum.SECURITY, timeout);
                    } else if (id != null && id.length() > 0) {
                        inOpenManagerX.doScanById(AUtil.dealWithID(id).toUpperCase(), RoleEnum.SECURITY, timeout);
                    } else {
                        // A null or empty ID never reaches the manager; code 20002 goes to the
                        // scan callback as a bare Result, not inside a list as in onScanFailed.
                        Result result = new Result(20002, "当前角色下，ID输入不能为空");
                        this.mScanCallback.invoke(result);
                    }
                    break;
                case MANAGER:
                    if (id != null && id.length() > 0) {
                        // Manager IDs pass through AUtil.dealWithID but are neither truncated nor
                        // upper-cased.
                        inOpenManagerX.doScanById(AUtil.dealWithID(id), RoleEnum.MANAGER, timeout);
                    } else {
                        Result result = new Result(20002, "当前角色下，ID输入不能为空");
                        this.mScanCallback.invoke(result);
                    }
                    break;
                default:
                    // Unknown and null roles end here and report code 20002 without scanning.
                    Result result = new Result(20002, "权限异常，无法扫描指定设备");
                    this.mScanCallback.invoke(result);
                    break;
            }
        }
    }

    @JSMethod(uiThread = true)
    public void doScanOne(boolean needone, Long timeout, JSCallback mScanCallback) {
        this.onlyNeedOne = needone;
        if (mScanCallback != null) {
            this.mScanCallback = mScanCallback;
        }
        Log.e("TAG", "----doScan-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // timeout is forwarded as given, with no fallback for null as in doScan.
            inOpenManagerX.doScan(timeout);
        }
    }

    @JSMethod(uiThread = true)
    public void doSetting(String id, String content, String role, JSCallback mJsCallback) {
        if (mJsCallback != null) {
            this.mJsCallback = mJsCallback;
        }
        Log.e("TAG", "----doSetting-----");
        // With a null role the switch is skipped, so the script gets no callback at all.
        if (mWXSDKInstance.getContext() instanceof Activity && role != null) {
            // "1" selects the security role, "2" the manager role
            switch (role) {
                case "1":
                    if (id != null && id.length() > 0) {
                        // Both roles upper-case the ID and pass an empty string as third argument;
                        // content goes through unchanged.
                        inOpenManagerX.doSetting(id.toUpperCase(), RoleEnum.SECURITY, "", content);
                    } else {
                        Result result = new Result(20002, "当前角色下，ID输入不能为空");
                        this.mJsCallback.invoke(result);
                    }
                    break;
                case "2":
                    if (id != null && id.length() > 0) {
                        inOpenManagerX.doSetting(id.toUpperCase(), RoleEnum.MANAGER, "", content);
                    } else {
                        Result result = new Result(20002, "当前角色下，ID输入不能为空");
                        this.mJsCallback.invoke(result);
                    }
                    break;
                default:
                    Result result = new Result(20002, "下发配置失败（暂无权限）");
                    this.mJsCallback.invoke(result);
                    break;
            }
        }
    }

    @JSMethod(uiThread = true)
    public void init() {
        Log.e("TAG", "----init---test-----");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            inOpenManagerX = InOpenManagerXPlus.getInstance(mWXSDKInstance.getContext());
            inOpenManagerX.init();
            // Registering as listener is what routes the manager's results into the stored
            // callbacks.
            inOpenManagerX.setOnOpenListener(this);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onOpenFailed(int code, String message) {
        if (mJsCallback != null) {
            Result result = new Result(code, message);
            // Open results are sent as the Result's string form, while setting results pass the
            // Result object.
            mJsCallback.invoke(result.toString());
        }
        Log.e("TAG", "--onOpenFailed--" + message);
    }

    @Override
    public void onOpenInfo(int code, String message) {
        // Informational events are only logged and never reach the script.
        Log.e("TAG", "--onOpenInfo--" + code + "--onOpenInfo--" + message);
    }

    @Override
    public void onOpenSuccess(String message) {
        if (mJsCallback != null) {
            // Code and description come from a.OPEN_SUCCESS, with the manager's message added as
            // third value.
            Result result = new Result(a.OPEN_SUCCESS.a(), a.OPEN_SUCCESS.b(), message);
            mJsCallback.invoke(result.toString());
        }
        Log.e("TAG", "--onOpenSuccess--" + message);
    }

    @Override
    public void onScanFailed(int code, String message) {
        if (mScanCallback != null) {
            Result result = new Result(code, message);
            List<Result> list = new ArrayList<>();
            // The single failure is wrapped in a list so the script gets an array, the same shape
            // as a multi-device success.
            list.add(result);
            mScanCallback.invoke(list);
        }
        Log.e("TAG", "--onScanFailed--" + message);
    }

    @Override
    public void onScanSuccess(List<BleDevice> devices) {
        if (devices == null || devices.size() <= 0) {
            if (mScanCallback != null) {
                List<Device> list = new ArrayList<>();
                mScanCallback.invoke(list);
            }
        } else {
            List<Device> bleDevices = new ArrayList<>();
            for (BleDevice device : devices) {
                // Each BleDevice becomes a Device carrying name, MAC, RSSI, AID and PID, in scan
                // order.
                bleDevices.add(new Device(device.getName(), device.getMac(),
                        device.getRssi(), device.getAID(), device.getPID()));
            }
            if (mScanCallback != null) {
                if (onlyNeedOne) {
                    // With onlyNeedOne the script receives one Device object, the first found,
                    // instead of an array.
                    mScanCallback.invoke(bleDevices.get(0));
                } else {
                    mScanCallback.invoke(bleDevices);
                }

                Log.e("TAG", "---onScanSuccess---" + bleDevices.toString());
            }
        }


    }

    @Override
    public void onSettingFailed(int code, String message) {
        if (mJsCallback != null) {

            Result result = new Result(code, message);
            mJsCallback.invoke(result);
        }
        Log.e("TAG", "--onSettingFailed--" + message);
    }

    @Override
    public void onSettingSuccess(String message) {
        if (mJsCallback != null) {
            // Success always reports the fixed code 20001, whatever the manager's message.
            Result result = new Result(20001, message);
            mJsCallback.invoke(result);
        }
        Log.e("TAG", "--onSettingSuccess--" + message);
    }
}
