/*
 * Hand-written protobuf-nano encoder and decoder for one event report. Content and its nested
 * MapEntry each reset to empty strings in clear, compute their size, write their fields in field
 * order, and rebuild themselves from tags in mergeFrom. The two static helpers keep sizing and
 * writing in step by skipping null or empty strings in both. MessageNano relies on
 * computeSerializedSize matching exactly what writeTo writes.
 */
package com.jalmelio.sdk.statistics.event.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * protobuf-nano messages of the event report, written by hand for:
 *
 * <pre>
 * syntax = "proto3";
 * message Content {
 *     string eventid = 1;
 *     string timestamp = 2;
 *     string ver = 3;
 *     string vcode = 4;
 *     string child = 5;
 *     string net = 6;
 *     string ipaddr = 7;
 *     repeated MapEntry map = 8;
 *     message MapEntry {
 *         string key = 1;
 *         string value = 2;
 *     }
 * }
 * </pre>
 *
 * As in proto3, a string field that is empty is not written.
 */
public final class ReportProto {

    /**
     * No instances; the class only groups the two messages.
     */
    private ReportProto() {
    }

    public static final class Content extends MessageNano {

        public static final class MapEntry extends MessageNano {

            public String key;

            public String value;

            public MapEntry() {
                // clear runs from the constructor, so fields start as empty strings rather than
                // null.
                clear();
            }

            public MapEntry clear() {
                key = "";
                value = "";
                // -1 marks the cached size as not yet computed, so getSerializedSize works it out
                // again.
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                writeString(output, 1, key);
                writeString(output, 2, value);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += stringSize(1, key);
                size += stringSize(2, value);
                return size;
            }

            @Override
            public MapEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tags are (field << 3) | wire type: 10 is field 1 and 18 is field 2, both
                        // length-delimited strings.
                        case 10:
                            key = input.readString();
                            break;
                        case 18:
                            value = input.readString();
                            break;
                        default:
                            // An unknown field is skipped; parseUnknownField returns false on an
                            // end-group tag, and that ends this message.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }
        }

        public String eventid;

        public String timestamp;

        public String ver;

        public String vcode;

        public String child;

        public String net;

        public String ipaddr;

        /**
         * Repeated field 8; clear sets it to an empty array, and null elements are skipped when
         * writing and sizing.
         */
        public MapEntry[] map;

        public Content() {
            clear();
        }

        public Content clear() {
            eventid = "";
            timestamp = "";
            ver = "";
            vcode = "";
            child = "";
            net = "";
            ipaddr = "";
            map = new MapEntry[0];
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            writeString(output, 1, eventid);
            writeString(output, 2, timestamp);
            writeString(output, 3, ver);
            writeString(output, 4, vcode);
            writeString(output, 5, child);
            writeString(output, 6, net);
            writeString(output, 7, ipaddr);
            // Each entry is written as its own length-delimited field 8 record, in array order; a
            // null array or element writes nothing.
            if (map != null) {
                for (MapEntry entry : map) {
                    if (entry != null) {
                        output.writeMessage(8, entry);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += stringSize(1, eventid);
            size += stringSize(2, timestamp);
            size += stringSize(3, ver);
            size += stringSize(4, vcode);
            size += stringSize(5, child);
            size += stringSize(6, net);
            size += stringSize(7, ipaddr);
            if (map != null) {
                for (MapEntry entry : map) {
                    if (entry != null) {
                        // Counts the tag, the length prefix and the entry's own size, matching
                        // what writeMessage writes.
                        size += CodedOutputByteBufferNano.computeMessageSize(8, entry);
                    }
                }
            }
            return size;
        }

        @Override
        public Content mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Fields 1 to 7 use tags 10, 18, 26, 34, 42, 50 and 58, each (field << 3) | 2.
                    case 10:
                        eventid = input.readString();
                        break;
                    case 18:
                        timestamp = input.readString();
                        break;
                    case 26:
                        ver = input.readString();
                        break;
                    case 34:
                        vcode = input.readString();
                        break;
                    case 42:
                        child = input.readString();
                        break;
                    case 50:
                        net = input.readString();
                        break;
                    case 58:
                        ipaddr = input.readString();
                        break;
                    case 66: {
                        // Counts how many field-8 tags follow in a row, starting with the one just
                        // read, then returns the input to where it was; e.g. three adjacent
                        // entries give 3.
                        int length = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                        // Entries read from an earlier, separate run of field 8 are kept, and the
                        // new ones are appended after them.
                        int i = map == null ? 0 : map.length;
                        MapEntry[] newArray = new MapEntry[i + length];
                        if (i != 0) {
                            System.arraycopy(map, 0, newArray, 0, i);
                        }
                        // After each entry but the last, the next tag is read, and it is the known
                        // 66. The last is not followed by a read, so the outer readTag sees
                        // whatever comes next. With length 3 and no earlier entries, i takes 0 and
                        // 1 in the loop and 2 below.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new MapEntry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new MapEntry();
                        input.readMessage(newArray[i]);
                        map = newArray;
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public static Content parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Malformed data throws InvalidProtocolBufferNanoException instead of returning a
            // partial message.
            return MessageNano.mergeFrom(new Content(), data);
        }
    }

    private static void writeString(CodedOutputByteBufferNano output, int field, String value) throws IOException {
        // Empty and null both stand for the proto3 default, so neither is written; this must agree
        // with stringSize, or the written bytes will not fill the computed size.
        if (value != null && !value.equals("")) {
            output.writeString(field, value);
        }
    }

    private static int stringSize(int field, String value) {
        if (value != null && !value.equals("")) {
            // Tag, varint length and UTF-8 bytes: "abc" as field 1 costs 1 + 1 + 3 = 5.
            return CodedOutputByteBufferNano.computeStringSize(field, value);
        }
        return 0;
    }
}
