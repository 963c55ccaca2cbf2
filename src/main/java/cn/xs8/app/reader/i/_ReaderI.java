/*
 * Paging contract for a reader engine: callers set the line count, font size and maximum width,
 * then move through pages of lines with prePage and nextPage, and ask about position, page
 * boundaries and file size.
 */
package cn.xs8.app.reader.i;

import java.util.Vector;

public interface _ReaderI {
	public abstract void setLineCount(int linecount);

	public abstract void setFontSize(int size);

	public abstract void setMaxWidth(int width);

	public abstract Vector<String> prePage(Vector<String> lineString,
			int lineCount);

	public abstract Vector<String> nextPage(Vector<String> lineString,
			int lineCount);

	public abstract int getCurrentPosition();

	public abstract boolean isFirstPage();

	public abstract boolean isLastPage();

	public abstract void setCurrentReadPosition(int position);

	public abstract int getFileSize();
}
