/*
 * Defines the contract for six content-provider tables: books, chapters, sessions, users,
 * user-book links and downloads. Each nested class holds a table name, column name constants,
 * content and item MIME types, a default sort order and a content Uri built as SCHEME + AUTHORITY
 * + PATH. Each class's getCreateTableSql builds a CREATE TABLE statement from the same column
 * constants, so a renamed constant changes both the schema and every query that uses it. AUTHORITY
 * is read once when DataCenter is initialized, and every Uri is derived from it at that moment.
 */
package cn.xs8.app.dao;

import android.net.Uri;
import android.provider.BaseColumns;

import cn.xs8.app.global.AppConfig;

public class DataCenter {
	/**
	 * Assigned once during static initialization, so every nested Uri uses whatever AppConfig
	 * returned then; later changes to the configured authority do not reach these constants.
	 */
	public static final String AUTHORITY = AppConfig.getDbAuthority();
	protected static final String SCHEME = "content://";

	// ==============================书籍信息===========================
	public static final class Book implements BaseColumns {
		/**
		 * The private constructor blocks instantiation; the class only carries constants and a
		 * static SQL builder.
		 */
		private Book() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + Book.PATH);
		/**
		 * Parsed from the same string as CONTENT_URI, so the two Uris are equal.
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + Book.PATH);
		/**
		 * The vnd.android.cursor.dir prefix is Android's MIME convention for a set of rows, and
		 * vnd.android.cursor.item, on the next line, is the convention for one row.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xs8.book";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xs8.book";
		/**
		 * _ID is "_id" from BaseColumns and is the INTEGER PRIMARY KEY below, which SQLite treats
		 * as the rowid, so this puts the highest row ids first.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		public static final String TABLE_NAME = "book";
		/**
		 * Appended after AUTHORITY; its leading slash supplies the path separator.
		 */
		protected static final String PATH = "/books";

		/**
		 * Produces one statement with _id as INTEGER PRIMARY KEY followed by 15 data columns, 16
		 * in all, each typed INTEGER or TEXT. There is no IF NOT EXISTS clause, so running it
		 * against a database that already has the book table makes SQLite reject it.
		 */
		public static String getCreateTableSql() {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
					.append(COLUMN_NAME_ID).append(" INTEGER,").append(COLUMN_NAME_NAME).append(" TEXT,")
					.append(COLUMN_NAME_BOOK_PUBTIME).append(" TEXT,").append(COLUMN_NAME_IS_UPDATE)
					.append(" INTEGER,").append(COLUMN_NAME_PATH).append(" TEXT,").append(COLUMN_NAME_COVERPATH)
					.append(" TEXT,").append(COLUMN_NAME_DOWNLOADED).append(" INTEGER,")
					.append(COLUMN_NAME_DOWNLOADED_VIP).append(" INTEGER,").append(COLUMN_NAME_PUNCH_BOOK)
					.append(" INTEGER,").append(COLUMN_NAME_INTRO).append(" TEXT,").append(COLUMN_NAME_VIP_BOOK)
					.append(" INTEGER,").append(COLUMN_NAME_BOOK_LASTREAD).append(" INTEGER,")
					.append(COLUMN_NAME_BOOK_READTEXT).append(" INTEGER,").append(COLUMN_NAME_AUTHOR)
					.append(" TEXT,").append(COLUMN_NAME_BOOK_READED).append(" TEXT").append(");");
			return sqlBuilder.toString();
		}

