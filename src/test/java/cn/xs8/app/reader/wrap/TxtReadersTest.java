/*
 * Writes small UTF-16 files and a large UTF-8 file to a temporary folder, then reads them with
 * TxtFileReader, which pages by line count, and TxtReaderByLine, which reads one line at a time.
 * Each reader must detect LE or BE from the byte order mark and keep that mark as part of the
 * first line. At the end of a file, TxtFileReader reports its last page and TxtReaderByLine
 * returns a fixed end text. The large file checks that paging back from the end lands on the right
 * lines.
 */
package cn.xs8.app.reader.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The book text file readers, on small files as a user's book would be. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TxtReadersTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A text file with its byte order mark and no newline after the last line. */
	File utf16(String charset, String text) throws Exception {
		File f = dir.newFile();
		Files.write(f.toPath(), ("\uFEFF" + text).getBytes(charset));
		return f;
	}

	TxtFileReader pager(File f, int offset, int lines) throws Exception {
		TxtFileReader r = new TxtFileReader(f, offset);
		r.setFontSize(20);
		// A 10000 px width means no line wraps, so each file line is one page line.
		r.setMaxWidth(10000);
		r.setLineCount(lines);
		return r;
	}

	@Test
	public void utf16PagesReachTheLastLineAndStartAgain() throws Exception {
		for (String charset : new String[] { "UTF-16LE", "UTF-16BE" }) {
			TxtFileReader r = pager(utf16(charset, "一行\n二行\n三行"), 0, 2);
			assertEquals(charset, r.getCharSet());
			assertEquals(Arrays.asList("\uFEFF一行", "二行"), r.nextPage(null));
			// With two lines a page, the third line is alone on the last page.
			assertEquals(Arrays.asList("三行"), r.nextPage(null));
			assertTrue(r.isLastPage());
			// from the start again, as the page view does after a jump, with no page back first
			assertEquals(Arrays.asList("\uFEFF一行", "二行"), r.nextPage(null, 0));
		}
	}

	@Test
	public void aLargeFileReadToItsEndPagesBackHalfAWindow() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100000; i++) {
			// Eleven digits and a newline make 12 bytes a line, so the file is 1,200,000 bytes and
			// line i starts at byte 12 × i.
			text.append(String.format("%011d\n", i)); // 12 bytes a line
		}
		File f = dir.newFile();
		Files.write(f.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		TxtFileReader r = pager(f, (int) f.length(), 3); // reopened at its end
		// back to where the window's near edge is 4096 bytes away, about half a window before the end
		Vector<String> page = r.prePage(null, 12 * 78496);
		assertEquals(Arrays.asList("00000078493", "00000078494", "00000078495"), page);
	}

	@Test
	public void linesReadForwardToAnUnterminatedEndAndFromAGivenPlace() throws Exception {
		for (String charset : new String[] { "UTF-16LE", "UTF-16BE" }) {
			File f = utf16(charset, "一行\n二行");
			TxtReaderByLine r = new TxtReaderByLine(f, 0);
			// Lines come back with their newline. The last line has none, and a read past the end
			// returns the fixed end text.
			assertEquals("\uFEFF一行\n", r.readNextLine());
			assertEquals("二行", r.readNextLine());
			assertEquals("已是 最后一页", r.readNextLine());

			// Two bytes of mark plus three UTF-16 characters for "一行\n" make 8 bytes, the start of
			// the second line.
			r = new TxtReaderByLine(f, 8); // at the second line
			assertEquals(charset, r.getCharset());
			assertEquals(8, r.getCurrentPosition());
			assertEquals("二行", r.readNextLine());
		}
	}
}
