/*
 * Stands in for the statistics collector (alc.newsapp.example) that the statistics SDK reports to, and for the
 * collect URL that api.NetworkReporter posts to. A report's body is the SDK's EncryptInterceptor envelope: the
 * 128-byte RSA/ECB/PKCS1Padding block of an 8-character password (decrypted here with the project's private key,
 * which lives only in this file), then a zlib stream of the DES/ECB/PKCS5Padding ciphertext under that password.
 * Event reports (event/report) hold a protobuf Report{repeated Content content = 1}; model reports (model/report)
 * hold one JSON object. The decoded events and reports are kept in State; collect posts are kept as they came.
 * Part of the server stand-in, test code only.
 */
package com.nornedex.stubserver;

import com.nornedex.stubserver.State.StatEvent;
import com.nornedex.stubserver.StubServer.Reply;
import com.nornedex.stubserver.StubServer.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static com.nornedex.stubserver.StubServer.Json.obj;

class Collector {

    /** The private half (PKCS#8, base64) of the 1024-bit key pair made for this project; the SDK's RSA has the public one. */
    private static final String PRIVATE_KEY =
            "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAO1vuSc67Sj0wQNCnsUhfhaXPimRGuApKz2yV5vOk6DeTpzyt/WA"
            + "XXfGpqekwhDciAGFwqMCtzJ46HpcFk37BIhBC71pFS3GH+jmbXPyIj70UrvgUZJLHgufaixK0KEmovHqCKY4LPabMrQwxneAKSV8"
            + "bBf03KS8aoze1OEY8cklAgMBAAECgYB1oSgFe3gLFlaZGuQ1nYYuAvfU+AJsk3jMtBIbKpiQ1hH0R3tDsTidIllmLIXIfLkUqAPp"
            + "ZmsEIkpqdDzInVd8hPy69Y1X1i4C65dG/TcadxN4UqvG+b0Vtp4If5eDQurLgrj1fb0LjLs1A76kD26xHcyVngBIRkWbnhd2CW7B"
            + "8QJBAP1VZR3cr11fuo8YFdX+F0qDNydKY9iEPoBkv5rL0w7Ci3QOIdWWrSd97Tq3OAEjxblPjiVJ3Mn5yY6NdKsN968CQQDv735X"
            + "1XOAI0xysRfurWoA79mz6wEdUc14b38P1Vko9FBG81ssmrEzUFgURsH8tnW1kWTby6ChLoxYC3emZq1rAkBdp0gudftOpakuZVUN"
            + "O1YY8dFd8R5gWONSS+yZqWhpOHqdeOwBLibtRpyA7GMD6Nmb3FFMb7Xz5SgiTyEma495AkBcX1jF2gCYkX5qHXH4Sr0n1S98S/pm"
            + "3kp7lnlVkC6+TKjnV+N/HaMg/Uqbq84dS+WvXGV3FUMnKrOPZgLPhnI3AkEA8xRXcsOqdEREq2EMmUl6Ws+oRa1Td0/wVoEZAR13"
            + "lHGFm6B74EWRz1Lf/2Ei6qKSUinu1lhJcB3pOUmCBhVgdA==";

    private final State s;

    Collector(State state) {
        this.s = state;
    }

    Reply handle(Request r) {
        String path = r.path.replaceFirst("/+$", "");
        try {
            if ("event/report".equals(path)) {
                byte[] plain = open(r.body);
                for (StatEvent e : decodeReport(plain)) {
                    e.app = r.p("app");
                    s.statEvents.add(e);
                }
                return Reply.ok(true);
            }
            if ("model/report".equals(path)) {
                String json = new String(open(r.body), StubServer.UTF8);
                @SuppressWarnings("unchecked")
                Map<String, Object> report = StubServer.GSON.fromJson(json, Map.class);
                s.modelReports.add(report);
                return Reply.ok(true);
            }
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            return Reply.json(400, obj("code", 400, "message", "cannot decode the report: " + e));
        }
        if ("collect".equals(path)) {
            State.Collected c = new State.Collected();
            c.query = r.query.toString();
            c.body = r.body;
            s.collected.add(c);
            return Reply.ok(true);
        }
        return Reply.json(404, obj("code", 404, "message", "no such api: " + r.path));
    }

    /** Undoes EncryptInterceptor: RSA block (the password) first, then zlib, then DES. */
    static byte[] open(byte[] body) throws GeneralSecurityException, IOException {
        if (body.length <= 128) {
            throw new IOException("body too short: " + body.length + " bytes");
        }
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        byte[] password = rsa.doFinal(Arrays.copyOfRange(body, 0, 128));
        byte[] cipherText = StubServer.readAll(new InflaterInputStream(
                new ByteArrayInputStream(body, 128, body.length - 128)));
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(password)));
        return des.doFinal(cipherText);
    }

    /** Report{repeated Content content = 1}, Content{eventid..ipaddr = 1..7, repeated MapEntry map = 8}, by hand. */
    static java.util.List<StatEvent> decodeReport(byte[] data) {
        java.util.List<StatEvent> events = new java.util.ArrayList<>();
        Reader report = new Reader(data, 0, data.length);
        while (report.more()) {
            int tag = (int) report.varint();
            if (tag != 0x0A) {
                report.skip(tag);
                continue;
            }
            Reader content = report.sub();
            StatEvent e = new StatEvent();
            while (content.more()) {
                int t = (int) content.varint();
                switch (t >>> 3) {
                    case 1: e.eventId = content.string(); break;
                    case 2: e.timestamp = content.string(); break;
                    case 3: e.ver = content.string(); break;
                    case 4: e.vcode = content.string(); break;
                    case 5: e.child = content.string(); break;
                    case 6: e.net = content.string(); break;
                    case 7: e.ipaddr = content.string(); break;
                    case 8:
                        Reader entry = content.sub();
                        String k = "", v = "";
                        while (entry.more()) {
                            int et = (int) entry.varint();
                            if (et == 0x0A) {
                                k = entry.string();
                            } else if (et == 0x12) {
                                v = entry.string();
                            } else {
                                entry.skip(et);
                            }
                        }
                        e.map.put(k, v);
                        break;
                    default:
                        content.skip(t);
                }
            }
            events.add(e);
        }
        return events;
    }

    /** Just enough of the protobuf wire format: varints and length-delimited fields. */
    private static final class Reader {
        private final byte[] data;
        private int pos;
        private final int end;

        Reader(byte[] data, int from, int end) {
            this.data = data;
            this.pos = from;
            this.end = end;
        }

        boolean more() {
            return pos < end;
        }

        long varint() {
            long value = 0;
            for (int shift = 0; ; shift += 7) {
                byte b = data[pos++];
                value |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
        }

        Reader sub() {
            int length = (int) varint();
            Reader r = new Reader(data, pos, pos + length);
            pos += length;
            return r;
        }

        String string() {
            int length = (int) varint();
            String value = new String(data, pos, length, StubServer.UTF8);
            pos += length;
            return value;
        }

        void skip(int tag) {
            switch (tag & 7) {
                case 0: varint(); break;
                case 1: pos += 8; break;
                case 2: pos += (int) varint(); break;
                case 5: pos += 4; break;
                default: throw new IllegalArgumentException("unsupported wire type " + (tag & 7));
            }
        }
    }
}
