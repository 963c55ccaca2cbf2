/*
 * Fetches book 700001's chapter list and then chapter 70001 through run(), and reads the chapter
 * back through ReaderChapterProvider. It then checks that the title matches and that openOn()
 * finds no descriptor left on the single-chapter file.
 */
package cn.xs8.app.reader.wrap;

import static cn.xs8.app.reader.util.BookAnalysisToMapTest.openOn;
import static org.junit.Assert.assertEquals;

import cn.xs8.app.AppTestSupport;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.reader.util.PathUtils;

import java.io.File;

import org.junit.Test;

public class ReaderChapterProviderTest extends AppTestSupport {

	@Test
	public void aChapterReadForThePageLeavesItsFileClosed() throws Exception {
		// The list task runs before the chapter task, in the order the provider's data needs.
		run(HttpInterface.TASK_BOOK_CHAPTER_LIST_STRING, "700001");
		run(HttpInterface.TASK_BOOK_CHAPTER_GET_STRING, "700001", "70001");
		ReaderChapterProvider provider = new ReaderChapterProvider(app, 700001);
		assertEquals("第一章 雾中的港口", provider.requestChapter(70001).getChapter_title());
		assertEquals(0, openOn(new File(PathUtils.getSingleChapterPath("700001", "70001"))));
	}
}
