/*
 * Turns a batch into the bytes that are uploaded and stored, and reads them back. serialize first
 * encodes each event and sums the exact size it will take. It then writes every content as a
 * length-delimited field 1 into an array of that size. parse walks the tags and keeps each content
 * that decodes.
 */
package com.jalmelio.sdk.statistics.event;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上报的数据: 每个事件的 ReportProto.Content 作为字段 1 (length-delimited) 依次写出, 即
 * message Report { repeated Content content = 1; } 的编码。事件的本地存储也用这个格式。
 */
public class EventTransferData {

    private static final int FIELD_CONTENT = 1;

    private final EventData eventData;

    public EventTransferData(EventData eventData) {
        this.eventData = eventData;
    }

    public byte[] serialize() {
        List<byte[]> contents = new ArrayList<>();
        int size = 0;
        for (Event event : eventData.getEntities()) {
            byte[] content = event.serialize();
            contents.add(content);
            // A 30-byte content costs 1 tag byte, 1 length byte and 30 data bytes, 32 in all.
            size += CodedOutputByteBufferNano.computeBytesSize(FIELD_CONTENT, content);
        }
        byte[] result = new byte[size];
        CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(result);
        try {
            for (byte[] content : contents) {
                output.writeBytes(FIELD_CONTENT, content);
            }
        } catch (IOException e) {
            // The array is sized from the same computed sizes, so the output runs out of space
            // only if a size and a write disagree.
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Reads what serialize() wrote, as far as it is whole: a truncated tail is left out.
     */
    public static EventData parse(byte[] data) {
        EventData result = new EventData();
        CodedInputByteBufferNano input = CodedInputByteBufferNano.newInstance(data);
        try {
            while (true) {
                int tag = input.readTag();
                // readTag returns 0 once the data is used up.
                if (tag == 0) {
                    break;
                }
                // (1 << 3) | 2 = 10: field 1 with wire type 2, length-delimited.
                if (tag == (FIELD_CONTENT << 3 | 2)) {
                    byte[] content = input.readBytes();
                    try {
                        result.getEntities().add(new Event(content));
                    } catch (RuntimeException e) {
                        // a content that does not decode is dropped
                    }
                } else if (!input.skipField(tag)) {
                    break;
                }
            }
        } catch (IOException e) {
        }
        return result;
    }
}
