/*
 * Keeps pending events both in a list in memory and in one file, in EventTransferData's
 * length-delimited format. The constructor loads the file. add appends a single record to the
 * file, while trimming past the cap and remove both rewrite the whole file from the list. peek
 * hands out the same Event objects the list holds, and remove matches them by identity, so a
 * report must pass back exactly what peek returned.
 */
package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 未上报事件的本地存储: 事件在上报成功前一直保存在文件里, 进程重启后继续上报。
 * Used from the SDK's one background thread only.
 */
public class EventStore {

    /**
     * Beyond this many pending events the oldest are dropped.
     */
    private static final int MAX_EVENTS = 1000;

    private final File file;

    private final List<Event> events = new ArrayList<>();

    public EventStore(File file) {
        this.file = file;
        load();
    }

    public int size() {
        return events.size();
    }

    /**
     * The oldest pending events, at most max of them.
     */
    public List<Event> peek(int max) {
        // Copies the head so the caller's list stays valid when remove later changes events; a max
        // above size is clipped, e.g. peek(20) with 5 pending gives 5.
        return new ArrayList<>(events.subList(0, Math.min(max, events.size())));
    }

    public void add(Event event) {
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            // Drops the oldest first, e.g. 1001 events clears index 0; the file still holds the
            // dropped record, so it is rewritten instead of appended.
            events.subList(0, events.size() - MAX_EVENTS).clear();
            save();
            return;
        }
        EventData one = new EventData();
        one.getEntities().add(event);
        // Appending works because the file is a plain concatenation of field-1 records, so one
        // more record parses as the next entry.
        write(new EventTransferData(one).serialize(), true);
    }

    public void remove(Collection<Event> reported) {
        for (Event event : reported) {
            for (int i = 0; i < events.size(); i++) {
                // Identity, not equals: each reported instance removes at most one entry.
                if (events.get(i) == event) {
                    events.remove(i);
                    break;
                }
            }
        }
        save();
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            events.addAll(EventTransferData.parse(out.toByteArray()).getEntities());
        } catch (IOException e) {
            Logger.d("mx_statistics_event", "EventStore.load() " + e);
        } finally {
            close(in);
        }
        Logger.d("mx_statistics_event", "EventStore.load() size: " + events.size());
    }

    private void save() {
        write(new EventTransferData(new EventData(events)).serialize(), false);
    }

    private void write(byte[] bytes, boolean append) {
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file, append);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            Logger.d("mx_statistics_event", "EventStore.write() " + e);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
