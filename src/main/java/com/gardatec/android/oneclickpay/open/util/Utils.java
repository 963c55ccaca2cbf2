/*
 * Static forwarders that give PayActivity one class for ID checks, cache file reads, writes and
 * deletes, and hex conversion. Each method only delegates to CacheUtil.
 */
package com.gardatec.android.oneclickpay.open.util;

import com.gardatec.android.oneclickpay.open.image.CacheUtil;

/**
 * PayActivity's helpers for the ID number check and the device key cache file.
 */
public class Utils {
    public static boolean isValidIdCard(String idCard) {
        return CacheUtil.isValidIdCard(idCard);
    }

    public static String readCache(String dir, String name) {
        return CacheUtil.readFile(dir, name);
    }

    public static void writeCache(String dir, String name, String text) {
        CacheUtil.writeFile(dir, name, text);
    }

    public static void deleteCache(String path) {
        CacheUtil.deleteFile(path);
    }

    /**
     * fromHex and toHex are the two directions of CacheUtil's hex conversion, for bytes kept as
     * text in the cache.
     */
    public static byte[] fromHex(String hex) {
        return CacheUtil.hexToBytes(hex);
    }

    public static String toHex(byte[] data) {
        return CacheUtil.bytesToHex(data);
    }
}
