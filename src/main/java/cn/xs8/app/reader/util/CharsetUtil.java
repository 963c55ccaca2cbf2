/*
 * Guesses a text encoding from raw bytes and converts Chinese text between simplified and
 * traditional with opencc4j. detectCode is an instance method, while the converters are static and
 * return null for null input.
 */
package cn.xs8.app.reader.util;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 文本编码识别与简繁转换
 */
public class CharsetUtil {

	/**
	 * 识别 data 前 len 个字节的编码：依次看BOM、是否为合法UTF-8，否则按GBK；无数据时为 "UNKONW"
	 */
	public String detectCode(byte[] data, int len) {
		// len is clamped to the array length, so a null array or a len of zero or less gives
		// "UNKONW".
		len = Math.min(len, data == null ? 0 : data.length);
		if (len <= 0) {
			return "UNKONW";
		}
		// Only UTF-16 byte-order marks are checked here. A UTF-8 BOM falls through to the decode
		// test below, which accepts it.
		if (len >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			return "UTF-16LE";
		}
		if (len >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
			return "UTF-16BE";
		}
		// A strict decoder reports malformed input instead of replacing it. Plain ASCII passes, so
		// it also returns "UTF-8". A multibyte character cut off at len counts as malformed and
		// gives "GBK".
		try {
			Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data, 0, len));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			// Any bytes that are not valid UTF-8 are taken as GBK without a further check.
			return "GBK";
		}
	}

	/** 正文转为繁体 */
	public static String contentToTraditional(String text) {
		return text == null ? null : ZhConverterUtil.toTraditional(text);
	}

	/** 标题转为繁体（繁体阅读时调用） */
	public static String titleToTraditional(String text) {
		return text == null ? null : ZhConverterUtil.toTraditional(text);
	}

	/** 标题转回简体（简体阅读时调用） */
	public static String titleToSimplified(String text) {
		return text == null ? null : ZhConverterUtil.toSimple(text);
	}
}
