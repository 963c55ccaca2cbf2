/*
 * Splits a text file, possibly far larger than memory, into pages of wrapped rows. It memory-maps
 * a window of the file and walks byte offsets forward or backward from a reading position. The
 * constructors detect the charset from the first 1024 bytes and map the first window. nextPage and
 * prePage then set the position and let readBuffer re-map the window around it. readNextIn or
 * readPreIn cut lines with readNextByte or readPreByte, wrap them with the measuring Paint, and
 * leave the position at the page's other edge. The buffer index is always mReadingPosition minus
 * mLoadingBase. setLineCount and setMaxWidth must be called before paging, because with a row
 * count of zero the page stays empty.
 */
package cn.xs8.app.reader.wrap;

import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;

import cn.xs8.app.reader.i._ReaderI;
import cn.xs8.app.reader.util.CharsetUtil;
import cn.xs8.app.reader.util.Wf_ListUtil;
import cn.xs8.app.reader.util.Wf_TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

/**按一定大小(mFileLimited)分段映射读取txt文件的类，可以用来读取超大的文件。
 * <p>编码根据文件前1024byte检测，所以只支持文本文件。
 * <p>可以通过{@link java.io.File}或者{@link android.content.res.AssetFileDescriptor}创建，
 * 文件通过FileChannel映射到内存，每次调用nextPage/prePage时在映射的缓冲区中读取，
 * 当读取位置接近缓冲区边界时，就重新映射一段文件。
 * </p>
 */
public class TxtFileReader implements _ReaderI{
	private boolean DEBUG = false;
	// 是否为assets文件
	boolean is_assets = false;
	// 文件头的位置
	int mFileHeader;
	// 文件大小
	int mFileSize;
	// 当前读取到的位置
	int mReadingPosition;
	// 上一次读取到的位置
	int mLastReadingPosition;
	// 已加载缓冲区在文件中的开始位置
	int mLoadingBase;
	// 已加载缓冲区的大小
	int mLoadingSize;
	// 需要排版的文本行
	Vector<String> mDrawString;
	// 读取上一页时的临时行
	Vector<String> mTempString;
	// 单次加载的最大字节数
	int mFileLimited = 16*32*1024;
	// 读取位置距缓冲区边界小于此值时重新加载
	int mRemainLimited = 4*1024;// 4096byte
	/**
	 * Currently mapped window of the file; index 0 of this buffer is file offset mLoadingBase.
	 */
	MappedByteBuffer mByteBuffer;
	FileChannel mChannel;
	/**
	 * Its text size, together with mMaxWidth, decides how many characters breakString lets into
	 * one row.
	 */
	Paint mMeasurePaint;
	//最大宽度
	float mMaxWidth;
	//每页行数
	int mLineCount;
	//编码
	String mCharset;
	// 是否首页
	boolean isFirstPage;
	// 是否末页
	boolean isLastPage;
	/**
	 * Construct a new TxtFileReader with file descriptor {@link AssetFileDescriptor}
	 */
	public TxtFileReader(AssetFileDescriptor fd,int offset) throws IOException {
		// An asset is passed on with isAsset true, so init takes the channel's current position as
		// the start of the text.
		this(fd.createInputStream(), offset, true);
	}

	/**
	 * Construct a new TxtFileReader with {@link File} descriptor {@link FileInputStream}
	 */
	public TxtFileReader(File file,int offset) throws FileNotFoundException, IOException {
		this(new FileInputStream(file), offset, false);

	}
	
	TxtFileReader(FileDescriptor fd, int offset) {
		
	}

	/**
	 * 文件流的构造方法
	 * @param fis
	 * @param offset
	 * @throws IOException
	 */
	private TxtFileReader(FileInputStream fis, int offset, boolean isAsset) throws IOException {
		init(fis, offset, isAsset);
		// The detector's result is compared against this marker as it stands; when it matches,
		// construction fails.
		if (mCharset.equals("UNKONW")) {
			throw new UnsupportedEncodingException();
		}
		// Maps the first window while mReadingPosition is still the given offset, so a large file
		// gets a window around that offset.
		readBuffer(true);
		//此时mReadingPosition没有改变
	}
	
	/**
	 * 清空列和缓存
	 */
	private void clearStrings(){
		mDrawString.clear();
		mTempString.clear();
	}

	/**
	 * 缓存限制
	 * @return
	 */
	private int getLoadingLimited() {
		return mFileLimited;
	}

