/*
 * Memory-maps a text source read-only, picks its charset from up to its first 1024 bytes, and
 * returns newline-delimited lines one at a time, forward with readNextLine or backward with
 * readPreLine. Both readers share two byte offsets into the mapping: mCurrentPosition, where the
 * next read starts, and mLastPosition, the far edge of the line just returned. The page flag
 * records the last direction read, so reversing direction first re-bases mCurrentPosition on
 * mLastPosition before scanning. Line ends are found by byte patterns chosen per charset: a single
 * 0x0A byte for GBK and UTF-8, and a 0x0A/0x00 pair in one order or the other for the two UTF-16
 * forms.
 */
package cn.xs8.app.reader.wrap;

import android.content.res.AssetFileDescriptor;

import cn.xs8.app.reader.util.CharsetUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class TxtReaderByLine {

	/**
	 * 读取Flag
	 */
	private int mFlag = 0x00;
	
	/**
	 * 通道
	 */
	FileChannel channel;
	/**
	 * mByteBuffer
	 */
	MappedByteBuffer mByteBuffer;
	/**
	 * 读取时Buffer大小
	 */
	int mBufferSize = 1024 * 1024;
	/**
	 * 文字的起始间隔位置
	 */
	int mFileBeginPosition = 0;
	/**
	 * 总的文件大小
	 */
	int mFileSize = -1;
	/**
	 * 当前读取位置
	 */
	int mCurrentPosition = 0;
	/**
	 * 上次读取的位置最后的起始位置
	 */
	int mLastPosition = 0;
	/**
	 * 字符集
	 */
	String mCharset;

	public TxtReaderByLine(AssetFileDescriptor assetFileDescriptor, int position)
			throws FileNotFoundException, IOException {
		this(assetFileDescriptor.createInputStream(), position);
	}

	public TxtReaderByLine(File txtFile, int position)
			throws FileNotFoundException, IOException {
		this(new FileInputStream(txtFile), position);
	}
	public TxtReaderByLine(FileDescriptor fd, int position)
			throws FileNotFoundException, IOException {
		this(new FileInputStream(fd), position);
	}
	private TxtReaderByLine(FileInputStream inputStream, int position)
	throws IOException {
		channel = inputStream.getChannel();
		mFileSize = inputStream.available();
		// Mapping starts at the channel's current position rather than at byte 0, so the text
		// begins wherever the stream was already positioned.
		mFileBeginPosition = (int) channel.position();
		readBuffer(position);
	}
	
	/**
	 * mapByteBuffer字节流
	 * 
	 * @param position
	 *            起始位置
	 * @throws IOException
	 */
	private void readBuffer(int position) throws IOException {
		// Later reads use absolute get(index), so indexes are offsets into this mapping, not into
		// the underlying file.
		mByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, mFileBeginPosition,
				mFileSize);
		// Rewinds so the charset sample comes from the start of the text.
		mByteBuffer.position(0);
		// 提取字节码
		if (mFileSize <= 1024) {
			// Samples at most 1024 bytes for detection; a smaller file is sampled whole.
			byte[] sample = new byte[mFileSize];
			mByteBuffer.get(sample);
			mCharset = new CharsetUtil().detectCode(sample, sample.length);
		} else {
			byte[] sample = new byte[1024];
			mByteBuffer.get(sample);
			mCharset = new CharsetUtil().detectCode(sample, sample.length);
		}
		
		// Buffer.position throws IllegalArgumentException if position exceeds the mapped length;
		// since mCurrentPosition starts at 0, after construction it equals position.
		mByteBuffer.position(position);
		mCurrentPosition += position;
	}

	public String getCharset() {
		return mCharset;
	}
	
	
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public boolean hasNextLine() {
		// False once either offset reaches the end; readNextLine sets both to mFileSize when it
		// gets there.
		return mCurrentPosition != mFileSize && mLastPosition != mFileSize;
	}

	public boolean hasPreLine() {
		// False once either offset is 0, the start of the mapped text.
		return mLastPosition != 0 && mCurrentPosition != 0;
	}

	/**
	 * Returns the bytes from mCurrentPosition up to and including the next terminator, decoded
	 * with mCharset, or a fixed end-of-text message when hasNextLine() is false. On success
	 * mLastPosition becomes the line's start and mCurrentPosition its end. For the GBK text
	 * "ab\ncd\n", a read from 0 stops after index 2 and returns "ab\n" with offsets 0 and 3; the
	 * next returns "cd\n" and leaves them at 3 and 6.
	 */
	public String readNextLine() {
		// 如果刚翻过上一页
		if ((mFlag & FLAG_PAGE_MASK) == FLAG_PAGE_PRE && hasNextLine()
				&& hasPreLine()) {

			setFlags(FLAG_PAGE_NEXT, FLAG_PAGE_MASK);

			// After a backward read mLastPosition holds where that read began; stepping one code
			// unit past it (one byte, or two for UTF-16) starts the forward scan beyond it.
			mCurrentPosition = mLastPosition;

			if (mCharset.equals("GBK") || mCharset.equals("UTF-8")) {
				mCurrentPosition++;
			}
			if (mCharset.equals("UTF-16LE") || mCharset.equals("UTF-16BE")) {
				mCurrentPosition += 2;
			}
		}

		String theStrLine = "";
		// Clamps so the scan and hasNextLine() never start beyond the mapping.
		if (mCurrentPosition > mFileSize) {
			mCurrentPosition = mFileSize;
		}
		int lineStartPosition = mCurrentPosition;
		int theReadPosotion = mCurrentPosition;

		if (!hasNextLine()) {
			// 到达尾行
			theStrLine = "已是 最后一页";
			// Pins both offsets to the end so hasNextLine() stays false.
			mCurrentPosition = mFileSize;
			mLastPosition = mFileSize;
		} else {

			if (mCharset.equals("GBK")) {
				// Scans to just past the first 0x0A byte, or to the end of the text if none
				// remains; UTF-8 below uses the same scan.
				while (theReadPosotion < mFileSize) {
					if (mByteBuffer.get(theReadPosotion++) == (int) '\n') {
						break;
					}
				}
			} else if (mCharset.equals("UTF-8")) {
				while (theReadPosotion < mFileSize) {
					if (mByteBuffer.get(theReadPosotion++) == (int) '\n') {
						break;
					}
				}

			} else if (mCharset.equals("UTF-16LE")) {
				// The UTF-16LE newline is 0A 00. The pair window advances one code unit per step.
				byte[] tmp = new byte[2];
				while (theReadPosotion < mFileSize) {
					tmp[0] = mByteBuffer.get(theReadPosotion++);
					tmp[1] = mByteBuffer.get(theReadPosotion);
					if (tmp[0] == (int) '\n' && tmp[1] == (int) '\0') {
						// Steps over the 0x00 half so the whole terminator pair is part of the
						// line.
						theReadPosotion++;
						break;
					}
					theReadPosotion++;
				}
			} else if (mCharset.equals("UTF-16BE")) {
				byte[] tmp = new byte[2];
				while (theReadPosotion < mFileSize) {
					tmp[0] = mByteBuffer.get(theReadPosotion++);
					tmp[1] = mByteBuffer.get(theReadPosotion);
					// Same stepping as UTF-16LE with the pair order reversed: 0x00 then 0x0A.
					if (tmp[0] == (int) '\0' && tmp[1] == (int) '\n') {
						theReadPosotion++;
						break;
					}
					theReadPosotion++;
				}
			}

			// The length includes the terminator bytes, so the string ends with the newline unless
			// the text ended first.
			int theByteArrayLength = theReadPosotion - lineStartPosition;
			byte[] theByteArray = new byte[theByteArrayLength];

			for (int i = 0; i < theByteArrayLength; i++) {
				theByteArray[i] = mByteBuffer.get(lineStartPosition + i);
			}

			try {
				// An unsupported charset name yields an empty line, but the offsets below still
				// advance.
				theStrLine = new String(theByteArray, mCharset);
			} catch (UnsupportedEncodingException e) {
				theStrLine = "";
				e.printStackTrace();
			}
			mLastPosition = lineStartPosition;
			mCurrentPosition += theByteArrayLength;

			setFlags(FLAG_PAGE_NEXT, FLAG_PAGE_MASK);
		}
		return theStrLine;
	}

	/**
	 * Walks back from mCurrentPosition to the nearest preceding terminator and returns the bytes
	 * from that terminator up to mCurrentPosition, or a fixed start-of-text message when
	 * hasPreLine() is false. Afterwards mLastPosition holds where the scan began and
	 * mCurrentPosition the terminator's index, where the next backward read ends.
	 */
	public String readPreLine() {
		String theStrLine = "";
		// 如果刚翻过下一页
		if ((mFlag & FLAG_PAGE_MASK) == FLAG_PAGE_NEXT && hasPreLine()
				&& hasNextLine()) {
			setFlags(FLAG_PAGE_PRE, FLAG_PAGE_MASK);

			// Continuing the example, after "ab\n" and "cd\n" mLastPosition is 3; one byte back
			// gives 2, the first line's 0x0A, and the scan below returns "ab".
			mCurrentPosition = mLastPosition;

			if (mCharset.equals("GBK") || mCharset.equals("UTF-8")) {
				mCurrentPosition--;
			}
			if (mCharset.equals("UTF-16LE") || mCharset.equals("UTF-16BE")) {
				mCurrentPosition -= 2;
			}
		}

		System.out.println("TxtReader.readPreLine()-->mCurrentPosition"
				+ mCurrentPosition);
		if (mCurrentPosition < 0) {
			mCurrentPosition = 0;
		}

		int lineEndPosition = mCurrentPosition;
		int theReadPosotion = mCurrentPosition;

		if (!hasPreLine()) {
			// 到达起始行
			theStrLine = "已经 是第一页";
			mCurrentPosition = 0;
			mLastPosition = 0;
		} else {

			if (mCharset.equals("GBK")) {
				// Each step reads the byte before the position; on a 0x0A the position stays on
				// it, so that byte opens the returned slice, otherwise the walk stops at 0.
				while (theReadPosotion > 0) {
					if (mByteBuffer.get(--theReadPosotion) == (int) '\n') {
						break;
					}
				}
			} else if (mCharset.equals("UTF-8")) {
				while (theReadPosotion > 0) {
					if (mByteBuffer.get(--theReadPosotion) == (int) '\n') {
						break;
					}
				}
			} else if (mCharset.equals("UTF-16LE")) {
				byte[] tmp = new byte[2];
				// Starts on the last byte before mCurrentPosition and moves back one byte per
				// step, testing the pair ending there for 0x0A 0x00 and stopping with the position
				// on the 0x0A.
				theReadPosotion--;
				while (theReadPosotion > 0) {
					tmp[0] = mByteBuffer.get(theReadPosotion--);
					tmp[1] = mByteBuffer.get(theReadPosotion);
					if (tmp[0] == (int) '\0' && tmp[1] == (int) '\n') {
						break;
					}
				}
			} else if (mCharset.equals("UTF-16BE")) {
				byte[] tmp = new byte[2];
				// Same backward walk, matching the pair 0x00 0x0A.
				theReadPosotion--;
				while (theReadPosotion > 0) {
					tmp[0] = mByteBuffer.get(theReadPosotion--);
					tmp[1] = mByteBuffer.get(theReadPosotion);
					if (tmp[0] == (int) '\n' && tmp[1] == (int) '\0') {
						break;
					}
				}
			}

			int theByteArrayLength = 0;

			if (theReadPosotion < 0) {
				theReadPosotion = 0;
			}

			theByteArrayLength = lineEndPosition - theReadPosotion;

			byte[] theByteArray = new byte[theByteArrayLength];
			int beginPointer = lineEndPosition - theByteArrayLength;

			for (int i = 0; i < theByteArrayLength; i++) {
				theByteArray[i] = mByteBuffer.get(beginPointer + i);
			}

			mLastPosition = mCurrentPosition;
			mCurrentPosition -= (theByteArrayLength);

			try {
				theStrLine = new String(theByteArray, mCharset);
			} catch (UnsupportedEncodingException e) {
				theStrLine = "";
				e.printStackTrace();
			}
			setFlags(FLAG_PAGE_PRE, FLAG_PAGE_MASK);
		}
		return theStrLine;
	}
	
	/**
	 * FLAG_PAGE_MASK covers both direction bits, so setFlags with it swaps one for the other.
	 */
	public static final int FLAG_PAGE_PRE = 0x20;
	public static final int FLAG_PAGE_NEXT = 0x10;
	public static final int FLAG_PAGE_MASK = 0x30;

	/**
	 * Replaces only the bits inside maskFlags with those of extFlags; with mFlag 0x10,
	 * setFlags(0x20, 0x30) gives (0x10 & ~0x30) | 0x20 = 0x20.
	 */
	public void setFlags(int extFlags, int maskFlags) {
		mFlag = (mFlag & ~maskFlags) | (maskFlags & extFlags);
	}

}
