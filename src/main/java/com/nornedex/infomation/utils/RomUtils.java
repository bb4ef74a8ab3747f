/*
 * Identifies the maker's ROM from Build brand and manufacturer fields and reads its version from
 * system properties. It also turns dotted version strings into comparable numbers. getRomVersion
 * tries the brand checks in a fixed order and takes the first match, so a device matching several
 * checks gets the earlier one's property. Failures are swallowed and yield an empty string, false
 * or -1 instead of an exception.
 */
package com.nornedex.infomation.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUtils {
    /**
     * Matches up to four dot-separated numbers: groups 1, 3, 5 and 7 hold the numbers, and the
     * even groups hold the optional dot-and-number suffixes.
     */
    private static final Pattern RomVersion = Pattern
            .compile("(\\d+)(\\.(\\d+))?(\\.(\\d+))?(\\.(\\d+))?");

    /**
     * 获取rom版本号
     */
    public static String getRomVersion() {
        String rom = "";
        // The result stays empty for unmatched brands or when a property read throws.
        try {
            if (isHuawei()) {
                rom = SystemProperties.get("ro.build.version.emui", "");
            } else if (isXiaomi()) {
                // Joins two properties with a space, so a missing one leaves a leading or trailing
                // space.
                rom = SystemProperties.get("ro.miui.ui.version.name", "") + " " + SystemProperties.get("ro.build.version.incremental", "");
            } else if (isVivo()) {
                rom = SystemProperties.get("ro.vivo.os.build.display.id", "");
                // Falls back to OS name plus ROM version only when the display id is empty.
                if ("".equals(rom)) {
                    rom = SystemProperties.get("ro.vivo.os.name", "") + " " + SystemProperties.get("ro.vivo.rom.version", "");
                }
            } else if (isOppo()) {
                rom = SystemProperties.get("ro.build.version.opporom", "");
            } else if (isMeizu()) {
                rom = SystemProperties.get("ro.build.display.id", "");
            } else if (isLeTv()) {
                rom = SystemProperties.get("ro.letv.release.version", "");
            } else if ("GiONEE".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                rom = SystemProperties.get("ro.build.display.id", "");
            } else if (isYunos()) {
                // Yunos is recognised by a non-empty ro.yunos.version, which is read a second time
                // here.
                rom = "yunos_" + getYunosVersion();
            } else if (isNubia()) {
                rom = SystemProperties.get("ro.build.nubia.rom.name", "") + " " + SystemProperties.get("ro.build.nubia.rom.code", "") + " " + SystemProperties.get("ro.build.rom.id", "");
            } else if (isSmartisan()) {
                rom = SystemProperties.get("ro.smartisan.version", "");
            }

        } catch (Exception e) {

        }
        return rom;
    }

    /**
     * 魅族手机
     */
    public static boolean isMeizu() {
        if (android.os.Build.BRAND.toLowerCase().contains("meizu")) {
            return true;
        }
        return false;
    }

    /**
     * 华为手机
     */
    private static boolean isHuawei() {
        // Matches any brand containing huawei, but honor only as an exact match.
        if (Build.BRAND.toLowerCase().contains("huawei")
                || Build.BRAND.toLowerCase().equals("honor")) {
            return true;
        }
        return false;
    }

    /**
     * OPPO
     */
    private static boolean isOppo() {
        if (Build.BRAND.toLowerCase().contains("oppo")) {
            return true;
        }
        return false;
    }

    /**
     * 用字符串比较版本号是有问题的，比如3.2.0和3.0.X比
     */
    public static boolean isOppoRomVersionAtLeast3() {
        boolean isAtLeast3 = false;
        try {
            String rom = SystemProperties.get("ro.build.version.opporom");
            // "3.0.0" parses to 3 << 48 = 844424930131968.
            long value0 = parseVersion("3.0.0");
            if (value0 != -1) {
                // An empty or unmatched string parses to -1 and fails the check. "3.2.0" gives
                // 844433520066560, which passes even though plain string order would misjudge such
                // pairs.
                long value1 = parseVersion(rom);
                if (value1 >= value0) {
                    isAtLeast3 = true;
                }
            }
        } catch (Exception ex) {

        }
        return isAtLeast3;
    }


    /**
     * vivo
     */
    private static boolean isVivo() {
        if (android.os.Build.BRAND.toLowerCase().contains("vivo")) {
            return true;
        }
        return false;
    }

    /**
     * 小米
     */
    public static boolean isXiaomi() {
        return Build.BRAND.toLowerCase().equals("xiaomi");
    }

    /**
     * 努比亚
     */
    private static boolean isNubia() {
        return "nubia".equals(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * 锤子
     */
    private static boolean isSmartisan() {
        return "smartisan".equals(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * 乐视
     */
    private static boolean isLeTv() {
        // Also requires API level 21 or higher.
        return (android.os.Build.MANUFACTURER.toLowerCase().equals("letv") || "LeMobile".equals(Build.MANUFACTURER)) && Build.VERSION.SDK_INT >= 21;
    }

    /**
     * 阿里rom
     */
    private static boolean isYunos() {
        return !TextUtils.isEmpty(getYunosVersion());
    }

    private static String getYunosVersion() {
        return SystemProperties.get("ro.yunos.version", "");
    }

    /**
     * 将version中匹配到的最多4段数字，每段占16位，从高位到低位拼成一个long；
     * 无法解析时返回-1
     */
    public static long parseVersion(String version) {
        long ret = -1L;
        try {
            // A bare integer, e.g. 5, becomes 5 << 48, the same value as 5.0.0.0.
            ret = Long.parseLong(version) << 48;
        } catch (Exception e) {
            Matcher match = RomVersion.matcher(version);
            // find accepts the first digit run anywhere, so "V3.1" parses as 3.1.
            if (match.find()) {
                ret = 0L;
                // groupCount is 7, so i runs from 0 to 3, taking groups 1, 3, 5 and 7 and shifting
                // them by 48, 32, 16 and 0 bits. Each part must fit in 16 bits, or it spills into
                // the next field.
                for (int i = 0; i * 2 < match.groupCount(); ++i) {
                    String part = match.group(i * 2 + 1);
                    if (part != null) {
                        ret |= (Long.parseLong(part)) << ((3 - i) * 16);
                    }
                }
            }
        }
        return ret;
    }
}
