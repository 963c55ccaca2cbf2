package com.gardatec.android.oneclickpay.open.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class CacheUtil
{
    private static byte hexCharToByte(final char c) {
        return (byte)"0123456789ABCDEF".indexOf(c);
    }
    
    // Images are designed for a density of 1.5; rescale for other screens.
    public static Bitmap scaleBitmap(final Context context, final Bitmap bitmap) {
        final float density = context.getResources().getDisplayMetrics().density;
        Log.d("Utils", "density = " + density);
        Bitmap bitmap2;
        if (density != 1.5) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            Log.d("Utils", "bmp.getWidth() = " + bitmap.getWidth());
            Log.d("Utils", "bmp.getHeight() = " + bitmap.getHeight());
            bitmap2 = Bitmap.createScaledBitmap(bitmap, (int)(width * density / 1.5), (int)(height * density / 1.5), true);
            Log.d("Utils", "resizeBmp.getWidth() = " + bitmap2.getWidth());
            Log.d("Utils", "resizeBmp.getHeight() = " + bitmap2.getHeight());
        }
        else {
            bitmap2 = bitmap;
        }
        return bitmap2;
    }
    
    public static String formatMoney(final double n, final int n2) {
        double n3;
        if (n2 == 0) {
            n3 = n / 100.0;
        }
        else if (n2 == 1) {
            n3 = n;
        }
        else {
            n3 = 0.0;
        }
        final NumberFormat instance = NumberFormat.getNumberInstance(Locale.CHINA);
        instance.setMaximumFractionDigits(2);
        instance.setMinimumFractionDigits(2);
        return instance.format(n3);
    }
    public static String parseAmount(final String s, final int n) {
        try {
            double double1 = 0.0;
            if (n == 0) {
                double1 = Double.parseDouble(s) / 100.0;
            }
            else if (n == 1) {
                double1 = Double.parseDouble(s);
            }
            return formatMoney(double1, 1);
        }
        catch (Exception ex) {
            return null;
        }
    }
    

    public static String readFile(final String str, final String str2) {
        String string = null;
        Logger.debug("Utils", "read file path = ", str, ",filename = ", str2);
        FileReader fileReader = null;
        try
        {
            final File file = new File(str + str2);
            if (file.exists()) {
                fileReader = new FileReader(file);
                final BufferedReader bufferedReader = new BufferedReader(fileReader);
                final StringBuffer sb = new StringBuffer();
                while (true) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    sb.append(line);
                }
                string = sb.toString();
            }
        }
        catch (FileNotFoundException ex3) {
            Logger.error("CFT", "readFile, file not found");
        }
        catch (IOException ex5) {
            Logger.error("CFT", "IOException");
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                }
                catch (IOException ex7) {}
            }
        }
        return string;
    }
    public static String bytesToHex(final byte[] array) {
        final StringBuilder sb = new StringBuilder("");
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; ++i) {
                final String upperCase = Integer.toHexString(0xFF & array[i]).toUpperCase();
                if (upperCase.length() < 2) {
                    sb.append(0);
                }
                sb.append(upperCase);
            }
            return sb.toString();
        }
        return null;
    }
    
    public static void deleteFile(final String s) {
        final File file = new File(s);
        if (file.exists()) {
            try {
                file.delete();
            }
            catch (Exception ex) {}
        }
    }
    
    public static void writeFile(final String str, final String filename, final String text) {
        Logger.debug("Utils", "save file path = ", str, ",filename = ", filename);
        FileWriter fileWriter = null;
        try {
            final File file = new File(str);
            if (!file.exists()) {
                file.mkdirs();
            }
            final File file2 = new File(str + filename);
            fileWriter = new FileWriter(file2, false);
            fileWriter.write(text);
        }
        catch (IOException ex2) {
        }
        finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                }
                catch (IOException ex4) {}
            }
        }
    }
    
    // Looks for an "su" binary in the usual system locations.
    public static boolean isRooted(final Context context) {
        boolean b = true;
        final String[] array = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
        try {
            for (int length = array.length, i = 0; i < length; ++i) {
                final File file = new File(new StringBuilder(String.valueOf(array[i])).append("su").toString());
                if (file != null && file.exists()) {
                    return b;
                }
            }
            b = false;
        }
        catch (Exception ex) {
            b = false;
        }
        return b;
    }
    
    // 15-digit numbers are accepted as is; 18-digit numbers are checked with the weighted mod-11 check digit.
    public static boolean isValidIdCard(final String s) {
        boolean b = false;
        if (s == null) {
            return b;
        }
        if (s.length() == 15) {
            b = true;
            return b;
        }
        if (s.length() != 18) {
            return b;
        }
        final int[] array = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        final char[] array2 = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
        final int length = s.length() - 1;
        int n = 0;
        for (int i = 0; i < length; ++i) {
            try {
                n += array[i] * Integer.parseInt(s.substring(i, i + 1));
            }
            catch (NumberFormatException ex) {
                return b;
            }
        }
        final int n2 = n % 11;
        final char char1 = s.charAt(17);
        if (n2 == 2) {
            if (char1 == 'X' || char1 == 'x') {
                b = true;
                return b;
            }
        }
        else if (char1 == array2[n2]) {
            b = true;
            return b;
        }
        return b;
    }
    
    public static byte[] hexToBytes(final String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        final String upperCase = s.toUpperCase();
        final int n = upperCase.length() / 2;
        final char[] charArray = upperCase.toCharArray();
        final byte[] array = new byte[n];
        for (int i = 0; i < n; ++i) {
            final int n2 = i * 2;
            array[i] = (byte)(hexCharToByte(charArray[n2 + 1]) | hexCharToByte(charArray[n2]) << 4);
        }
        return array;
    }
}
