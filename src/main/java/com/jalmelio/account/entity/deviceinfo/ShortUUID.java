package com.jalmelio.account.entity.deviceinfo;

import java.util.UUID;

/**
 * 短 ID: 随机 UUID 的 128 位按 62 进制写出 (0-9, a-z, A-Z), 共 22 个字符。
 * DeviceInfo 在拿不到系统 ID 时用它生成替代值。
 */
public class ShortUUID {

    private static final char[] DIGITS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static String generate() {
        UUID uuid = UUID.randomUUID();
        StringBuilder sb = new StringBuilder();
        appendBase62(sb, uuid.getMostSignificantBits());
        appendBase62(sb, uuid.getLeastSignificantBits());
        return sb.toString();
    }

    /**
     * Writes the 64 bits as an unsigned number, 11 base-62 digits (62^11 > 2^64), so the two
     * halves never run together ambiguously.
     */
    private static void appendBase62(StringBuilder sb, long bits) {
        char[] buf = new char[11];
        // Unsigned division: the top bit is taken out first and put back through the remainder.
        long value = bits;
        for (int i = buf.length - 1; i >= 0; i--) {
            long quotient = (value >>> 1) / 31;
            int remainder = (int) (value - quotient * 62);
            buf[i] = DIGITS[remainder];
            value = quotient;
        }
        sb.append(buf);
    }
}