	/**
	 * 初始化
	 * @param fis
	 */
	private void init(FileInputStream fis, int offset, boolean isAsset)
			throws IOException {
		setIsAsset(isAsset);
		// available() on the freshly opened stream is taken as the text length in bytes, and every
		// later offset is checked against it.
		mFileSize = fis.available();
		mChannel = fis.getChannel();

		mReadingPosition = offset;
		mLastReadingPosition = offset;
		mMeasurePaint = new Paint();
		mDrawString = new Vector<String>();
		mTempString = new Vector<String>();
		
		// The flags are set only on an exact match; any other offset leaves both false.
		if(offset == 0){
			isFirstPage = true ;
		}
		if(offset == getFileSize()){
			isLastPage = true;
		}

		if (isAsset()) {
			// Every map call adds mFileHeader, so all other offsets in the class stay relative to
			// the start of the text.
			mFileHeader = (int) mChannel.position();
		}else{
			mFileHeader = 0;
		}
		// 用来确定编码,暂时用1024byte
		if (getFileSize() <= 1024) {
			// A file of at most 1024 bytes is sampled whole; a larger one is sampled only by its
			// first 1024 bytes. Either mapping is replaced by readBuffer(true) right after.
			byte[] b = new byte[getFileSize()];
			mByteBuffer = mChannel.map(FileChannel.MapMode.READ_ONLY,
					mFileHeader, getFileSize());
			mByteBuffer.position(0);
			mByteBuffer.get(b);
			mCharset = new CharsetUtil().detectCode(b, getFileSize());
			// clear() only resets position and limit; the mapping itself stays until mByteBuffer
			// is reassigned.
			mByteBuffer.clear();
		} else {
			mByteBuffer = mChannel.map(FileChannel.MapMode.READ_ONLY,
					mFileHeader, 1024);
			mByteBuffer.position(0);
			byte[] b = new byte[1024];
			mByteBuffer.get(b);
			mCharset = new CharsetUtil().detectCode(b, 1024);
			mByteBuffer.clear();
		}
	}

	/**
	 * 是否为asset文件
	 * @return
	 */
	private boolean isAsset() {
		return is_assets;
	}

