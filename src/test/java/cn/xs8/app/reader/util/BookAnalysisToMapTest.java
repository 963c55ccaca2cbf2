/*
 * Parses a small book file with BookAnalysisToMap, then a copy cut off partway. Each time it
 * checks that no descriptor of this process still points at the file. openOn() counts those
 * descriptors through /proc/self/fd, so it works only on Linux. It is public and static so the
 * chapter-provider test can reuse it.
 */
package cn.xs8.app.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookAnalysisToMapTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** This process's descriptors open on the file. */
	public static int openOn(File file) throws IOException {
		int n = 0;
		// listFiles returns null where /proc does not exist, and the loop then throws.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// toRealPath resolves links in the temporary folder's path, so it compares equal
				// to the target that readSymbolicLink returns.
				n += Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()) ? 1 : 0;
			} catch (IOException gone) {
				// closed while listed
			}
		}
		return n;
	}

	@Test
	public void aParsedBookFileIsClosedAlsoWhenItIsCutOff() throws Exception {
		String book = "{\"book_id\": 700001, \"book_title\": \"雾港\", \"chapters\": {\"70001\": "
				+ "{\"chapter_id\": 70001, \"chapter_title\": \"第一章\", \"chapter_content\": \"雾港\"}}}";
		File whole = dir.newFile();
		Files.write(whole.toPath(), book.getBytes(StandardCharsets.UTF_8));
		BookAnalysisToMap analysis = new BookAnalysisToMap();
		assertEquals("第一章", analysis.analysisInfos(whole).get(70001).getChapter_title());
		assertEquals(0, openOn(whole));

		File cut = dir.newFile(); // a download that stopped midway
		// The first 90 characters end inside the chapters object, so the parse must fail with an
		// IOException.
		Files.write(cut.toPath(), book.substring(0, 90).getBytes(StandardCharsets.UTF_8));
		try {
			analysis.analysisInfos(cut);
			fail();
		} catch (IOException expected) {
		}
		assertEquals(0, openOn(cut));
	}
}
