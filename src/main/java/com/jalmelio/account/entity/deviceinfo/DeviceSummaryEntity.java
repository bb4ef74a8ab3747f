package com.jalmelio.account.entity.deviceinfo;

/**
 * 生成设备概述的上传数据
 * <pre>
 *     imei：用户数据获取IMEI的唯一ID
 *     ver：用户应用的版本，如“1.0.1"，"2.2.2"等
 *     vcode：用户应用的版本Code，如1，2，3，4等
 *     channel：渠道号
 * </pre>
 */
public class DeviceSummaryEntity {
    /**
     * Gson uses these field names as JSON keys, so renaming them changes the output.
     */
    public String imei;
    public String ver;
    public int vcode;
    public String channel;
}