		/**
		 * "id" is a separate INTEGER column from the "_id" primary key, so two different ids live
		 * in each book row.
		 */
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_BOOK_PUBTIME = "pubtime";
		public static final String COLUMN_NAME_IS_UPDATE = "is_update";
		public static final String COLUMN_NAME_PATH = "path";
		public static final String COLUMN_NAME_COVERPATH = "coverpath";
		public static final String COLUMN_NAME_DOWNLOADED = "downloaded";// 已下载
		public static final String COLUMN_NAME_DOWNLOADED_VIP = "downloadvip";// vip已下载
		public static final String COLUMN_NAME_PUNCH_BOOK = "punchbook";// 是否打卡
		public static final String COLUMN_NAME_INTRO = "intro";
		public static final String COLUMN_NAME_VIP_BOOK = "vipbook";
		public static final String COLUMN_NAME_BOOK_LASTREAD = "lastread";
		public static final String COLUMN_NAME_BOOK_READTEXT = "readtext";// 是否阅读
		public static final String COLUMN_NAME_AUTHOR = "author";
		public static final String COLUMN_NAME_BOOK_READED = "readedbook";
	}

	// ===========================书籍章节信息=============================
	public static final class Chapter implements BaseColumns {
		private Chapter() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + Chapter.PATH);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + Chapter.PATH);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xs8.chapter";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xs8.chapter";
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

		public static final String TABLE_NAME = "chapter";
		protected static final String PATH = "/chapters";

		/**
		 * Builds the chapter table: _id as primary key plus bid, tid, title, datetime, path,
		 * is_readed and is_VIP. Like the others, it fails if the table already exists.
		 */
		public static String getCreateTableSql() {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
					.append(COLUMN_NAME_BOOK_ID).append(" INTEGER,").append(COLUMN_NAME_TID).append(" INTEGER,")
					.append(COLUMN_NAME_TITLE).append(" TEXT,").append(COLUMN_NAME_DATETIME).append(" TEXT,")
					.append(COLUMN_NAME_PATH).append(" TEXT,").append(COLUMN_NAME_IS_READED).append(" INTEGER,")
					.append(COLUMN_NAME_IS_VIP).append(" INTEGER );");
			return sqlBuilder.toString();
		}

		/**
		 * Ties a chapter to a book by value only; no FOREIGN KEY clause is emitted, so SQLite does
		 * not check that the book exists.
		 */
		public static final String COLUMN_NAME_BOOK_ID = "bid";
		public static final String COLUMN_NAME_TID = "tid";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_DATETIME = "datetime";
		public static final String COLUMN_NAME_PATH = "path";
		public static final String COLUMN_NAME_IS_READED = "is_readed";
		/**
		 * SQLite compares column names case-insensitively, so a query naming is_vip still reaches
		 * this column.
		 */
		public static final String COLUMN_NAME_IS_VIP = "is_VIP";

	}

	// ===========================会话信息=============================
	public static final class Session implements BaseColumns {
		private Session() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + Session.PATH);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + Session.PATH);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xs8.session";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xs8.session";
		/**
		 * Sorts on "id" rather than _ID because this table's primary key is "id".
		 */
		public static final String DEFAULT_SORT_ORDER = Session.COLUMN_NAME_ID + " DESC";

		public static final String TABLE_NAME = "session";
		protected static final String PATH = "/sessions";

		public static String getCreateTableSql() {
			StringBuilder sqlBuilder = new StringBuilder();
			// The primary key here is COLUMN_NAME_ID, so the table has no "_id" column even though
			// the class implements BaseColumns, and the inherited _ID constant names no column in
			// it.
			sqlBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(COLUMN_NAME_ID)
					.append(" INTEGER PRIMARY KEY,").append(COLUMN_NAME_SSID).append(" TEXT,")
					.append(COLUMN_NAME_SSKEY).append(" TEXT,").append(COLUMN_NAME_TIME).append(" TEXT);");
			return sqlBuilder.toString();
		}

		/**
		 * As the INTEGER PRIMARY KEY, this column is the rowid alias, so an insert that leaves it
		 * out gets a value from SQLite.
		 */
		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_SSID = "ssid";
		public static final String COLUMN_NAME_SSKEY = "sskey";
		public static final String COLUMN_NAME_TIME = "time";
	}

	// ===========================用户信息=============================
	public static final class User implements BaseColumns {
		private User() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + User.PATH);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + User.PATH);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xs8.user";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xs8.user";
		/**
		 * Like Session, it orders by "id" because that is this table's primary key.
		 */
		public static final String DEFAULT_SORT_ORDER = User.COLUMN_NAME_ID + " DESC";

		public static final String TABLE_NAME = "user";
		protected static final String PATH = "/users";

		public static String getCreateTableSql() {
			StringBuilder sqlBuilder = new StringBuilder();
			// Builds the user table with "id" as the primary key, four TEXT columns and one
			// INTEGER column. vip_level is stored as TEXT, while user_coin is stored as INTEGER.
			sqlBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(COLUMN_NAME_ID)
					.append(" INTEGER PRIMARY KEY,").append(COLUMN_NAME_USER_NAME).append(" TEXT,")
					.append(COLUMN_NAME_USER_PASSWORD).append(" TEXT,").append(COLUMN_NAME_CLIENT_AUTH)
					.append(" TEXT,").append(COLUMN_NAME_VIP_LEVEL).append(" TEXT,").append(COLUMN_NAME_USER_COIN)
					.append(" INTEGER);");
			return sqlBuilder.toString();
		}

		public static final String COLUMN_NAME_ID = "id";
		public static final String COLUMN_NAME_USER_NAME = "username";
		public static final String COLUMN_NAME_USER_PASSWORD = "password";
		public static final String COLUMN_NAME_CLIENT_AUTH = "client_auth";
		public static final String COLUMN_NAME_VIP_LEVEL = "vip_level";
		public static final String COLUMN_NAME_USER_COIN = "user_coin";
	}

	// ===========================用户书籍关系表=============================
	public static final class UserBooks implements BaseColumns {
		private UserBooks() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + UserBooks.PATH);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + UserBooks.PATH);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xs8.userbooks";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xs8.userbooks";
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
		/**
		 * Orders links by date_time, largest value first, instead of by row id.
		 */
		public static final String SORT_ORDER_LASTREAD = UserBooks.COLUMN_NAME_DATETIME + " DESC";

		public static final String TABLE_NAME = "user_books";
		protected static final String PATH = "/user_books";

		public static String getCreateTableSql() {
			StringBuilder sqlBuilder = new StringBuilder();
			// date_time is declared LONG. SQLite finds no INT, TEXT, BLOB or REAL-like word in
			// that type name, so the column gets NUMERIC affinity and integer values stay
			// integers.
			sqlBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
					.append(COLUMN_NAME_USER).append(" INTEGER,").append(COLUMN_NAME_BOOK).append(" INTEGER,")
					.append(COLUMN_NAME_CHAPTERID).append(" INTEGER,").append(COLUMN_NAME_TITLE_NAME)
					.append(" TEXT,").append(COLUMN_NAME_CATE).append(" TEXT,").append(COLUMN_NAME_IS_SYNC)
					.append(" INTEGER,").append(COLUMN_NAME_DATETIME).append(" LONG);");
			return sqlBuilder.toString();
		}

		/**
		 * uid, bid and tid link a user, a book and a chapter by value; none of them is declared as
		 * a key or constraint.
		 */
		public static final String COLUMN_NAME_USER = "uid";
		public static final String COLUMN_NAME_BOOK = "bid";
		public static final String COLUMN_NAME_CHAPTERID = "tid";
		public static final String COLUMN_NAME_TITLE_NAME = "title_name";
		public static final String COLUMN_NAME_CATE = "category";
		public static final String COLUMN_NAME_IS_SYNC = "is_Sync";
		public static final String COLUMN_NAME_DATETIME = "date_time";
	}

	// ===========================下载书籍表=============================
	public static final class DownLoad implements BaseColumns {
		private DownLoad() {
		}

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + DownLoad.PATH);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + DownLoad.PATH);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.xs8.downloads";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.xs8.downloads";
		/**
		 * Newest row ids first; SORT_ORDER_DOWNLOAD_STATE below is the alternative ordering.
		 */
		public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
		/**
		 * Orders rows by is_downloading, descending.
		 */
		public static final String SORT_ORDER_DOWNLOAD_STATE = DownLoad.COLUMN_NAME_DOWNLOAG_STATE + " DESC";

		public static final String TABLE_NAME = "downloads";
		protected static final String PATH = "/downloads";

		public static String getCreateTableSql() {
			StringBuilder sqlBuilder = new StringBuilder();
			// Builds the downloads table with eight columns, _id included, and no uniqueness rule
			// on bid; DataCenterDowload's add method checks for an existing bid itself.
			sqlBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(_ID).append(" INTEGER PRIMARY KEY,")
					.append(COLUMN_NAME_BOOK_ID).append(" INTEGER,").append(COLUMN_NAME_DOWNLOAD_CONFIG)
					.append(" INTEGER,").append(COLUMN_NAME_BOOK_NAME).append(" TEXT,")
					.append(COLUMN_NAME_BOOK_AUTHOR).append(" TEXT,").append(COLUMN_NAME_DOWNLOAD_TIME)
					.append(" TEXT,").append(COLUMN_NAME_DOWNLOAG_STATE).append(" INTEGER,")
					.append(COLUMN_NAME_BOOK_OTHER).append(" TEXT);");
			return sqlBuilder.toString();
		}

		public static final String COLUMN_NAME_BOOK_ID = "bid";
		/**
		 * The download configuration is stored in a column named "tid", so raw SQL must use that
		 * name; code that uses this constant does not depend on it.
		 */
		public static final String COLUMN_NAME_DOWNLOAD_CONFIG = "tid";
		/**
		 * The book's name is stored in a column called "title".
		 */
		public static final String COLUMN_NAME_BOOK_NAME = "title";
		public static final String COLUMN_NAME_BOOK_AUTHOR = "author";
		public static final String COLUMN_NAME_DOWNLOAD_TIME = "download_time";
		/**
		 * The download state is an INTEGER stored under the name is_downloading.
		 */
		public static final String COLUMN_NAME_DOWNLOAG_STATE = "is_downloading";
		public static final String COLUMN_NAME_BOOK_OTHER = "other";
	}
}
