/*
 * Supplies the chapter that follows or comes before a given chapter.
 */
package cn.xs8.app.reader.i;

import cn.xs8.app.reader.content.ChapterInfo;

public interface _ReaderChapterProviderI {

	public abstract ChapterInfo requestNextChapter(ChapterInfo chapter);

	public abstract ChapterInfo requestPreChapter(ChapterInfo chapter);
}
