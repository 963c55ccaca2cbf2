/*
 * Parses a book JSON stream with Gson's JsonReader into a list of ChapterInfo and records book_id
 * and book_title on the instance as it goes. analysisInfos reads the top-level object and hands
 * "chapters" to readChapters, which expects an object whose values are chapter objects.
 * readChaptersContent fills each of those. Static helpers turn such lists into id arrays or
 * id-keyed maps.
 */
package cn.xs8.app.reader.util;

import cn.xs8.app.reader.content.ChapterInfo;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 这是解析下载在SD卡目录下的书籍txt类 下载后需要调用该方法
 */
public class BookAnalysis {
	 /**
	  * Filled in while analysisInfos runs; until then they stay 0 and empty.
	  */
	 int book_id = 0;
	 String book_title = "";

	/**
	 * 取出章节ID列表
	 */
	public  static int[] getChapterIdList(ArrayList<ChapterInfo> src){
		int[] list=new int[src.size()];
		for(int i=0;i<list.length;i++){
			list[i]=src.get(i).getChapter_id();
		}
		return list;
	}
	public static void putToMap(Map<Integer,ChapterInfo> map,ArrayList<ChapterInfo> infos){
		// Drains infos, so the caller's list is empty afterwards; when two chapters share an id,
		// the later one replaces the earlier in the map.
		while(!infos.isEmpty()){
			ChapterInfo info=infos.remove(0);
			map.put(info.getChapter_id(), info);
		}
	}

	/**
	 * 将 <code>List</code> 转换为 <code>Map</code>.
	 * @return 返回的不是浅拷贝, 原<code>List</code>会被清空.
	 */
	public static Map<Integer,ChapterInfo> toMap(ArrayList<ChapterInfo> infos) {
		// Same draining as putToMap, but into a fresh HashMap that is then returned.
		Map<Integer,ChapterInfo> map=new HashMap<Integer, ChapterInfo>();
		while(!infos.isEmpty()){
			ChapterInfo info=infos.remove(0);
			map.put(info.getChapter_id(), info);
		}
		return map;
	}

	public ArrayList<ChapterInfo> analysisInfos(Reader in) throws IOException {
		ArrayList<ChapterInfo> infos = new ArrayList<ChapterInfo>();
		JsonReader reader = new JsonReader(in);
		// Strict mode makes malformed JSON throw an IOException instead of being read loosely.
		reader.setLenient(false);
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("book_id")) {
				book_id = reader.nextInt();
			} else if (name.equals("book_title")) {
				book_title = reader.nextString();
			} else if (name.equals("chapters")) {
				readChapters(reader, infos);
			} else {
				// Unknown top-level keys are skipped whole, nested content included.
				reader.skipValue();
			}
		}
		reader.endObject();

		return infos;
	}
	public int getBookId() {
		return book_id;
	}

	public String getBookTitle() {
		return book_title;
	}

	public void readChapters(JsonReader reader, ArrayList<ChapterInfo> infos)
			throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			// A chapter with no chapter_id key keeps id 0 and an empty title.
			ChapterInfo chapter = new ChapterInfo(0, "");
			// The key is discarded; a chapter's identity comes only from the chapter_id inside its
			// object.
			reader.nextName();
			readChaptersContent(reader, chapter);
			infos.add(chapter);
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
