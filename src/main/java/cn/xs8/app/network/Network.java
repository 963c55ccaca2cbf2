/*
 * Static connectivity checks that delegate to Xs8_Application; the Context overloads ignore their
 * argument and return the same result.
 */
package cn.xs8.app.network;

import android.content.Context;

import cn.xs8.app.Xs8_Application;

public class Network {
    
    public static boolean IsHaveInternet() {
        return Xs8_Application.isHaveInternet();
    }

    public static boolean IsHaveInternet(Context context) {
        return Xs8_Application.isHaveInternet();
    }

    public static boolean isWifi() {
        return Xs8_Application.isWifi();
    }

    public static boolean isWifi(Context context) {
        return Xs8_Application.isWifi();
    }

}
