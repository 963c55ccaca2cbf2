/*
 * Reads the same book JSON layout as BookAnalysis, but straight from a file and into a map keyed
 * by chapter_id. The reader is closed in a finally block. book_id and book_title are recorded on
 * the instance as a side effect.
 */
package cn.xs8.app.reader.util;

import cn.xs8.app.reader.content.ChapterInfo;

import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 这是解析下载在SD卡目录下的书籍txt类 下载后需要调用该方法
 */
public class BookAnalysisToMap {
	int book_id = 0;
	String book_title = "";

	public Map<Integer,ChapterInfo> analysisInfos(File src) throws IOException {
		Map<Integer, ChapterInfo> map=null;
		// Returns null for a null or missing file, but an empty map for a file that has no
		// chapters.
		if(src!=null&&src.exists()){
			map=new HashMap<Integer,ChapterInfo>();
			JsonReader reader = new JsonReader(new FileReader(src));
			try {
				reader.setLenient(false);
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equals("book_id")) {
						book_id = reader.nextInt();
					} else if (name.equals("book_title")) {
						book_title = reader.nextString();
					} else if (name.equals("chapters")) {
						readChapters(reader, map);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} finally {
				// Closes the file even when parsing throws; the exception still reaches the
				// caller.
				reader.close();
			}
		}
		return map;
	}

	public int getBookId() {
		return book_id;
	}

	public String getBookTitle() {
		return book_title;
	}

	public void readChapters(JsonReader reader,Map<Integer, ChapterInfo> map) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			ChapterInfo chapter = new ChapterInfo(0, "");
			reader.nextName();
			readChaptersContent(reader, chapter);
			// A later chapter with the same id overwrites the earlier one, and chapters without
			// chapter_id all collide at key 0.
			map.put(chapter.getChapter_id(), chapter);
		}
		reader.endObject();
	}

	public void readChaptersContent(JsonReader reader, ChapterInfo chapter)
			throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("chapter_id")) {
				chapter.setChapter_id(reader.nextInt());
			} else if (name.equals("chapter_title")) {
				chapter.setChapter_title(reader.nextString());
			} else if (name.equals("chapter_content")) {

				chapter.setChapter_content(reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

}
