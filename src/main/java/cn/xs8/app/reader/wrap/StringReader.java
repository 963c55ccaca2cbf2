/*
 * Pages in-memory text, tracking the reading position as a byte offset into a ByteBuffer of its
 * UTF-8 encoding. nextPage reads line-break-terminated lines forward from the offset and prePage
 * reads them backward. Each splits lines at the indexes Wf_TextUtils.breakString returns until
 * mLineCount pieces fill mDrawString, then leaves the offset at the page's far edge. setLineCount,
 * setMaxWidth and setFontSize supply the line budget, width and measuring paint, so they must be
 * set before paging; with a line count of 0 every page comes back empty.
 */
package cn.xs8.app.reader.wrap;

import android.graphics.Paint;

import cn.xs8.app.reader.i._ReaderI;
import cn.xs8.app.reader.util.Wf_ListUtil;
import cn.xs8.app.reader.util.Wf_TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class StringReader implements _ReaderI {
	private boolean DEBUG = false;
	int mFileLimited = 512 * 1024;
	int mRemainLimited = 4 * 1024;
	int mFileSize = 0;
 
	/**
	 * A byte offset, not a character index, so one multi-byte character spans several positions.
	 */
	int mReadingPosition = 0;
	int mLastReadingPosition = 0;

	/**
	 * Lines of the page being built; nextPage and prePage pass it with the caller's page to
	 * Wf_ListUtil.listCopy.
	 */
	Vector<String> mDrawString = null;
	/**
	 * Wrapped pieces of the single segment prePage is reading, held until they are prepended to
	 * mDrawString.
	 */
	Vector<String> mTempString = null;

	boolean isFirstPage = false;
	boolean isLastPage = false;
	Paint mMeasurePaint;
	int mLineCount;
	float mMaxWidth;
	String mCharset;
	/**
	 * Holds the encoded text; reads use absolute get(index), so the position that put leaves at
	 * the end does not matter.
	 */
	ByteBuffer mByteBuffer;

	public StringReader(String text, int readingPosition) {
		init(text, readingPosition);
	}

	public StringReader(StringBuffer stringBuffer, int readingPosition) {
		this(stringBuffer.toString(), readingPosition);
	}

	private void clearStrings() {
		mDrawString.clear();
		mTempString.clear();
	}

	private void init(String text, int readingPosition) {
		mCharset = "UTF-8";
		byte[] bytes = null;
		try {
			bytes = text.getBytes(mCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mFileSize = bytes.length;
		mReadingPosition = readingPosition;
		this.mLastReadingPosition = readingPosition;
	 
		mMeasurePaint = new Paint();
		mDrawString = new Vector<String>();
		mTempString = new Vector<String>();
		// Empty text at position 0 starts with both flags true.
		if (mReadingPosition == 0)
			isFirstPage = true;
		if (mReadingPosition == getFileSize())
			isLastPage = true;
		
		mByteBuffer=ByteBuffer.allocate(bytes.length);
		mByteBuffer.put(bytes);
	}

	public String getCharSet() {
		return mCharset;
	}

	@Override
	public int getCurrentPosition() {
		return mReadingPosition;
	}

	@Override
	public int getFileSize() {
		return mFileSize;
	}

	@Override
	public boolean isFirstPage() {
		return mReadingPosition == 0;
	}

	@Override
	public boolean isLastPage() {
		return mReadingPosition == mFileSize;
	}

	public Vector<String> nextPage(Vector<String> page) {
		return nextPage(page, mReadingPosition);
	}

	@Override
	public Vector<String> nextPage(Vector<String> page, int readingPosition) {
		setCurrentReadPosition(readingPosition);
		if (page == null)
			page = new Vector<String>();
		// At or past the end the offset is clamped to the size; readNextIn then does nothing, so
		// mDrawString keeps whatever the previous read left.
		if (mReadingPosition >= getFileSize()) {
			mReadingPosition = getFileSize();
			isLastPage = true;
		}
		readNextIn();
		Wf_ListUtil.listCopy(mDrawString, page);
		if (DEBUG) {
			System.out.println(("TxtFileReader.nextPage()"));

		}
		return page;
	}

	public Vector<String> prePage(Vector<String> page) {
		return prePage(page, mReadingPosition);
	}

	@Override
	public Vector<String> prePage(Vector<String> page, int readingPosition) {
		setCurrentReadPosition(readingPosition);
		if (page == null)
			page = new Vector<String>();
		readPreIn();
		if (mReadingPosition <= 0) {
			mReadingPosition = 0;
			isFirstPage = true;
		}
		Wf_ListUtil.listCopy(mDrawString, page);
		if (DEBUG) {
			System.out.println(("TxtFileReader.prePage()"));
		}
		return page;
	}

	/**
	 * Returns the bytes from the offset through the next line break, or to the end, and advances
	 * the offset by their length; in "ab\ncd" from 0 it returns the 3 bytes "ab\n" and moves to 3.
	 */
	byte[] readNextByte() {
		if (mReadingPosition < 0)
			mReadingPosition = 0;
		int startPos = mReadingPosition;
		int endPos = startPos;
		if (mCharset.equals("GBK")) {
			while (endPos < mByteBuffer.capacity()) {
				byte enter = mByteBuffer.get(endPos);
				endPos++;
				if (enter == '\n') {
					break;
				}
			}
		} else if (mCharset.equals("UTF-8")) {
			while (endPos < mByteBuffer.capacity()) {
				byte enter = mByteBuffer.get(endPos);
				endPos++;
				if (enter == '\n') {
					break;
				}
			}
		} else if (mCharset.equals("UTF-16LE")) {
			// A UTF-16 break is the two-byte unit for '\n' in that byte order, so each step checks
			// the byte at endPos with the one after it, and a match keeps both.
			while (endPos < mByteBuffer.capacity()) {
				byte enter1 = mByteBuffer.get(endPos);
				endPos++;
				byte enter2 = mByteBuffer.get(endPos);
				if (enter1 == '\n' && enter2 == 0) {
					endPos++;
					break;
				}
			}
		} else if (mCharset.equals("UTF-16BE")) {
			while (endPos < mByteBuffer.capacity()) {
				byte enter1 = mByteBuffer.get(endPos);
				endPos++;
				byte enter2 = mByteBuffer.get(endPos);
				if (enter1 == 0 && enter2 == '\n') {
					endPos++;
					break;
				}
			}
		}

		int len = endPos - startPos;
		byte[] data = new byte[len];
		for(int i=0;i<data.length;i++){
			data[i]=mByteBuffer.get(startPos+i);
		}
		mLastReadingPosition = mReadingPosition;
		mReadingPosition += len;

		return data;
	}

	/**
	 * Each raw line is decoded, stripped of its break and split into pieces until mLineCount
	 * pieces are collected or the text ends.
	 */
	void readNextIn() {
		if (!isLastPage()) {
			clearStrings();
			isLastPage = false;
			while (mDrawString.size() < mLineCount && !isLastPage) {
				byte[] data = readNextByte();
				String buffer = "";
				try {
					buffer = new String(data, mCharset);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String enter = "";
				if (buffer.indexOf("\r\n") != -1) {
					buffer = buffer.replaceAll("\r\n", "");
					enter = "\r\n";
				} else if (buffer.indexOf("\n") != -1) {
					buffer = buffer.replaceAll("\n", "");
					enter = "\n";
				}
				String leftover = "";
				// Stops splitting once the page is full, leaving the rest of the line in buffer.
				while (buffer.length() > 0) {
					int pos = Wf_TextUtils.breakString(buffer, mMeasurePaint,
							mMaxWidth);
					String pageString = buffer.substring(0, pos);

					buffer = buffer.substring(pos);
					mDrawString.add(pageString);
					if (mDrawString.size() >= mLineCount) {
						break;
					}
				}
				// Example: with one slot left, "abcdef\n" wrapped as "abc" and "def" leaves "def";
				// "def\n" is 4 bytes, so the offset goes back 4 and the next page starts at "def".
				if (buffer.length() > 0) {
					// step back over the part of the line that did not fit on this page
					leftover += buffer;
					leftover += enter;
					int pLen = 0;
					try {
						pLen = leftover.getBytes(mCharset).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();

					}
					mReadingPosition -= pLen;

				}
				// Ends the page early when the text runs out before the page fills.
				if (mDrawString.size() < mLineCount
						&& mReadingPosition == getFileSize()) {
					isLastPage = true;
					break;
				}
			}
			if (DEBUG) {
				for (int i = 0; i < mDrawString.size(); i++) {
					System.out.println(mDrawString.get(i) + ":::" + i);
				}
			}
			isFirstPage = false;
			if (mReadingPosition == mFileSize) {
				isLastPage = true;
			}
		}
	}

	/**
	 * Walks back to the previous line break and includes it at the front of the result; in
	 * "ab\ncd" from 5 it returns "\ncd" and leaves the offset at 2, then from 2 it returns "ab"
	 * and leaves 0.
	 */
	byte[] readPreByte() {
		if (mReadingPosition > getFileSize())
			mReadingPosition = getFileSize();
		int endPos = mReadingPosition;
		int startPos = endPos; 
		if (mCharset.equals("GBK")) {
			while (startPos > 0) {
				byte enter = mByteBuffer.get(--startPos);
				if (enter == '\n') {
					break;
				}
			}
		} else if (mCharset.equals("UTF-8")) {
			while (startPos > 0) {
				byte enter = mByteBuffer.get(--startPos);
				if (enter == '\n') {
					break;
				}
			}
		} else if (mCharset.equals("UTF-16LE")) {
			startPos = endPos - 1;
			while (startPos > 0) {
				byte enter1 = mByteBuffer.get(startPos);
				byte enter2 = mByteBuffer.get(startPos - 1);
				startPos--;
				if (enter1 == 0 && enter2 == '\n')
					break;
			}
		} else if (mCharset.equals("UTF-16BE")) {
			startPos = endPos - 1;
			while (startPos > 0) {
				byte enter1 = mByteBuffer.get(startPos);
				byte enter2 = mByteBuffer.get(startPos - 1);
				startPos--;
				if (enter1 == '\n' && enter2 == 0)
					break;
			}
		}

		if (startPos < 0)
			startPos = 0;
		int len = endPos - startPos;
		byte[] data = new byte[len];
		int p=endPos-len;
		for(int i=0;i<data.length;i++){
			data[i]=mByteBuffer.get(p+i);
		}
		mLastReadingPosition = mReadingPosition;
		mReadingPosition -= len;

		return data;
	}

	/**
	 * Each backward segment is wrapped, and as many of its last pieces as still fit are inserted
	 * at the front of mDrawString, so lines keep reading order.
	 */
	void readPreIn() {
		if (!isFirstPage()) {
			clearStrings();
			while (mDrawString.size() < mLineCount && !isFirstPage()) {
				int remaining = mLineCount - mDrawString.size();
				if (mDrawString.size() >= mLineCount)
					break;

				String buffer = "";
				byte[] data = readPreByte();
				mTempString.clear();
				try {
					buffer = new String(data, mCharset);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String enter = "";
				if (buffer.indexOf("\r\n") != -1) {
					enter = "\r\n";
					buffer = buffer.replaceAll("\r\n", "");
				} else if (buffer.indexOf("\n") != -1) {
					enter = "\n";
					buffer = buffer.replaceAll("\n", "");
				}
				// skip lines that hold nothing but a line break
				if (!enter.equals("") && buffer.equals("")) {
					// The break's bytes are already consumed, so the loop just reads further back.
					continue;
				}
				while (buffer.length() > 0) {
					int pos = Wf_TextUtils.breakString(buffer,
							mMeasurePaint, mMaxWidth);
					String string = buffer.substring(0, pos);
					mTempString.add(string);
					buffer = buffer.substring(pos);
				}
				
				// The whole segment fits: all pieces are prepended except those equal to "\r".
				if (remaining >= mTempString.size()) {
					for (int i = mTempString.size() - 1; i >= 0; i--) {
						if (!mTempString.get(i).equals("\r"))
							mDrawString.add(0, mTempString.get(i));
					}
				} else {
					for (int i = mTempString.size() - 1; i >= mTempString.size()-remaining; i--) {
						if (!mTempString.get(i).equals("\r"))
							mDrawString.add(0, mTempString.get(i));
					}
					// move forward past the lines that did not fit on this page
					String prefix = "";
					for (int i = mTempString.size() - remaining - 1; i >= 0; i--)
						prefix += mTempString.get(i);
					// Only the byte length matters: "\nabcdef" wrapped as "abc" and "def" with one
					// slot keeps "def", and the 4 bytes of "\nabc" move the offset onto "def".
					String temp = enter + prefix;
					int pLen = 0;
					try {
						pLen = temp.getBytes(mCharset).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mReadingPosition = mReadingPosition + pLen;
				}if (mReadingPosition <= 0) {
					mReadingPosition = 0;
					isFirstPage = true;
					break;
				}
				if(DEBUG){
					System.out.println("TxtFileReader.readPreIn()-->mReadingPosition"+mReadingPosition);
				}
			}if (DEBUG) {
					for (int i = 0; i < mDrawString.size(); i++) {
						System.out.println(mDrawString.get(i) + ":::" + i);
					}
				}
			// After a backward move a later page always exists, so isLastPage is cleared.
			isLastPage = false;
			if (mReadingPosition == 0)
				isFirstPage = true;
		}
	}

	/**
	 * Accepts any value; readNextByte raises a negative offset to 0 and readPreByte lowers one
	 * past the end to the size.
	 */
	@Override
	public void setCurrentReadPosition(int readerPosition) {
		mReadingPosition = readerPosition;
	}

	/**
	 * Creates the paint if absent, then sets the text size of the paint passed to breakString.
	 */
	@Override
	public void setFontSize(int size) {
		if (mMeasurePaint == null) {
			mMeasurePaint = new Paint();
		}
		mMeasurePaint.setTextSize(size);

	}

	@Override
	public void setLineCount(int lineCount) {
		mLineCount = lineCount;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		this.mMaxWidth = maxWidth;
	}
}
