/*
 * Copies device details from a DeviceInfo into private string fields once, at construction. The
 * constructor is the class's only method, and it turns the boolean root flag into a string.
 * devInfo must be non-null, or the first getter call throws.
 */
package com.velvino.tpsdk.model.protocol.params;

import com.velvino.model.data.DeviceInfo;

public class FygInitParams {
    /**
     * 设备屏幕尺寸
     */
    private String deviceScreen;
    /**
     * 序列号
     */
    private String serialId;
    /**
     * 系统类型
     */
    private String systemInfo;
    /**
     * 系统版本号
     */
    private String systemVer;
    /**
     * 设备型号
     */
    private String model;
    /**
     * 设备SIM卡信息
     */
    private String imsi;
    /**
     * 设备手机MAC地址
     */
    private String mac;
    /**
     * 设备本机号码
     */
    private String nativePhoneNumber;
    /**
     * 备用字段1
     */
    private String reserved1;
    /**
     * 备用字段2
     */
    private String reserved2;
    /**
     * root 标记：getIsbreak() 为 true 时为 "0"，否则为 "1"
     */
    private String breakFlag;
    /**
     * 备用字段3
     */
    private String reserved3;

    public FygInitParams(DeviceInfo devInfo) {
        deviceScreen = devInfo.getDeviceScreen();
        serialId = devInfo.getSerialId();
        systemInfo = devInfo.getSystemInfo();
        systemVer = devInfo.getSystemVer();
        model = devInfo.getModel();
        imsi = devInfo.getImsi();
        mac = devInfo.getMac();
        nativePhoneNumber = devInfo.getNativePhoneNumber();
        // The three reserved fields are set to empty strings, never left null.
        reserved1 = "";
        reserved2 = "";
        breakFlag = devInfo.getIsbreak() ? "0" : "1";
        reserved3 = "";
    }
}
