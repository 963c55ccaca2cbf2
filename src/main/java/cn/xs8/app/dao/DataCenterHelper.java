/*
 * Keeps the app's local book, bookshelf, chapter, download, session and user records in a content
 * provider, through static methods that build selections and ContentValues for the DataCenter
 * URIs. Book rows are keyed by id and shelf rows by the triple bid, category and uid; most writers
 * query first and then insert only when no row matches. Flags such as downloaded, is_update and
 * punchbook are stored as integers and read back as true only when equal to 1. Book rows are
 * created by addBook, addBookInner, addDownLoadBook or saveUserFavorite, and only later filled or
 * changed by saveBook, updateBookInfo and the flag setters, which update existing rows and never
 * insert.
 */
package cn.xs8.app.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import cn.xs8.app.content.Book;
import cn.xs8.app.content.FavoriteBooks;
import cn.xs8.app.content.JsonData;
import cn.xs8.app.content.User;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.reader.util.PathUtils;

import java.util.ArrayList;

/**
 * Every operation is static and takes a Context per call, and the private constructor keeps
 * callers from creating instances.
 */
public class DataCenterHelper {
	private Context mContext;

	private DataCenterHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * 添加书籍
	 * 
	 * @param context
	 * @param bid
	 *            书籍id
	 */
	public static void addBook(Context context, String bid) {
		ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, "id=?", new String[] { bid }, null);
		// Inserts only when no row has this id, so calling again leaves an existing row and its
		// download and reading state unchanged.
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("id", bid);
			// A new row starts with readedbook 0, which getAllBookByLastRead skips, so the book
			// stays out of the recent-reading list until something sets a real time.
			values.put("downloaded", 0);
			values.put("readedbook", 0);
			values.put("is_update", 0);
			context.getContentResolver().insert(DataCenter.Book.CONTENT_URI, values);
		}
		cursor.close();
	}

	/**
	 * 添加内置书籍
	 * 
	 * @param context
	 * @param bid
	 *            书籍id
	 * @param name
	 *            书籍名称
	 * @param author
	 *            书籍作者
	 */
	public static void addBookInner(Context context, String bid, String name, String author) {
		ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, "id=?", new String[] { bid }, null);
		// Same check-then-insert as addBook but also stores name and author; delBook relies on the
		// skip-if-present check to restore the three built-in books without duplicating them.
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("id", bid);
			values.put("author", author);
			values.put("name", name);
			values.put("downloaded", 0);
			values.put("readedbook", 0);
			values.put("is_update", 0);
			context.getContentResolver().insert(DataCenter.Book.CONTENT_URI, values);
		}
		cursor.close();
	}

	/**
	 * 添加到网络书架
	 * 
	 * @param context
	 * @param bid
	 *            书籍id
	 * @param uid
	 *            用户id
	 * @return 新添加时为 "true"，已存在时为空字符串
	 */
	public static String addBookShelf(Context context, String bid, String uid) {
		// Returns "true" only when a new shelf row is inserted, and an empty string when a
		// matching row already exists.
		String msg = "";
		ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
		// The duplicate check uses bid, category and uid together, with category fixed to the
		// network shelf index, so the same book may still sit in another category for the same
		// user.
		Cursor cursor = contentResolver.query(DataCenter.UserBooks.CONTENT_URI, null, "bid=? AND category=? AND uid=?", new String[] { bid, String.valueOf(AppConfig.getBookShelfNetworkIndex()), uid }, null);
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("bid", bid);
			// Stored as epoch milliseconds; getBookShelf sorts on date_time, so this decides where
			// the book appears on the shelf.
			values.put("date_time", System.currentTimeMillis());
			values.put("category", AppConfig.getBookShelfNetworkIndex());
			context.getContentResolver().insert(DataCenter.UserBooks.CONTENT_URI, values);
			msg = "true";
			cursor.close();
		} else {
			cursor.close();
		}
		return msg;
	}

	/**
	 * 添加下载的书籍，已存在时更新其下载状态
	 * 
	 * @param context
	 * @param bid
	 *            书籍id
	 * @param downloadvip
	 * @param punchbook
	 */
	public static void addDownLoadBook(Context context, String bid, int downloadvip, int punchbook) {
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, "id=?", new String[] { bid }, null);
		// Insert-or-update on id: a missing book gets a full new row, while an existing one has
		// only its download fields changed.
		if (cursor.getCount() == 0) {
			values.put("id", bid);
			values.put("downloaded", 1);
			// Marks the book as read at download time, so a downloaded book shows up in
			// getAllBookByLastRead.
			values.put("readedbook", System.currentTimeMillis());
			values.put("is_update", 0);
			values.put("downloadvip", downloadvip);
			values.put("punchbook", punchbook);
			context.getContentResolver().insert(DataCenter.Book.CONTENT_URI, values);
		} else {
			values.put("downloaded", 1);
			values.put("readedbook", System.currentTimeMillis());
			values.put("is_update", 0);
			values.put("downloadvip", downloadvip);
			values.put("punchbook", punchbook);
			// The update leaves name, author, path and reading progress as they were.
			context.getContentResolver().update(DataCenter.Book.CONTENT_URI, values, "id=?", new String[] { bid });
		}
		cursor.close();
	}

	public static void addSsion(Context context, JsonData.Session session) {
		ContentResolver contentResolver = context.getContentResolver();
		// All session rows are deleted before the insert, so the table holds at most one session
		// and getSsion reads that one.
		contentResolver.delete(DataCenter.Session.CONTENT_URI, null, null);
		ContentValues values = new ContentValues();
		values.put("ssid", session.getSsid());
		values.put("sskey", session.getSskey());
		values.put("time", session.getDateline());
		context.getContentResolver().insert(DataCenter.Session.CONTENT_URI, values);
	}

	public static void addUser(Context context, User user) {
		ContentResolver contentResolver = context.getContentResolver();
		// The integer uid is turned into a string because selection arguments are strings.
		Cursor cursor = contentResolver.query(DataCenter.User.CONTENT_URI, null, "id=?", new String[] { String.valueOf(user.getUid()) }, null);
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("id", user.getUid());
			values.put("username", user.getUsername());
			values.put("client_auth", user.getClient_auth());
			// The password column is written only when a raw password is present, so an update
			// with none keeps the stored value.
			if (user.getRaw_pass() != null) {
				values.put("password", user.getRaw_pass());
			}
			context.getContentResolver().insert(DataCenter.User.CONTENT_URI, values);
		} else {
			ContentValues values = new ContentValues();
			values.put("id", user.getUid());
			values.put("username", user.getUsername());
			values.put("client_auth", user.getClient_auth());
			if (user.getRaw_pass() != null) {
				values.put("password", user.getRaw_pass());
			}
			context.getContentResolver().update(DataCenter.User.CONTENT_URI, values, "id=?", new String[] { String.valueOf(user.getUid()) });
		}
		cursor.close();
	}

	/**
	 * Shared static field that delBook overwrites and returns on every call.
	 */
	private static String msg = "";

	// 删除本地book信息
	public static String delBook(Context context, ArrayList<Book> bookids) {
		// A null or empty list skips all deletes but still falls through to re-adding the built-in
		// books.
		if (bookids != null && bookids.size() != 0) {
			for (int i = 0; i < bookids.size(); i++) {
				// For each book, its Book row, chapters, shelf links and download entries are
				// removed by bid, for every user and category.
				String[] bidArgs = new String[] { String.valueOf(bookids.get(i).getBid()) };
				context.getContentResolver().delete(DataCenter.Book.CONTENT_URI, "id = ?", bidArgs);
				context.getContentResolver().delete(DataCenter.Chapter.CONTENT_URI, "bid = ?", bidArgs);
				context.getContentResolver().delete(DataCenter.UserBooks.CONTENT_URI, "bid = ?", bidArgs);
				context.getContentResolver().delete(DataCenter.DownLoad.CONTENT_URI, "bid = ?", bidArgs);
			}
		}
		// Because addBookInner inserts only missing rows, deleting a built-in book brings it
		// straight back as a fresh row with no reading state.
		addBookInner(context, AppConfig.INNER_BOOK_01_BID, AppConfig.INNER_BOOK_01_NAME, AppConfig.INNER_BOOK_01_AUTHOR);
		addBookInner(context, AppConfig.INNER_BOOK_02_BID, AppConfig.INNER_BOOK_02_NAME, AppConfig.INNER_BOOK_02_AUTHOR);
		addBookInner(context, AppConfig.INNER_BOOK_03_BID, AppConfig.INNER_BOOK_03_NAME, AppConfig.INNER_BOOK_03_AUTHOR);
		msg = "删除成功";
		return msg;
	}

	/**
	 * Deletes the whole user row matched by id, not only its password column.
	 */
	public static void delPassWord(Context context, String uid) {
		context.getContentResolver().delete(DataCenter.User.CONTENT_URI, "id=?", new String[] { uid });
	}

	public static ArrayList<Book> getAllBook(Context context) {
		ArrayList<Book> bookAll = new ArrayList<Book>();
		ContentResolver contentResolver = context.getContentResolver();
		// No sort order is given, so rows come in the provider's default order.
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			if (cursor.moveToFirst()) {
				do {
					Book bookAllInfo = new Book();
					bookAllInfo.setBid(cursor.getString(cursor.getColumnIndex("id")));
					bookAllInfo.setTitle(cursor.getString(cursor.getColumnIndex("name")));
					bookAllInfo.setmCoverPath(cursor.getString(cursor.getColumnIndex("coverpath")));
					bookAllInfo.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					bookAllInfo.setmPath(cursor.getString(cursor.getColumnIndex("path")));
					bookAllInfo.setmLastReadTime(cursor.getString(cursor.getColumnIndex("readedbook")));
					bookAllInfo.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
					bookAllInfo.setmLastRead(cursor.getString(cursor.getColumnIndex("lastread")));
					bookAllInfo.setmReadText(cursor.getString(cursor.getColumnIndex("readtext")));
					// Any value other than 1, including 0 or null read as 0, counts as not
					// downloaded.
					boolean downstat = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1 ? true : false;
					if (downstat) {
						bookAllInfo.setmIsDownloading(true);
					} else {
						bookAllInfo.setmIsDownloading(false);
					}
					boolean isupdate = cursor.getInt(cursor.getColumnIndex("is_update")) == 1 ? true : false;
					if (isupdate) {
						bookAllInfo.setmIsUpdate(true);
					} else {
						bookAllInfo.setmIsUpdate(false);
					}
					// Punch flag is only ever set to true here; otherwise the Book keeps its
					// default.
					boolean ispunch = cursor.getInt(cursor.getColumnIndex("punchbook")) == 1 ? true : false;
					if (ispunch) {
						bookAllInfo.setPunchBook(true);
					}
					// Inserting at index 0 reverses the cursor order: rows A, B, C become the list
					// C, B, A.
					bookAll.add(0, bookAllInfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return bookAll;
	}

	// 按最后阅读时间排序
	public static ArrayList<Book> getAllBookByLastRead(Context context) {
		ArrayList<Book> bookAllTime = new ArrayList<Book>();
		ContentResolver contentResolver = context.getContentResolver();
		// Rows are ordered by readedbook ascending and then prepended, so times 100, 300, 200 are
		// read as 100, 200, 300 and end up as 300, 200, 100, most recent first.
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, null, null, "readedbook");
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			if (cursor.moveToFirst()) {
				do {
					String lastread = cursor.getString(cursor.getColumnIndex("readedbook"));
					// Skips books never read: null, empty or the 0 that addBook and addBookInner
					// write.
					if (lastread == null || lastread.equals("") || lastread.equals("0")) {

					} else {
						Book bookAllInfoTime = new Book();
						bookAllInfoTime.setBid(cursor.getString(cursor.getColumnIndex("id")));
						bookAllInfoTime.setTitle(cursor.getString(cursor.getColumnIndex("name")));
						bookAllInfoTime.setmCoverPath(cursor.getString(cursor.getColumnIndex("coverpath")));
						bookAllInfoTime.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
						bookAllInfoTime.setmPath(cursor.getString(cursor.getColumnIndex("path")));
						bookAllInfoTime.setmLastReadTime(cursor.getString(cursor.getColumnIndex("readedbook")));
						bookAllInfoTime.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
						bookAllInfoTime.setmLastRead(cursor.getString(cursor.getColumnIndex("lastread")));
						bookAllInfoTime.setmReadText(cursor.getString(cursor.getColumnIndex("readtext")));
						boolean ispunch = cursor.getInt(cursor.getColumnIndex("punchbook")) == 1 ? true : false;
						if (ispunch) {
							bookAllInfoTime.setPunchBook(true);
						}
						boolean downstat = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1 ? true : false;
						if (downstat) {
							bookAllInfoTime.setmIsDownloading(true);
						} else {
							bookAllInfoTime.setmIsDownloading(false);
						}
						boolean isupdate = cursor.getInt(cursor.getColumnIndex("is_update")) == 1 ? true : false;
						if (isupdate) {
							bookAllInfoTime.setmIsUpdate(true);
						} else {
							bookAllInfoTime.setmIsUpdate(false);
						}
						bookAllTime.add(0, bookAllInfoTime);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return bookAllTime;
	}

	// 获取已下载的书籍
	public static ArrayList<Book> getAllBookDownLoadStat(Context context) {
		ArrayList<Book> bookAllInfoAll = new ArrayList<Book>();
		ContentResolver contentResolver = context.getContentResolver();
		// Only rows whose downloaded flag is exactly 1 are returned.
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, "downloaded=1", null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			if (cursor.moveToFirst()) {
				do {
					Book bookAllInfo = new Book();
					bookAllInfo.setBid(cursor.getString(cursor.getColumnIndex("id")));
					bookAllInfo.setTitle(cursor.getString(cursor.getColumnIndex("name")));
					boolean downstat = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1 ? true : false;
					bookAllInfo.setmIsDownloading(downstat);
					boolean downloadedVip = cursor.getInt(cursor.getColumnIndex("downloadvip")) == 1 ? true : false;
					bookAllInfo.setDownLoadVip(downloadedVip);
					boolean ispunch = cursor.getInt(cursor.getColumnIndex("punchbook")) == 1 ? true : false;
					if (ispunch) {
						bookAllInfo.setPunchBook(true);
					}
					// Appended rather than prepended, so this list keeps the cursor order; only
					// id, name and the three flags are filled.
					bookAllInfoAll.add(bookAllInfo);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return bookAllInfoAll;
	}

	// 获取所有书籍 bid，以逗号分隔
	public static String getAllBookId(Context context) {
		StringBuffer allbookId = new StringBuffer();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			// An empty table gives an empty string rather than null.
			return "";
		} else {
			if (cursor.moveToFirst()) {
				// Walks exactly getCount rows, calling moveToNext after each append.
				for (int i = 0; i < cursor.getCount(); i++) {
					allbookId.append(cursor.getString(cursor.getColumnIndex("id")));
					allbookId.append(",");
					cursor.moveToNext();
				}
				// Drops the trailing comma: ids 5 and 7 build "5,7," and return "5,7".
				allbookId.deleteCharAt(allbookId.length() - 1);
			}
			cursor.close();
		}

		return allbookId.toString();
	}

	// 获取对应book信息，不存在时返回 null
	public static Book getBook(Context context, String bid) {
		Book book = new Book();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, "id=?", new String[] { bid }, null);
		// Returns null for an unknown id, so callers must check before use.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			if (cursor.moveToFirst()) {
				// The bid comes from the argument, not from the row; only the first matching row
				// is read.
				book.setBid(bid);
				book.setTitle(cursor.getString(cursor.getColumnIndex("name")));
				book.setmCoverPath(cursor.getString(cursor.getColumnIndex("coverpath")));
				book.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				book.setmPath(cursor.getString(cursor.getColumnIndex("path")));
				boolean downstat = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1 ? true : false;
				book.setmIsDownloading(downstat);
				book.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
				book.setmLastRead(cursor.getString(cursor.getColumnIndex("lastread")));
				book.setmReadText(cursor.getString(cursor.getColumnIndex("readtext")));
				book.setmLastReadTime(cursor.getString(cursor.getColumnIndex("readedbook")));
				boolean ispunch = cursor.getInt(cursor.getColumnIndex("punchbook")) == 1 ? true : false;
				if (ispunch) {
					book.setPunchBook(true);
				}
				boolean isupdate = cursor.getInt(cursor.getColumnIndex("is_update")) == 1 ? true : false;
				if (isupdate) {
					book.setmIsUpdate(true);
				} else {
					book.setmIsUpdate(false);
				}
			}
			cursor.close();
		}
		return book;
	}

	// 获取指定分类的用户书架
	public static ArrayList<Book> getBookShelf(Context context, String category, String uid) {
		ArrayList<Book> bookShelf = new ArrayList<Book>();
		if (uid == null) // 未登录时没有用户书架（null 不能作为查询参数）
			return bookShelf;
		ContentResolver contentResolver = context.getContentResolver();
		// Sorted by date_time ascending and prepended below, so the newest shelf entry ends up
		// first.
		Cursor cursor = contentResolver.query(DataCenter.UserBooks.CONTENT_URI, null, "category=? AND uid=?", new String[] { category, uid }, "date_time");
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			if (cursor.moveToFirst()) {
				do {
					Book book = new Book();
					String bid = cursor.getString(cursor.getColumnIndex("bid"));
					ContentResolver conn = context.getContentResolver();
					// One extra Book query per shelf row to fetch title, author, pubtime and
					// update flag.
					Cursor bookCursor = conn.query(DataCenter.Book.CONTENT_URI, null, "id=?", new String[] { bid }, null);
					// When the Book row is missing, an empty Book with no bid set is still added
					// to the shelf list.
					if (bookCursor.getCount() == 0) {

					} else {
						bookCursor.moveToFirst();
						book.setBid(bid);
						book.setTitle(bookCursor.getString(bookCursor.getColumnIndex("name")));
						book.setAuthor(bookCursor.getString(bookCursor.getColumnIndex("author")));
						book.setPubtime(bookCursor.getString(bookCursor.getColumnIndex("pubtime")));
						boolean isupdate = bookCursor.getInt(bookCursor.getColumnIndex("is_update")) == 1 ? true : false;
						if (isupdate) {
							book.setmIsUpdate(true);
						} else {
							book.setmIsUpdate(false);
						}
					}
					bookShelf.add(0, book);
					bookCursor.close();
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return bookShelf;
	}

	// 获取章节表中未读章节的标题（取最后一条）
	public static String getLastRead(Context context, String bid) {
		String title = null;
		ContentResolver contentResolver = context.getContentResolver();
		// Selects chapters of this book with is_readed 0; the loop overwrites title each time, so
		// the result is the last such row in cursor order, or null when none match.
		Cursor cursor = contentResolver.query(DataCenter.Chapter.CONTENT_URI, null, "bid = ? AND is_readed= 0", new String[] { bid }, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			if (cursor.moveToFirst()) {
				do {
					title = cursor.getString(cursor.getColumnIndex("title"));

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return title;
	}

	// 获取最新阅读的章节
	public static String getLatest(Context context, String bid) {
		String latest = null;

		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, "id = ?", new String[] { bid }, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			// From the position before the first row, moveToNext lands on the first row.
			cursor.moveToNext();
			// Returns the readtext column, which saveBook sets from reading progress and
			// saveUserFavorite seeds with the favorite's tid.
			latest = cursor.getString(cursor.getColumnIndex("readtext"));
			cursor.close();
		}
		return latest;
	}

	// 获取ssion
	public static JsonData.Session getSsion(Context context) {
		JsonData.Session session = new JsonData.Session();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Session.CONTENT_URI, null, "id", null, null);
		// With no stored session this returns a new Session with default values, not null, unlike
		// getUserInfo.
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			if (cursor.moveToFirst()) {
				do {
					// ssid and time are parsed from their string form, so a non-numeric stored
					// value throws NumberFormatException; with several rows the last one wins.
					session.setSsid(Integer.valueOf(cursor.getString(cursor.getColumnIndex("ssid"))));
					session.setSskey(cursor.getString(cursor.getColumnIndex("sskey")));
					session.setDateline(Long.valueOf(cursor.getString(cursor.getColumnIndex("time"))));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return session;
	}

	// 获取个人信息，不存在时返回 null
	public static User getUserInfo(Context context, String uid) {
		if (uid == null) // 未登录时没有用户（null 不能作为查询参数）
			return null;
		User user = new User();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.User.CONTENT_URI, null, "id=?", new String[] { uid }, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			// An unknown uid gives null rather than an empty User.
			return null;
		} else {
			if (cursor.moveToFirst()) {
				do {
					// The loop overwrites the same User, so if several rows matched, the last
					// one's values would be returned.
					user.setUid(cursor.getInt(cursor.getColumnIndex("id")));
					user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					user.setCoin(cursor.getInt(cursor.getColumnIndex("user_coin")));
					user.setClient_auth(cursor.getString(cursor.getColumnIndex("client_auth")));
					user.setRaw_pass(cursor.getString(cursor.getColumnIndex("password")));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return user;
	}

	// 保存用户阅读进度
	public static void saveBook(Context context, Book book) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DataCenter.Book.CONTENT_URI, null, "id=?", new String[] { String.valueOf(book.getBid()) }, null);
		// Progress is saved only for books that already have a row; an unknown bid is silently
		// ignored.
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			ContentValues bookInfoValues = new ContentValues();
			bookInfoValues.put("readtext", book.getmReadText());
			bookInfoValues.put("lastread", book.getmLastRead());
			bookInfoValues.put("readedbook", book.getmLastReadTime());
			// Saving reading progress also clears the update flag.
			bookInfoValues.put("is_update", 0);
			contentResolver.update(DataCenter.Book.CONTENT_URI, bookInfoValues, "id=?", new String[] { String.valueOf(book.getBid()) });
			cursor.close();
		}

	}

	// 关联收藏书籍
	public static void saveUserFavorite(Context context, String uid, ArrayList<FavoriteBooks> favorites) {
		ContentValues values = new ContentValues();
		ContentValues bookValues = new ContentValues();
		FavoriteBooks favoriteBooks;
		// Inserts are collected and applied in one batch at the end, while the existence checks
		// run one by one before it.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < favorites.size(); i++) {
			favoriteBooks = favorites.get(i);
			// A favorite counts as present only when bid, its bookcase category and uid all match
			// an existing shelf row.
			Cursor cursor = context.getContentResolver().query(DataCenter.UserBooks.CONTENT_URI, null, "bid=? AND category=? AND uid=?", new String[] { String.valueOf(favoriteBooks.getBid()), String.valueOf(favoriteBooks.getBookcase()), uid }, null);
			if (cursor.getCount() == 0) {
				values.put("uid", uid);
				values.put("bid", favoriteBooks.getBid());
				values.put("date_time", favoriteBooks.getDateline());
				values.put("tid", favoriteBooks.getTid());
				// The favorite's viptext goes into the is_Sync column and its tid into tid.
				values.put("is_Sync", favoriteBooks.getViptext());
				values.put("title_name", favoriteBooks.getTitle());
				values.put("category", favoriteBooks.getBookcase());
				operations.add(ContentProviderOperation.newInsert(DataCenter.UserBooks.CONTENT_URI).withValues(values).build());
			}
			cursor.close();

			Cursor bookCursor = context.getContentResolver().query(DataCenter.Book.CONTENT_URI, null, "id=?", new String[] { String.valueOf(favoriteBooks.getBid()) }, null);
			if (bookCursor.getCount() == 0) {
				bookValues.put("id", favoriteBooks.getBid());
				bookValues.put("pubtime", favoriteBooks.getDateline());
				bookValues.put("name", favoriteBooks.getTitle());
				bookValues.put("downloaded", 0);
				bookValues.put("is_update", 0);
				// The Book row's readtext is seeded with the favorite's tid, which getLatest later
				// returns for this book.
				bookValues.put("readtext", favoriteBooks.getTid());
				bookValues.put("author", favoriteBooks.getAuthor());
				operations.add(ContentProviderOperation.newInsert(DataCenter.Book.CONTENT_URI).withValues(bookValues).build());
			}
			bookCursor.close();
		}

		try {
			// Applied against DataCenter.AUTHORITY; on RemoteException or
			// OperationApplicationException the trace is printed and nothing is reported back to
			// the caller.
			context.getContentResolver().applyBatch(DataCenter.AUTHORITY, operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	// 将is_update重置为0
	public static void setBookUpdate(Context context, String bookid) {
		// Changes only is_update on the matching row; an unknown bookid updates nothing.
		ContentValues bookInfoValues = new ContentValues();
		bookInfoValues.put("is_update", 0);
		context.getContentResolver().update(DataCenter.Book.CONTENT_URI, bookInfoValues, "id=?", new String[] { bookid });
	}

	public static void updateBook(Context context, Book book) {
		ContentValues values = new ContentValues();
		// Only the bid of the passed book is used, to clear both its downloaded and is_update
		// flags.
		values.put("downloaded", 0);
		values.put("is_update", 0);
		context.getContentResolver().update(DataCenter.Book.CONTENT_URI, values, "id=?", new String[] { String.valueOf(book.getBid()) });
	}

	public static void updateBookInfo(Context context, String bid, Book book) {
		ContentValues values = new ContentValues();
		// The row is chosen by the bid argument, not book.getBid(), and nothing is inserted when
		// no row has that id.
		values.put("name", book.getTitle());
		values.put("intro", book.getIntro());
		values.put("author", book.getAuthor());
		values.put("vipbook", book.getVipbook());
		values.put("pubtime", book.getPubtime());
		// Refreshing book info also counts as a read, moving the book to the front of
		// getAllBookByLastRead.
		values.put("readedbook", System.currentTimeMillis());
		// path is always derived from bid through PathUtils.getChapterPath, not taken from the
		// book.
		values.put("path", PathUtils.getChapterPath(bid));
		context.getContentResolver().update(DataCenter.Book.CONTENT_URI, values, "id=?", new String[] { bid });
	}

	public static void updateUser(Context context, String uid, User user) {
		ContentValues values = new ContentValues();
		// Only coin and vip_level are updated; username, auth and password stay as addUser stored
		// them.
		values.put("user_coin", user.getCoin());
		values.put("vip_level", user.getVip_level());
		context.getContentResolver().update(DataCenter.User.CONTENT_URI, values, "id=?", new String[] { uid });
	}

}
