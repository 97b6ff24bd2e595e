// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.device;

/** Device and app facts gathered by SODeviceUtils.acquireDeviceInfo. */
public class SODeviceEntity {

    String manufacturer, model, serial, macAddress, imei1, imei2, network;
    String osVersionCode, osVersionName, screen, androidID, phone, kid;
    int versionCode;
    String versionName, packageName, location;

    public String getManufacturer() { return manufacturer; }
    public String getModel() { return model; }
    public String getSerial() { return serial; }
    public String getMacAddress() { return macAddress; }
    public String getImei1() { return imei1; }
    public String getImei2() { return imei2; }
    public String getNetwork() { return network; }
    public String getOSVersionCode() { return osVersionCode; }
    public String getOSVersionName() { return osVersionName; }
    public String getScreen() { return screen; }
    public String getAndroidID() { return androidID; }
    public String getPhone() { return phone; }
    public String getKid() { return kid; }
    public int getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public String getPackageName() { return packageName; }
    public String getLocation() { return location; }
}