	/**
	 * 尝试读入缓存，映射失败时返回false
	 * @param isFirst 是第一次加载时设为true
	 */
	private boolean readBuffer(boolean isFirst) {
		// 是否需要重新加载
		boolean needLoad = false;
		// Returns false only when map throws; the callers in this class ignore the result.
		int readPosition = 0;
		int readSize = 0;
		boolean success = true;
		try {
			// 文件不大于限制值时直接加载全部
			if (getFileSize() <= getLoadingLimited() ) {
					// A file of up to 524288 bytes is mapped whole, once, on the first call; later
					// calls leave needLoad false and map nothing.
					readPosition = 0;
					readSize = getFileSize();
					if (isFirst) {
						// 文件头是来自文件的起始位置
						mLoadingBase = readPosition;
						mByteBuffer = mChannel.map(FileChannel.MapMode.READ_ONLY,
								mFileHeader + readPosition, readSize);
					}
			} else if (getFileSize()> getLoadingLimited()) {
				// 文件大于限制值，要按当前readPosition点来读文件流
				// 接近缓冲区末尾
				if(mLoadingSize - (mReadingPosition - mLoadingBase) <= mRemainLimited ){
					// Re-centres the window on the position. E.g. file 1000000, window 0..524288,
					// position 521000: only 3288 bytes remain, so the window becomes 258856 with
					// size 524288.
					readPosition = mReadingPosition - getLoadingLimited()/2;
					//剩余的还不足load
					if( getFileSize() - readPosition >= getLoadingLimited()){
						readSize = getLoadingLimited();
					}else{
						readSize = getFileSize() - readPosition;
					}
					needLoad = true;
				}
				// 接近缓冲区开头，且缓冲区不是从文件头开始
				if ( mReadingPosition - mLoadingBase <= mRemainLimited
						&& mLoadingBase != 0) {
					// Near the window start the window moves back. E.g. base 258856, position
					// 262000: the offset is 3144, and the position is at most 262144, so loading
					// starts at 0.
					readSize = getLoadingLimited();
					needLoad = true;
					if(mReadingPosition <= getLoadingLimited()/2){
						//在文件头部，就要从文件头开始加载
						readPosition = 0;
					}else{
						//以当前位置为中心加载
						readPosition = mReadingPosition - getLoadingLimited()/2;
					}
					// The window ends at the end of the file at most, or the map fails.
					if (getFileSize() - readPosition < readSize) {
						readSize = getFileSize() - readPosition;
					}

				}
			}
			
			// The near-end branch gives a negative start below position 262144, and readSize was
			// chosen from the unclamped value. E.g. 100000 in a 600000-byte file gives -162144 and
			// size 524288, so the window becomes 0..524288.
			if (readPosition < 0) {
				readPosition = 0;
			}
			if (needLoad) {
				// mLoadingBase, mLoadingSize and mByteBuffer must change together, because
				// readNextByte and readPreByte index the buffer as position minus mLoadingBase.
				mLoadingBase = readPosition;
				mLoadingSize = readSize;
				mByteBuffer = mChannel.map(FileChannel.MapMode.READ_ONLY, mFileHeader + readPosition,	mLoadingSize);
				if (DEBUG ) {
					System.out.println("TxtFileReader.readBuffer()--> readPosition:"+readPosition+"  readSize:"+readSize);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * 设置是否asset文件
	 * @param isAsset
	 */
	private void setIsAsset(boolean isAsset) {
		is_assets = isAsset;
	}

	/**
	 * 获得当前文件编码
	 * @return
	 */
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

	/**
	 * 获得当前mReadingPosition是否首页
	 * @return
	 */
	@Override
	public boolean isFirstPage() {
		// Computed from the position only, independent of the fields of the same name.
		if (mReadingPosition == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获得当前mReadingPosition是否末页
	 * @return
	 */
	@Override
	public boolean isLastPage() {
		if (mReadingPosition == mFileSize) {
			return true;
		}
		return false;
	}



	public Vector<String> nextPage(Vector<String> vec){
		return nextPage(vec,mReadingPosition);
	}
	/**
	 * 从位置readingPostion读取下一页
	 * @param readingPosition
	 * @return
	 */
	@Override
	public Vector<String> nextPage(Vector<String> vec,int readingPosition){
		// The position is stored before readBuffer so the window is chosen around it. readNextIn
		// then advances it to the start of the following page.
		setCurrentReadPosition(readingPosition);
		readBuffer(false);
		if(vec == null){
			vec = new Vector<String>();
		}
		// A position at or past the end is clamped, and readNextIn then reads nothing because
		// isLastPage() holds.
		if(mReadingPosition >=getFileSize()){
			mReadingPosition = getFileSize();
			isLastPage =true;
		}
		readNextIn();
		// mDrawString is reused by the next call, so the rows are handed over by copying them into
		// the caller's vector.
		Wf_ListUtil.listCopy(mDrawString, vec);
		if (DEBUG ) {
			System.out.println("TxtFileReader.nextPage()");
		}
		return vec;
	}
	
	public Vector<String> prePage(Vector<String> vec){
		return prePage(vec,mReadingPosition);
	}
	/**
	 * 从位置readingPostion读取上一页
	 * @param readingPosition
	 * @return
	 */
	@Override
	public Vector<String> prePage(Vector<String> vec,int readingPosition){
		// readPreIn moves mReadingPosition back to the start of the page it fills, so the rows end
		// where the given position was.
		setCurrentReadPosition(readingPosition);
		readBuffer(false);
		if(vec == null){
			vec = new Vector<String>();
		}
		readPreIn();
		if(mReadingPosition <=0){
			mReadingPosition = 0;
			isFirstPage =true;
		}
		Wf_ListUtil.listCopy(mDrawString, vec);
		if (DEBUG ) {
			System.out.println("TxtFileReader.prePage()");
		}
		return vec;
	}
	
	/**
	 * 读取一段byte[]作为新的一行，会将上次位置赋给mLastReadingPosition
	 * @return
	 */
	byte[] readNextByte() {
		int st = 0;
		// Valid only while the position lies inside the mapped window.
		int bufferPosition = mReadingPosition - mLoadingBase;
		st = bufferPosition;
		// For GBK and UTF-8 a line ends at byte 0x0A, which is included in the result. Without a
		// newline before capacity, the line runs to the window's end.
		if (mCharset.equals("GBK")) {
			while (st < mByteBuffer.capacity()
					&& mByteBuffer.get(st++) != '\n')
				;
		} else if (mCharset.equals("UTF-8")) {
			while (st < mByteBuffer.capacity()
					&& mByteBuffer.get(st++) != '\n')
				;
		} else if (mCharset.equals("UTF-16LE")) {
			// UTF-16 is stepped two bytes at a time from the start offset. E.g. little-endian
			// bytes 61 00 0A 00 from 0 end with st at 4, giving a 4-byte line that includes the
			// newline pair.
			byte[] tmp = new byte[2];
			while (st < mByteBuffer.capacity()) {
				tmp[0] = mByteBuffer.get(st++);
				tmp[1] = mByteBuffer.get(st);
				if (tmp[0] == '\n' && tmp[1] == 0) // unicode little endian
				{
					st++;
					break;
				}
				st++;
			}
		} else if (mCharset.equals("UTF-16BE")) {
			// The same as above, with the newline pair in the order 00 0A.
			byte[] tmp = new byte[2];
			while (st < mByteBuffer.capacity()) {
				tmp[0] = mByteBuffer.get(st++);
				tmp[1] = mByteBuffer.get(st);
				if (tmp[0] == 0 && tmp[1] == '\n') // unicode big endian
				{
					st++;
					break;
				}
				st++;
			}
		}
		int len = st - bufferPosition;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = mByteBuffer.get( bufferPosition + i );
		}
		// mLastReadingPosition keeps the line's start before the position moves past it.
		mLastReadingPosition = mReadingPosition;
		mReadingPosition += len;

		return result;
	}
	

	/**
	 * 读取下一页
	 */
	void readNextIn() {
		// Runs only when the position is not already at the end; otherwise mDrawString keeps its
		// earlier rows.
		if (!isLastPage()) {
			clearStrings();
			// The loop is guarded by this field rather than the method, and it is set inside the
			// loop when the file ends.
			isLastPage = false;
			while (mDrawString.size() < mLineCount && !isLastPage) {
				byte[] bytes = readNextByte();
				String tempStr = "";
				String lineEnd = "";
				try {
					tempStr = new String(bytes, mCharset);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The terminator is stripped for display but remembered, because it has to be
				// counted back into the byte length of any leftover.
				if (tempStr.indexOf("\r\n") != -1) {
					lineEnd = "\r\n";
					tempStr = tempStr.replaceAll("\r\n", "");
				} else if (tempStr.indexOf("\n") != -1) {
					lineEnd = "\n";
					tempStr = tempStr.replaceAll("\n", "");
				}
				// breakString's result is used as the count of leading characters for one row. A
				// line made only of its terminator adds no row.
				while (tempStr.length() > 0) {
					int fitCount = Wf_TextUtils.breakString(tempStr,
							mMeasurePaint, mMaxWidth);
					mDrawString.add(tempStr.substring(0, fitCount));
					tempStr = tempStr.substring(fitCount);
					if (mDrawString.size() >= mLineCount) {
						break;
					}
				}
				// 本页放不下的部分退回，下次再读
				byte[] leftover = new byte[0];
				// E.g. UTF-8 line abcdefgh\n with one free row of five characters: abcde is added,
				// and fgh\n re-encodes to 4 bytes. The position steps back 4, so the next page
				// starts at f.
				if (tempStr.length() > 0) {
					try {
						leftover = (tempStr + lineEnd).getBytes(mCharset);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mReadingPosition -= leftover.length;
				}
				// A short page that consumed the file up to its end is the last page.
				if(mDrawString.size() < mLineCount && mReadingPosition == getFileSize()){
					isLastPage =true;
					break ;
				}
			}
			if (DEBUG ) {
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
	 * 向前读取一段byte[]作为新的一行，会将上次位置赋给mLastReadingPosition
	 * @return
	 */
	byte[] readPreByte() {
		// A page start right after a newline first meets that newline. E.g. in ab\ncd\nef from
		// offset 6, the calls return \n, then \ncd, then ab, so each newline heads the following
		// chunk.
		int st = mReadingPosition - mLoadingBase;
		int bufferPosition = st;
		if (mCharset.equals("GBK")) {
			while (st > 0
					&& mByteBuffer.get(--st) != '\n')
				;
			
		} else if (mCharset.equals("UTF-8")) {
			while (st > 0
					&& mByteBuffer.get(--st) != '\n')
				;
			
		} else if (mCharset.equals("UTF-16LE")) {
			// Every byte is checked for the newline pair, and st ends on the pair's first byte, so
			// the pair heads the result. Without a match the chunk starts at index 0 of the
			// window.
			for (st = bufferPosition - 1; st > 0; st--) {
				if (mByteBuffer.get(st) == 0 && mByteBuffer.get(st - 1) == '\n') // unicode little endian
				{
					st--;
					break;
				}
			}
		} else if (mCharset.equals("UTF-16BE")) {
			for (st = bufferPosition - 1; st > 0; st--) {
				if (mByteBuffer.get(st) == '\n' && mByteBuffer.get(st - 1) == 0) // unicode big endian
				{
					st--;
					break;
				}
			}
		}
		if(st < 0){
			st = 0 ;
		}
		int len = bufferPosition - st;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = mByteBuffer.get( st + i);
		}
		// mLastReadingPosition keeps the old position before it moves back by the chunk length.
		mLastReadingPosition = mReadingPosition;
		mReadingPosition -= len;

		return result;
	}
	
	/**
	 * 读取上一页
	 */
	void readPreIn() {
		// Fills the page from the bottom up: each chunk is wrapped into mTempString, and its rows
		// are inserted at index 0 so the page keeps file order.
		if (!isFirstPage()) {
			clearStrings();
			while (mDrawString.size() < mLineCount && !isFirstPage()) {
				int spareCount = mLineCount - mDrawString.size();
				if (mDrawString.size() >= mLineCount) {
					break;
				}
				byte[] bytes = readPreByte();
				mTempString.clear();

				String tempStr = "";
				String lineEnd = "";
				try {
					tempStr = new String(bytes, mCharset);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// In CRLF text a backward chunk ends with the \r of its own line ending. E.g.
				// ab\r\ncd\r\nef read from e gives \n, then \ncd\r, where only \n is stripped.
				if (tempStr.indexOf("\r\n") != -1) {
					lineEnd = "\r\n";
					tempStr = tempStr.replaceAll("\r\n", "");
				} else if (tempStr.indexOf("\n") != -1) {
					lineEnd = "\n";
					tempStr = tempStr.replaceAll("\n", "");
				}
				// 只有换行符的行跳过
				if(lineEnd.equals("") || ! tempStr.equals("")){
				while (tempStr.length() > 0) {
					int fitCount = Wf_TextUtils.breakString(tempStr,
							mMeasurePaint, mMaxWidth);
					mTempString.add(tempStr.substring(0, fitCount));
					tempStr = tempStr.substring(fitCount);
				}
				if (spareCount >= mTempString.size()) {
					for (int i = mTempString.size()-1; i >= 0; i--) {
						// Rows that are a lone \r, left from CRLF endings, are not drawn.
						if(! mTempString.get(i).equals("\r")){
							mDrawString.add(0, mTempString.get(i));
						}
					}
				} else {// 一段只能放入一部分的情况，放不下的部分退回
					// Only the last spareCount rows fit, and they become the top of the page.
					for (int i = mTempString.size()-1; i >= mTempString.size()
							- spareCount; i--) {
						if(! mTempString.get(i).equals("\r")){
							mDrawString.add(0, mTempString.get(i));
						}
					}
					// Only the byte length of this string is used. E.g. chunk \nabcdefgh wraps to
					// abc, def, gh with one free row, so \n plus 6 characters moves the position
					// forward 7, to g.
					tempStr="";
					for (int i = mTempString.size() - spareCount - 1; i >= 0; i--) {
						tempStr +=mTempString.get(i);
					}
					byte[] leftover = new byte[0];
						try {
							leftover = (lineEnd+tempStr).getBytes(mCharset);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						mReadingPosition += leftover.length;
						
				}

				// Reaching the file start ends the page even when it has fewer than mLineCount
				// rows.
				if(mReadingPosition <=0){
					mReadingPosition = 0;
					isFirstPage =true;
					break ;
				}
				if (DEBUG ) {
					System.out.println("TxtFileReader.readPreIn()-->mReadingPosition"+mReadingPosition);
				}
			}
		}
			if (DEBUG ) {
				for (int i = 0; i < mDrawString.size(); i++) {
					System.out.println(mDrawString.get(i) + ":::" + i);
				}
			}
			
			// After moving back, a following page exists, so the last-page flag is cleared.
			isLastPage = false;

			if (mReadingPosition == 0) {
				isFirstPage = true;
			}
		}
	}

	@Override
	public void setCurrentReadPosition(int position) {
		// The offset is used as given, without moving it to a line or character start.
		mReadingPosition = position;
	}

	@Override
	public void setFontSize(int textSize) {
		// Only pages read after this call are wrapped with the new size.
		if (mMeasurePaint == null) {
			mMeasurePaint = new Paint();
		}
		mMeasurePaint.setTextSize(textSize);
	}

	@Override
	public void setLineCount(int lineCount) {
		mLineCount = lineCount;
	}

	@Override
	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
	}

}
