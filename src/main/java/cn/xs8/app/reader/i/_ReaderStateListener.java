/*
 * Callbacks for moving to the next or previous chapter, and for when no next or previous chapter
 * exists.
 */
package cn.xs8.app.reader.i;

import cn.xs8.app.reader.content.ChapterInfo;

public interface _ReaderStateListener {
	public abstract void onReaderNext(ChapterInfo info);

	public abstract void onReaderPre(ChapterInfo info);

	public abstract void onReaderNotNextChapter(ChapterInfo info);

	public abstract void onReaderNotPreChapter(ChapterInfo info);
}
