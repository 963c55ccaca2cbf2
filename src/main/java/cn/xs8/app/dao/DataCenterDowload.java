/*
 * Stores download records in the DownLoad table through the application ContentResolver, keyed by
 * the book id column bid. The add method inserts only when no row has that bid, while the update
 * and delete methods act on every row that matches it. The two read methods map cursor rows back
 * into DownloadBook objects. Only bid, title, tid and is_downloading are written or read here;
 * author, download_time and other are never touched. Every call reaches the resolver through
 * Xs8_Application.getGlobeContext(), so that context must be available first.
 */
package cn.xs8.app.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.DownloadBook;

import java.util.ArrayList;

public class DataCenterDowload {

	/**
	 * Queries for an existing row with this bid first. If one exists, nothing is written, even
	 * when the title, config or state differ; use updataDownloadBook for those changes.
	 */
	public static void addDownloadBook(DownloadBook dbook) {
		ContentValues values = new ContentValues();
		Context ctx = Xs8_Application.getGlobeContext();
		ContentResolver resolver = ctx.getApplicationContext().getContentResolver();
		// A null projection returns all columns, but only the row count is used.
		Cursor c = resolver.query(DataCenter.DownLoad.CONTENT_URI, null, DataCenter.DownLoad.COLUMN_NAME_BOOK_ID + "=?",
				new String[] { String.valueOf(dbook.getBid()) }, null);
		// 不存在时
		if (c.getCount() == 0) {
			// author, download_time and other are left out of the insert, so they stay NULL in the
			// new row.
			values.put(DataCenter.DownLoad.COLUMN_NAME_BOOK_ID, dbook.getBid());
			values.put(DataCenter.DownLoad.COLUMN_NAME_BOOK_NAME, dbook.getTitle());
			values.put(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAD_CONFIG, dbook.getDownloadConfig());
			values.put(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAG_STATE, dbook.getInnerDownloadState());
			Xs8_Application.getGlobeContext().getContentResolver().insert(DataCenter.DownLoad.CONTENT_URI, values);
		}
		// Closed in both branches, whether or not an insert happened.
		c.close();
	}

	public static void delDownloadBook(String bookId) {
		Context ctx = Xs8_Application.getGlobeContext();
		ContentResolver resolver = ctx.getContentResolver();
		// Removes every row with this bid. A null bookId is turned into the string "null" by
		// String.valueOf and is matched as that text.
		resolver.delete(DataCenter.DownLoad.CONTENT_URI, DataCenter.DownLoad.COLUMN_NAME_BOOK_ID + " = ?",
				new String[] { String.valueOf(bookId) });
	}

	/**
	 * 删除所有下载书籍
	 */
	public static void delAll() {
		Context ctx = Xs8_Application.getGlobeContext();
		ContentResolver resolver = ctx.getContentResolver();
		// A null selection means the delete has no WHERE clause, so the whole downloads table is
		// cleared.
		resolver.delete(DataCenter.DownLoad.CONTENT_URI, null, null);
	}

	/**
	 * Overwrites state, title and config on every row whose bid matches. It never inserts, so when
	 * no row matches, the call changes nothing.
	 */
	public static void updataDownloadBook(DownloadBook dbook) {
		ContentValues values = new ContentValues();
		values.put(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAG_STATE, dbook.getInnerDownloadState());
		values.put(DataCenter.DownLoad.COLUMN_NAME_BOOK_NAME, dbook.getTitle());
		values.put(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAD_CONFIG, dbook.getDownloadConfig());
		Xs8_Application.getGlobeContext().getContentResolver().update(DataCenter.DownLoad.CONTENT_URI, values,
				DataCenter.DownLoad.COLUMN_NAME_BOOK_ID + "=?", new String[] { String.valueOf(dbook.getBid()) });

	}

	public static void updataDownloadBook(String bookId, String bookName, int downloadState) {
		ContentValues values = new ContentValues();
		// A null name or a zero state means "leave unchanged", so zero can never be written
		// through this overload. If both are absent, no update is issued.
		if (bookName != null || downloadState != 0) {
			if (bookName != null) {
				values.put(DataCenter.DownLoad.COLUMN_NAME_BOOK_NAME, bookName);
			}
			if (downloadState != 0) {
				values.put(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAG_STATE, downloadState);
			}
			// The config column is never part of this update, so it keeps its stored value.
			Xs8_Application.getGlobeContext().getContentResolver().update(DataCenter.DownLoad.CONTENT_URI, values,
					DataCenter.DownLoad.COLUMN_NAME_BOOK_ID + "=?", new String[] { String.valueOf(bookId) });
		}
	}

	/**
	 * 获取所有书籍
	 * 
	 * @return
	 */
	public static ArrayList<DownloadBook> getAllBook() {
		// Returns an empty list, never null, when the table has no rows.
		ArrayList<DownloadBook> list = new ArrayList<DownloadBook>();
		Context ctx = Xs8_Application.getGlobeContext();
		ContentResolver resolver = ctx.getContentResolver();
		// No sort order is passed, so rows come back in whatever order the provider uses for a
		// null sortOrder.
		Cursor c = resolver.query(DataCenter.DownLoad.CONTENT_URI, null, null, null, null);
		if (c.getCount() == 0) {
			c.close();
			return list;
		}
		if (c.moveToFirst()) {
			do {
				DownloadBook book = new DownloadBook();
				// bid is an INTEGER column but is read with getString; SQLite converts a stored
				// value such as 42 to "42".
				book.setBid(c.getString(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_BOOK_ID)));
				book.setTitle(c.getString(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_BOOK_NAME)));
				book.setDownloadConfig(c.getInt(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAD_CONFIG)));
				book.setDownloadState(c.getInt(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAG_STATE)));
				// Inserting at index 0 reverses the cursor order: rows read as A, B, C end up in
				// the list as C, B, A.
				list.add(0, book);
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * 根据书籍ＩＤ获取书籍
	 * 
	 * @return
	 */
	public static DownloadBook getBook(String bookId) {
		// Stays null when no row matches. When several rows share the bid, only the first row the
		// cursor returns is used.
		DownloadBook book = null;
		Context ctx = Xs8_Application.getGlobeContext();
		ContentResolver resolver = ctx.getContentResolver();
		Cursor c = resolver.query(DataCenter.DownLoad.CONTENT_URI, null,
				DataCenter.DownLoad.COLUMN_NAME_BOOK_ID + "=?", new String[] { String.valueOf(bookId) }, null);
		if (c.getCount() == 0) {
			c.close();
			return book;
		}
		if (c.moveToFirst()) {
			book = new DownloadBook();
			book.setBid(c.getString(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_BOOK_ID)));
			book.setTitle(c.getString(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_BOOK_NAME)));
			book.setDownloadConfig(c.getInt(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAD_CONFIG)));
			book.setDownloadState(c.getInt(c.getColumnIndex(DataCenter.DownLoad.COLUMN_NAME_DOWNLOAG_STATE)));

		}
		c.close();
		return book;
	}
}
