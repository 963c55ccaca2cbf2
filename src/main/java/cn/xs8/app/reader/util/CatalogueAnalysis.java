/*
 * Reads a whole catalogue file as UTF-8 text and lets Gson map the JSON array onto a List of
 * BookCatalogue.
 */
package cn.xs8.app.reader.util;

import cn.xs8.app.content.BookCatalogue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 解析目录
 */
public class CatalogueAnalysis {
	int book_id = 0;
	String book_title = "";

	public CatalogueAnalysis(int book_id, String book_title) {
		this.book_id = book_id;
		this.book_title = book_title;
	}

	public static List<BookCatalogue> analysisInfos(File src) throws IOException{
		FileInputStream fis = new FileInputStream(src);
		// The buffer is sized from the file length, cast to int, so the whole file must fit in one
		// array.
		byte[] data = new byte[(int) src.length()];
		fis.read(data);
		fis.close();
		
		String json = new String(data, "UTF-8");
		Gson gson = new Gson();
		List<BookCatalogue> bookList = null;
		try {
			bookList = gson.fromJson(json, new TypeToken<List<BookCatalogue>>() {
			}.getType());
		} catch (Exception e) {
			// Any Gson failure gives null, so callers must check for null; errors while reading
			// the file still throw IOException.
			bookList = null;
		}

		return bookList;
	}

}
