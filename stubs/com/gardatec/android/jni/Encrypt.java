package com.gardatec.android.jni;

import java.nio.charset.StandardCharsets;

/**
 * Stands for the payment SDK's native request cipher (a JNI library that cannot be had):
 * a reversible encoding of this project's own, with its own key value. a() turns a request
 * text into uppercase hex, safe in a URL query; b() turns such hex back into the text.
 * The int argument (0, or the order's trans_seq) is mixed into the key.
 */
public class Encrypt {
    private static final byte[] KEY = "xs8-local-pay-cipher".getBytes(StandardCharsets.UTF_8);
    private static final String HEX = "0123456789ABCDEF";

    public String a(int key, String plain) {
        byte[] data = mix(key, plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX.charAt((b >> 4) & 15)).append(HEX.charAt(b & 15));
        }
        return sb.toString();
    }

    /** Returns null when the text is not this encoding's hex. */
    public String b(int key, String cipher) {
        if (cipher == null || cipher.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[cipher.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = HEX.indexOf(cipher.charAt(2 * i));
            int lo = HEX.indexOf(cipher.charAt(2 * i + 1));
            if (hi < 0 || lo < 0) {
                return null;
            }
            data[i] = (byte) (hi << 4 | lo);
        }
        return new String(mix(key, data), StandardCharsets.UTF_8);
    }

    private static byte[] mix(int key, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length] ^ (key >>> (8 * (i % 4)));
        }
        return data;
    }
}
