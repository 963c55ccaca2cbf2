/*
 * Computes the MD5 digest of a string's default-charset bytes and returns it as 32 lowercase hex
 * characters.
 */
package cn.xs8.app.utils;

import java.security.MessageDigest;

public class MD5util {

	public static String getMD5(String val) {

		final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		MessageDigest md5 = null;
		String str = null;
		try {
			byte[] btInput = val.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			md5 = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			md5.update(btInput);
			// 获得摘要
			byte[] md = md5.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char[] d = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// For the byte 0xAB, the shift and mask give 0xA, so this writes 'a' and the next
				// line writes 'b', producing "ab".
				d[k++] = hexDigits[byte0 >>> 4 & 0xf];
				d[k++] = hexDigits[byte0 & 0xf];
			}
			str = new String(d);
			return str;
		} catch (Exception e) {

		}
		// Reached only after an exception, such as a null val, and then returns null.
		return str;

	}

}
