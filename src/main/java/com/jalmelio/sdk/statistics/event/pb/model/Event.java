/*
 * Holds one statistics event, made of an id, an ordered string map and app and device details, and
 * converts it to and from a ReportProto.Content protobuf message. One constructor stamps a new
 * event with the current time and collects app and device info. The other rebuilds an event from
 * serialized bytes. getPbContent turns null fields into empty strings, and serialize writes that
 * message as bytes, so a round trip keeps every value except that nulls come back empty.
 */
package com.jalmelio.sdk.statistics.event.pb.model;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.DeviceInfo;
import com.jalmelio.sdk.statistics.event.pb.ReportProto;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 事件实体
 */
public class Event implements Serializable {

    private String eventId;

    private LinkedHashMap<String, String> map;

    private String timestamp;

    private String net;

    private String ipaddr;

    private String ver;

    private String child;

    private String vcode;

    /**
     * The timestamp is taken here, at creation, as epoch milliseconds in decimal. The map is
     * stored by reference, not copied.
     */
    public Event(String eventId, LinkedHashMap<String, String> map) {
        this.eventId = eventId;
        this.map = map;

        this.timestamp = "" + System.currentTimeMillis();
        collectInfo(new AppInfo(), new DeviceInfo());
    }

    /**
     * Throws IllegalArgumentException, wrapping the parse error, when bytes are not a valid
     * Content message.
     */
    public Event(byte[] bytes) {
        ReportProto.Content content = null;
        try {
            content = ReportProto.Content.parseFrom(bytes);
        } catch (InvalidProtocolBufferNanoException e) {
            throw new IllegalArgumentException("Cannot parse event bytes", e);
        }
        this.eventId = content.eventid;
        this.timestamp = content.timestamp;
        this.net = content.net;
        this.ipaddr = content.ipaddr;
        this.ver = content.ver;
        this.child = content.child;
        this.vcode = content.vcode;

        // If the input repeats a key, the last value wins but stays at the first occurrence's
        // position, because LinkedHashMap.put replaces without reordering.
        LinkedHashMap<String, String> finalMap = new LinkedHashMap<>();
        ReportProto.Content.MapEntry[] entrys = content.map;
        for (ReportProto.Content.MapEntry entry : entrys) {
            finalMap.put(entry.key, entry.value);
        }
        this.map = finalMap;
    }

    /**
     * Overwrites net with the name() of the device's network state, and overwrites the IP address,
     * version name, version code and child from the two info objects.
     */
    public void collectInfo(AppInfo appInfo, DeviceInfo deviceInfo) {
        this.net = deviceInfo.getNetState().name();
        this.ipaddr = deviceInfo.getIPAddress();

        this.ver = appInfo.getVersionName();
        this.vcode = appInfo.getVersionCode();
        this.child = appInfo.getChild();
    }

    public ReportProto.Content getPbContent() {
        ReportProto.Content content = new ReportProto.Content();
        content.eventid = clean(eventId);
        content.timestamp = clean(timestamp);
        content.net = clean(net);
        content.ipaddr = clean(ipaddr);
        content.ver = clean(ver);
        content.child = clean(child);
        content.vcode = clean(vcode);

        // Entries follow the map's insertion order, and null keys or values become empty strings.
        ReportProto.Content.MapEntry[] entrys = new ReportProto.Content.MapEntry[map.size()];
        int i = 0;
        for (String key : map.keySet()) {
            ReportProto.Content.MapEntry e = new ReportProto.Content.MapEntry();
            e.key = clean(key);
            e.value = clean(map.get(key));
            entrys[i] = e;
            i++;
        }
        content.map = entrys;
        return content;
    }

    public byte[] serialize() {
        return MessageNano.toByteArray(getPbContent());
    }

    private String clean(String old) {
        if (old == null) {
            old = "";
        }
        return old;
    }
}
