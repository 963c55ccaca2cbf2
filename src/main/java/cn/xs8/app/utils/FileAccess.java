/*
 * Wraps a string's bytes, in the platform default charset, in an in-memory input stream.
 */
package cn.xs8.app.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FileAccess {

	public static InputStream String2InputStream(String txt){
		return new ByteArrayInputStream( txt.getBytes());
	}
}
