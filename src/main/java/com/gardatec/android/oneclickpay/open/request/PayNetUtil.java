/*
 * Shared static helpers for the request tasks, with no state of their own. encrypt and decrypt
 * wrap an Encrypt instance keyed by an int. buildDeviceInfo produces the h_* device fields that
 * every request appends, and isWifiConnected chooses the HttpClient mode. parseResponse turns the
 * Bundle from HttpClient into JSON by its op_code: 4 becomes a synthetic retcode -2, 1 means a
 * body is present, and anything else becomes retcode -1. isResponseOk then lets callers tell a
 * usable JSON from a null or cancelled one.
 */
package com.gardatec.android.oneclickpay.open.request;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.gardatec.android.jni.Encrypt;
import com.gardatec.android.oneclickpay.open.ConfirmDialog;
import com.gardatec.android.oneclickpay.open.image.CacheUtil;
import com.gardatec.android.oneclickpay.open.image.HashUtil;
import com.gardatec.android.oneclickpay.open.image.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络工具类
 * 
 */
public class PayNetUtil {
    /**
     * 日志打印使用的TAG
     */
    private static final String TAG = PayNetUtil.class.getSimpleName();

    /**
     * 加密处理接口
     * 
     * @param encryptKey
     *            加密key
     * @param content
     *            待加密内容
     * @return 加密后的字符串
     */
    public static String encrypt(int encryptKey, String content) {
        // Null content yields null; any other content starts from an empty string, which is
        // returned if no Encrypt result replaces it.
        String result = null;
        if (content == null) {
            return result;
        } else {
            result = "";
        }

        Encrypt encrypt = new Encrypt();
        if (encrypt != null) {
            result = encrypt.a(encryptKey, content);
        }

        return result;

    }

    /**
     * 对返回数据进行处理的方法
     * 
     * @param context
     *            上下文
     * @param bundle
     *            网络请求返回的bundle对象
     * @param encryptKey
     *            加密key
     * @return 解析后的json数据，失败时为null
     */
    public static JSONObject parseResponse(final Context context, final Bundle bundle, final int encryptKey) {
        JSONObject jsonData = null;
        try {

            // 如果是用户取消了操作，那么构造一个retcode为-2的json返回
            if (null != bundle && bundle.getInt("op_code") == 4) {
                // Reached for op_code 4; the synthetic retcode "-2" is the value isResponseOk
                // treats as a cancel.
                PayLog.debug(TAG, "user give up, do nothing");
                jsonData = new JSONObject();
                jsonData.put("retcode", "-2");
                return jsonData;
            }

            // 如果是连接正常
            if (bundle != null && bundle.getInt("op_code") == 1) {
                // op_code 1 means a body arrived; missing data bytes give null, the same as an
                // unreadable body.
                String data;
                byte[] byteData;
                byteData = bundle.getByteArray("data");
                if (byteData != null) {
                    data = new String(byteData, "UTF-8");
                } else {
                    return null;
                }

                // 捕获特殊情况下出现的html错误页面,提示用户检查网络设置
                if (data != null && data.length() > 5 && data.substring(0, 6).toLowerCase().indexOf("<html") >= 0) {
                    // Reached when the first six characters contain '<html' in any case, so an
                    // HTML page is turned into retcode -1 with a network hint instead of being
                    // decrypted. Bodies of five characters or fewer skip this check.
                    jsonData = new JSONObject();
                    jsonData.put("retcode", "-1");

                    jsonData.put("retmsg", "网络连接失败，请检查网络设置或WIFI登录状态！");
                    return jsonData;
                }

                // A negative encryptKey returns the text unchanged, which is how the unencrypted
                // bank query passes its body through.
                String result = decrypt(encryptKey, data);
                PayLog.debug(TAG, "BL return data = ", result);

                // 如果解密失败，再另一个密钥解密一次
                if (result != null && !result.startsWith("{")) {
                    // Retry path: e.g. with encryptKey 7 and a result not starting with '{', the
                    // raw data is decoded again with key 0 and that result replaces the first.
                    result = decrypt(0, data);
                    PayLog.debug(TAG, "数据异常，可能超时，经重新处理后数据  = ", result);
                }

                // 当数据确实有误时，进入错误流程
                if (result == null || !result.startsWith("{")) {
                    // Only text starting with '{' is parsed; anything else yields null rather than
                    // an error JSON.
                    return null;
                }

                // A body that starts with '{' but is malformed throws JSONException, which is
                // caught below and also yields null.
                return new JSONObject(result);

            } else {
                // Any other op_code, or a null bundle, becomes retcode -1 with a connection error
                // message; the logged code is null when there is no bundle.
                PayLog.error(TAG, "HttpOp.OP_CODE = ", null == bundle ? null : bundle.getInt("op_code"));
                jsonData = new JSONObject();
                jsonData.put("retcode", "-1");
                jsonData.put("retmsg", "网络连接出错！");
                return jsonData;
            }

        } catch (JSONException e) {
            // Both catch branches, for example a JSON failure or an unsupported charset, end in a
            // null result.
            e.printStackTrace();
            jsonData = null;
        } catch (Exception e2) {
            e2.printStackTrace();
            jsonData = null;
        }
        return jsonData;

    }

