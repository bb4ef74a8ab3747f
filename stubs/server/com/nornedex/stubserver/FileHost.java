/*
 * Stands in for the file servers: images.example (placeholder images it makes, one solid colour each, and the
 * images uploaded to the content API) and soft.vendor.example (the update check built by
 * api.AppInfoUtils.buildUpdateUrl, answered from State.update, and the APK it points at, whose bytes it makes).
 * Part of the server stand-in, test code only.
 *
 * Image URLs: http://images.example/c/<rrggbb>/<w>x<h>.png is a w*h PNG of that colour; an uploaded image is
 * http://images.example/upload/<id>.<ext>; a .mp4 path answers a few bytes of video/mp4; any other path is a
 * 200*200 PNG of a colour taken from the path.
 */
package com.nornedex.stubserver;

import com.nornedex.stubserver.StubServer.Reply;
import com.nornedex.stubserver.StubServer.Request;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.nornedex.stubserver.StubServer.Json.obj;

class FileHost {

    static final String IMAGES = "http://images.example/";
    static final String SOFT = "http://soft.vendor.example/";
    private static final Pattern COLOUR = Pattern.compile("c/([0-9a-fA-F]{6})/(\\d{1,4})x(\\d{1,4})\\.png");
    private static final Pattern APK = Pattern.compile("apk/infomation-(\\d+)\\.apk");
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    private final State s;

    FileHost(State state) {
        this.s = state;
    }

    Reply handle(Request r) {
        if ("soft.vendor.example".equals(r.host)) {
            if ("json.php".equals(r.path) && "Update".equals(r.p("do"))) {
                return updateCheck(r);
            }
            Matcher apk = APK.matcher(r.path);
            if (apk.matches() && Integer.parseInt(apk.group(1)) == s.update.versionCode && s.update.versionCode > 0) {
                s.apkRanges.add(r.header("Range"));
                Reply file = ranged(r, "application/vnd.android.package-archive", apk(s.update));
                file.rate = s.update.apkRate;
                return file;
            }
            return Reply.text(404, "not found: " + r.path);
        }
        if (r.path.startsWith("upload/")) {
            String id = r.path.substring("upload/".length()).replaceFirst("\\.[a-z]+$", "");
            State.Upload up = s.uploads.get(id);
            return up == null ? Reply.text(404, "not found: " + r.path) : Reply.bytes(200, up.mime, up.data);
        }
        if (r.path.endsWith(".mp4")) {
            return ranged(r, "video/mp4", ("stub video " + r.path).getBytes(StubServer.UTF8));
        }
        Matcher m = COLOUR.matcher(r.path);
        if (m.matches()) {
            return Reply.bytes(200, "image/png", png(Integer.parseInt(m.group(1), 16),
                    Math.max(1, Integer.parseInt(m.group(2))), Math.max(1, Integer.parseInt(m.group(3)))));
        }
        return Reply.bytes(200, "image/png", png(r.path.hashCode() & 0xffffff, 200, 200));
    }

    /** Offers State.update when its versionCode is above the app's version_code; otherwise code 304 (up to date). */
    private Reply updateCheck(Request r) {
        State.Update u = s.update;
        if (u.versionCode <= r.pInt("version_code", 0)) {
            return Reply.json(200, obj("code", 304, "message", "已是最新版本"));
        }
        return Reply.json(200, obj("code", 200, "message", "ok", "data", obj(
                "version_code", u.versionCode, "version_name", u.versionName, "notification", u.notification,
                "type", u.type, "md5", md5(apk(u)), "url", SOFT + "apk/infomation-" + u.versionCode + ".apk",
                "markets", "", "third", false)));
    }

    /** The whole body, or from the offset of a "Range: bytes=N-" header on (the downloader resumes that way). */
    private static Reply ranged(Request r, String type, byte[] data) {
        String range = r.header("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes\\s*=\\s*(\\d+)\\s*-").matcher(range);
        if (m == null || !m.find() || Long.parseLong(m.group(1)) == 0) {
            return Reply.bytes(200, type, data);
        }
        int from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
        if (from >= data.length) {
            Reply none = Reply.bytes(416, type, new byte[0]);
            none.headers.put("Content-Range", "bytes */" + data.length);
            return none;
        }
        byte[] rest = new byte[data.length - from];
        System.arraycopy(data, from, rest, 0, rest.length);
        Reply part = Reply.bytes(206, type, rest);
        part.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        return part;
    }

    /**
     * The APK of an update: a small zip that names its version, padded with an entry of apkSize random bytes when
     * that is set (the same bytes for the same update).
     */
    static byte[] apk(State.Update u) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("assets/version.txt");
            entry.setTime(1500000000000L);
            zip.putNextEntry(entry);
            zip.write(("com.nornedex.infomation " + u.versionName + " (" + u.versionCode + ")\n").getBytes(StubServer.UTF8));
            zip.closeEntry();
            if (u.apkSize > 0) {
                byte[] padding = new byte[u.apkSize];
                new Random(u.versionCode).nextBytes(padding);
                ZipEntry pad = new ZipEntry("assets/padding.bin");
                pad.setTime(1500000000000L);
                zip.putNextEntry(pad);
                zip.write(padding);
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour PNG. */
    static byte[] png(int rgb, int width, int height) {
        String key = rgb + "/" + width + "x" + height;
        byte[] cached = PNGS.get(key);
        if (cached != null) {
            return cached;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PNGS.put(key, out.toByteArray());
        return out.toByteArray();
    }

    /** Keeps uploaded bytes and gives them an id and a URL on images.example. */
    static State.Upload store(State s, byte[] data, String title) {
        State.Upload up = new State.Upload();
        up.id = s.newId();
        up.data = data;
        up.title = title;
        boolean png = data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
        boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        up.mime = png ? "image/png" : jpeg ? "image/jpeg" : data.length > 3 && data[0] == 'G' && data[1] == 'I' ? "image/gif"
                : "application/octet-stream";
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                up.width = image.getWidth();
                up.height = image.getHeight();
            }
        } catch (IOException | RuntimeException ignored) {
            // not an image ImageIO knows: kept without a size
        }
        up.url = IMAGES + "upload/" + up.id + (png ? ".png" : jpeg ? ".jpg" : "");
        s.uploads.put(up.id, up);
        return up;
    }

    /** The upload an image URL names, or null. */
    static State.Upload upload(State s, String url) {
        String path = url.startsWith(IMAGES) ? url.substring(IMAGES.length()) : url;
        return path.startsWith("upload/") ? s.uploads.get(path.substring("upload/".length()).replaceFirst("\\.[a-z]+$", "")) : null;
    }

    /** The width and height of an image this server serves. */
    static int[] size(State s, String url) {
        State.Upload up = upload(s, url);
        if (up != null) {
            return new int[]{up.width, up.height};
        }
        Matcher m = COLOUR.matcher(url.startsWith(IMAGES) ? url.substring(IMAGES.length()) : url);
        return m.matches() ? new int[]{Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))} : new int[]{200, 200};
    }
}
