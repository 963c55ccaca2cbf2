/*
 * Static helpers used by the image-loading code and others: bitmap scaling for screen density,
 * money formatting, plain-text file read, write and delete, hex conversion, an su-binary check and
 * an ID-number check. The methods keep no state. parseAmount relies on formatMoney, and hexToBytes
 * relies on hexCharToByte. The file helpers join dir and name with no separator, so callers must
 * pass a directory that ends in one. Most failures are swallowed and come back as null or false,
 * or simply produce nothing.
 */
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
    /**
     * Gives a hex digit's value from its position in the digit string, e.g. 'B' gives 11;
     * hexToBytes uppercases its input first, so lowercase digits work.
     */
    private static byte hexCharToByte(final char c) {
        return (byte)"0123456789ABCDEF".indexOf(c);
    }
    
    // Images are designed for a density of 1.5; rescale for other screens.
    public static Bitmap scaleBitmap(final Context context, final Bitmap bitmap) {
        final float density = context.getResources().getDisplayMetrics().density;
        Log.d("Utils", "density = " + density);
        Bitmap scaled;
        if (density != 1.5) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            Log.d("Utils", "bmp.getWidth() = " + bitmap.getWidth());
            Log.d("Utils", "bmp.getHeight() = " + bitmap.getHeight());
            // The scale factor is density / 1.5 and the cast truncates: a 100x60 bitmap becomes
            // 200x120 at density 3.0 and 66x40 at density 1.0.
            scaled = Bitmap.createScaledBitmap(bitmap, (int)(width * density / 1.5), (int)(height * density / 1.5), true);
            Log.d("Utils", "resizeBmp.getWidth() = " + scaled.getWidth());
            Log.d("Utils", "resizeBmp.getHeight() = " + scaled.getHeight());
        }
        else {
            // At exactly 1.5 the input Bitmap instance itself is returned.
            scaled = bitmap;
        }
        return scaled;
    }
    
    /**
     * Unit 0 means the amount is in hundredths and is divided by 100, unit 1 means whole units,
     * and any other unit formats as 0.00. For example, formatMoney(123456, 0) gives "1,234.56",
     * with Chinese-locale grouping and exactly two decimals.
     */
    public static String formatMoney(final double amount, final int unit) {
        double yuan;
        if (unit == 0) {
            yuan = amount / 100.0;
        }
        else if (unit == 1) {
            yuan = amount;
        }
        else {
            yuan = 0.0;
        }
        final NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        return format.format(yuan);
    }
    /**
     * A null or unparsable string ends up in the catch and returns null, while an unknown unit
     * gives "0.00".
     */
    public static String parseAmount(final String amount, final int unit) {
        try {
            double yuan = 0.0;
            if (unit == 0) {
                yuan = Double.parseDouble(amount) / 100.0;
            }
            else if (unit == 1) {
                yuan = Double.parseDouble(amount);
            }
            // The value is already converted, so unit 1 stops formatMoney from dividing by 100 a
            // second time.
            return formatMoney(yuan, 1);
        }
        catch (Exception ex) {
            return null;
        }
    }
    

    /**
     * Returns the file's lines joined with "\n" and no trailing newline. An empty file gives "",
     * and a missing file or a read error gives null.
     */
    public static String readFile(final String dir, final String fileName) {
        String text = null;
        Logger.debug("Utils", "read file path = ", dir, ",filename = ", fileName);
        FileReader fileReader = null;
        try
        {
            final File file = new File(dir + fileName);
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
                text = sb.toString();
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
        return text;
    }
    /**
     * Each byte is masked to 0..255 and padded to two uppercase digits, e.g. {0x0F, 0xA0} gives
     * "0FA0". Null or empty input returns null, not "".
     */
    public static String bytesToHex(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; ++i) {
                final String hex = Integer.toHexString(0xFF & bytes[i]).toUpperCase();
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        return null;
    }
    
    public static void deleteFile(final String path) {
        final File file = new File(path);
        if (file.exists()) {
            try {
                // The boolean result is ignored, so a failed delete goes unnoticed.
                file.delete();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Creates any missing directories, then overwrites the file because append is false. An
     * IOException is swallowed, so the caller gets no sign of failure.
     */
    public static void writeFile(final String dir, final String filename, final String text) {
        Logger.debug("Utils", "save file path = ", dir, ",filename = ", filename);
        FileWriter fileWriter = null;
        try {
            final File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            final File file2 = new File(dir + filename);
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
        boolean rooted = true;
        final String[] dirs = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
        try {
            for (int length = dirs.length, i = 0; i < length; ++i) {
                final File file = new File(dirs[i] + "su");
                if (file != null && file.exists()) {
                    // Returns true at the first su found; getting through the whole list, or any
                    // exception, gives false.
                    return rooted;
                }
            }
            rooted = false;
        }
        catch (Exception ex) {
            rooted = false;
        }
        return rooted;
    }
    
    // 15-digit numbers are accepted as is; 18-digit numbers are checked with the weighted mod-11 check digit.
    public static boolean isValidIdCard(final String idCard) {
        boolean valid = false;
        if (idCard == null) {
            return valid;
        }
        // Any 15-character string passes, digits or not.
        if (idCard.length() == 15) {
            valid = true;
            return valid;
        }
        if (idCard.length() != 18) {
            return valid;
        }
        final int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        final char[] checkDigits = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
        final int length = idCard.length() - 1;
        int sum = 0;
        // Sums each of the first 17 digits times its weight; a non-digit makes parseInt throw,
        // which returns false.
        for (int i = 0; i < length; ++i) {
            try {
                sum += weights[i] * Integer.parseInt(idCard.substring(i, i + 1));
            }
            catch (NumberFormatException ex) {
                return valid;
            }
        }
        final int remainder = sum % 11;
        final char checkChar = idCard.charAt(17);
        // Remainder 2 maps to 'X'. This branch also accepts a lowercase 'x', which the table
        // lookup would reject.
        if (remainder == 2) {
            if (checkChar == 'X' || checkChar == 'x') {
                valid = true;
                return valid;
            }
        }
        else if (checkChar == checkDigits[remainder]) {
            valid = true;
            return valid;
        }
        return valid;
    }
    
    /**
     * Each character pair becomes one byte, high digit first: "a1" gives 0xA1. Integer halving of
     * the length drops a trailing odd character.
     */
    public static byte[] hexToBytes(final String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        final String upper = hex.toUpperCase();
        final int length = upper.length() / 2;
        final char[] charArray = upper.toCharArray();
        final byte[] bytes = new byte[length];
        for (int i = 0; i < length; ++i) {
            final int pos = i * 2;
            bytes[i] = (byte)(hexCharToByte(charArray[pos + 1]) | hexCharToByte(charArray[pos]) << 4);
        }
        return bytes;
    }
}
