/*
 * Flat record of device and app details that DeviceInfo2 fills in once and serializes to JSON with
 * Gson.
 */
package com.nornedex.infomation.net.entity;

public class DeviceSummaryEntity {
    public String imei;
    public String imsi;
    public String androidId;
    public String ver;
    public int vcode;
    public String mac;
    public long install;
    public String channel;
    public String net;
    public String model;
    public String manufacturer;
    public String release;
    public int sdk;
    public String dpi;
}