    /**
     * 判断wifi是否连接上了
     */
    public static boolean isWifiConnected(Context context) {

        // False is the default and is kept if the service is missing or any call throws.
        boolean res = false;
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                res = wifiManager.isWifiEnabled();
                if (res) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Wi-Fi that is enabled but has IP address 0 counts as not connected.
                    if (wifiInfo.getIpAddress() == 0) {
                        res = false;
                    }
                }
            }
        } catch (Exception e) {

        }

        return res;
    }

    /**
     * 检查网络接口返回的json数据，为空时提示用户
     * 
     * @param context
     *            上下文
     * @param json
     *            json数据
     * @return json为空或用户取消时返回true，否则返回false
     */
    public static boolean isResponseOk(Context context, JSONObject json) {

        // true tells the caller to stop (null or cancelled); false means the JSON can be used. Any
        // retcode other than "-2", including "-1", returns false.
        if (json == null) {
            if (!(context instanceof Activity)) {
                // Without an Activity no dialog can be shown, so a null result is reported
                // silently.
                return true;
            }

            ConfirmDialog dlg = new ConfirmDialog(context,
                    ResourceUtil.getStyleId(context, "com_gardatec_android_dialog"));
            dlg.setTitle("提示");
            dlg.setMessage("很抱歉，数据异常，请稍后重试。");
            dlg.setOkCallback(new DataErrorOkCallback());
            dlg.show();
            return true;
        }

        else if (!"-2".equals(json.optString("retcode"))) {
            // Error JSONs with retcode "-1" go back to the caller here, to be handled by the
            // caller's own code.
            return false;
        }

        return true;
    }

    /**
     * 入参解密接口
     */
    public static String decrypt(int encryptKey, String inputStr) {
        String result = "";
        // Negative keys mark unencrypted data, which is passed through as is; a null input then
        // returns null.
        if (encryptKey < 0) {
            return inputStr;
        } else {
            Encrypt encrypt = new Encrypt();
            if (encrypt != null) {
                result = encrypt.b(encryptKey, inputStr);
            }
        }
        return result;
    }

    /**
     * 获取mac地址，取不到时临时打开wifi重试
     */
    public static String getMacAddress(Context context) {
        String result = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wi = wifiManager.getConnectionInfo();
            if (wi != null) {
                result = wi.getMacAddress();
            }
            // With no MAC available, Wi-Fi is switched on and read up to three times, sleeping 200
            // ms after each failed read, so at most 600 ms before giving up with null.
            if (result == null) {

                // Recorded first so the finally block switches Wi-Fi back off only when this
                // method turned it on.
                boolean wasWifiEnabled = wifiManager.isWifiEnabled();
                try {
                    for (int i = 0; i < 3; i++) {
                        wifiManager.setWifiEnabled(true);
                        result = wifiManager.getConnectionInfo()
                                .getMacAddress();
                        if (result != null) {
                            break;
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 恢复wifi原来的状态
                    if (!wasWifiEnabled) {
                        try {
                            wifiManager.setWifiEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }
        return result;
    }

    /**
     * 设备信息
     */
    public static String buildDeviceInfo(Context context) {
        // Result shape: 'h_model=android_freepay&h_edition=1&h_location=&h_exten=<encoded>', with
        // no trailing '&', so callers add separators themselves.
        StringBuilder query = new StringBuilder(256);
        String h_model = "android_freepay";
        String h_edition = "1";
        String h_location = "";
        query.append("h_model").append("=").append(h_model).append("&");
        query.append("h_edition").append("=").append(h_edition).append("&");
        query.append("h_location").append("=").append(h_location);

        // h_exten is a '|'-separated list: hashed IMEI (empty when none), an empty field, model,
        // release with ',sdk' and the SDK level, hash of IMEI plus MAC, hashed IMSI or empty, root
        // flag 1 or 0, and a trailing '|'.
        StringBuilder hExten = new StringBuilder(10 * 16);
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telManager.getDeviceId();
        if (null != imei && imei.length() > 0) {
            hExten.append(HashUtil.hash(imei));
        }
        hExten.append("||");
        hExten.append(Build.MODEL);
        hExten
                .append("|");
        hExten.append(Build.VERSION.RELEASE);
        hExten.append(",sdk");
        hExten.append(Build.VERSION.SDK_INT);
        hExten.append("|");
        String mac = getMacAddress(context);
        // String.valueOf turns a null IMEI into the text "null", and StringBuilder appends a null
        // MAC the same way, so the hash input is never null.
        StringBuilder imeiMac = new StringBuilder(String.valueOf(imei)).append(mac);
        hExten.append(HashUtil.hash(imeiMac.toString()));
        hExten.append("|");
        try {
            // Reading the subscriber id can throw; the failure is printed and the field is left
            // empty.
            String imsi = telManager.getSubscriberId();
            if (imsi != null) {
                hExten.append(HashUtil.hash(imsi));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hExten.append("|");
        hExten.append(CacheUtil.isRooted(context) ? "1" : "0").append("|");

        query.append("&h_exten").append("=");
        // The whole extension is URI-encoded so its '|' and ',' characters stay inside the single
        // h_exten value of the outer query.
        query.append(Uri.encode(hExten.toString()));
        return query.toString();
    }

}
