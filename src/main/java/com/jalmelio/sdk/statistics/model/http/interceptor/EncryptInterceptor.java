package com.jalmelio.sdk.statistics.model.http.interceptor;

import a.aa;
import a.ab;
import a.ac;
import a.t;
import a.u;
import a.x;
import a.z;

import b.c_2;

import com.jalmelio.sdk.statistics.crypto.DES;
import com.jalmelio.sdk.statistics.crypto.RSA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.zip.DeflaterOutputStream;

public class EncryptInterceptor implements t {

    @Override
    public ab intercept(t.a_2 chain) throws IOException {
        z request = chain.a();
        c_2 requestBuffer = new c_2();
        request.d().a(requestBuffer);

        ab response;
        try {
            byte[] content = requestBuffer.s();

            String password = getRandomString(8);
            byte[] encryptedContent = new DES().encrypt(content, password.getBytes());

            byte[] requestPassword = new RSA().encrypt(password);
            byte[] requestContent = mergeBytes(compress(encryptedContent), requestPassword);

            z newRequest = request.e().a(request.a()).a(aa.a(u.a("application/octet-stream"), requestContent)).a();
            response = chain.a(newRequest);
        } catch (Throwable throwable) {
            response = new ab.a_2().a(400).a(x.HTTP_1_1).a(request).a(ac.a(u.a("application/octet-stream"), new byte[0])).a();
        }

        return response;
    }

    private byte[] mergeBytes(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        for (int i = 0; i < second.length; i++) {
            result[i] = second[i];
        }
        for (int i = 0; i < first.length; i++) {
            result[second.length + i] = first[i];
        }
        return result;
    }

    private String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            char charAt = str.charAt(number);
            sb.append(charAt);
        }
        return sb.toString();
    }

    private byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        compress(input, output);

        byte[] result = output.toByteArray();
        output.flush();
        output.close();
        input.close();

        return result;
    }

    private void compress(InputStream is, OutputStream os) throws Exception {
        DeflaterOutputStream dos = new DeflaterOutputStream(os);
        int count;
        byte data[] = new byte[1024];
        while ((count = is.read(data)) != -1) {
            dos.write(data, 0, count);
        }
        dos.flush();
        dos.close();
    }
}
