/*
 * Exposes one SQLite database of six tables (user, session, chapter, book, user_books, downloads)
 * through Android's content provider interface. A static UriMatcher turns each incoming URI into
 * an integer code, and every query, insert, update, delete and getType call switches on that code
 * to pick its table; the users/# and sessions/# forms add an id filter. URIs that match nothing
 * throw IllegalArgumentException. All methods share one DatabaseHelper, made in onCreate, which
 * opens the file on first use. Writes notify the ContentResolver and query cursors watch their
 * URI, so observers learn of changes.
 */
package cn.xs8.app.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.xs8.app.global.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class DataCenterProvider extends ContentProvider
{
    private static final String TAG = "DataCenterProvider";

    private static final String DATABASE_NAME = "datacenter.db";
    private static final int DATABASE_VERSION = 4;

    /**
     * Identity maps from column name to the same name, one per table; query hands them to
     * SQLiteQueryBuilder, which resolves requested columns through them, and a null projection
     * selects every column listed in the map.
     */
    private static HashMap<String, String> sUsersProjectionMap;
    private static HashMap<String, String> sChaptersProjectionMap;
    private static HashMap<String, String> sBooksProjectionMap;
    private static HashMap<String, String> sUserBooksProjectionMap;
    private static HashMap<String, String> sSessionProjectionMap;
    private static HashMap<String, String> sDownLoadProjectionMap;
    /**
     * Match codes returned by sUriMatcher; the values are not consecutive and only need to be
     * distinct from each other and from UriMatcher.NO_MATCH.
     */
    private static final int USERS = 1;
    private static final int USER_ID = 2;
    private static final int CHAPTER = 3;
    private static final int BOOKS = 5;
    private static final int USER_BOOKS = 8;
    private static final int SESSION = 9;
    private static final int SESSION_ID = 10;
    private static final int DOWNLOAD = 6;

    /**
     * Set once in onCreate and shared by every method; it opens the database only when a readable
     * or writable handle is first requested.
     */
    private DatabaseHelper mOpenHelper;
    /**
     * Rooted at NO_MATCH, so any URI not registered below matches -1 and falls through to the
     * default branch, which throws.
     */
    private static UriMatcher sUriMatcher =
        new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        sUriMatcher.addURI(DataCenter.AUTHORITY, "sessions", SESSION);
        // The # wildcard only matches a segment of digits, so for SESSION_ID and USER_ID the last
        // path segment is always numeric when it is later pasted into an id= clause.
        sUriMatcher.addURI(DataCenter.AUTHORITY, "sessions/#", SESSION_ID);
        sUriMatcher.addURI(DataCenter.AUTHORITY, "users", USERS);
        sUriMatcher.addURI(DataCenter.AUTHORITY, "users/#", USER_ID);
        sUriMatcher.addURI(DataCenter.AUTHORITY, "chapters", CHAPTER);
        sUriMatcher.addURI(DataCenter.AUTHORITY, "books", BOOKS);
        sUriMatcher.addURI(DataCenter.AUTHORITY, "user_books", USER_BOOKS);
        sUriMatcher.addURI(DataCenter.AUTHORITY, "downloads", DOWNLOAD);
        // Filled once at class load, before any instance exists, so the maps are complete by the
        // time query first reads them.
        sUsersProjectionMap = new HashMap<String, String>();
        sUsersProjectionMap.put("id", "id");
        sUsersProjectionMap.put("username", "username");
        sUsersProjectionMap.put("password", "password");
        sUsersProjectionMap.put("user_coin", "user_coin");
        sUsersProjectionMap.put("client_auth", "client_auth");
        sUsersProjectionMap.put("vip_level", "vip_level");

        sChaptersProjectionMap = new HashMap<String, String>();
        sChaptersProjectionMap.put("_id", "_id");
        sChaptersProjectionMap.put("tid", "tid");
        sChaptersProjectionMap.put("bid", "bid");
        sChaptersProjectionMap.put("title", "title");
        sChaptersProjectionMap.put("datetime", "datetime");
        sChaptersProjectionMap.put("is_readed", "is_readed");
        sChaptersProjectionMap.put("is_VIP", "is_VIP");
        sChaptersProjectionMap.put("path", "path");

        sBooksProjectionMap = new HashMap<String, String>();
        sBooksProjectionMap.put("_id", "_id");
        sBooksProjectionMap.put("id", "id");
        sBooksProjectionMap.put("name", "name");
        sBooksProjectionMap.put("is_update", "is_update");
        sBooksProjectionMap.put("downloaded", "downloaded");
        sBooksProjectionMap.put("path", "path");
        sBooksProjectionMap.put("coverpath", "coverpath");
        sBooksProjectionMap.put("author", "author");
        sBooksProjectionMap.put("intro", "intro");
        sBooksProjectionMap.put("vipbook", "vipbook");
        sBooksProjectionMap.put("readedbook", "readedbook");
        sBooksProjectionMap.put("lastread", "lastread");
        sBooksProjectionMap.put("readtext", "readtext");
        sBooksProjectionMap.put("pubtime", "pubtime");
        sBooksProjectionMap.put("downloadvip", "downloadvip");
        sBooksProjectionMap.put("punchbook", "punchbook");

        sUserBooksProjectionMap = new HashMap<String, String>();
        sUserBooksProjectionMap.put("_id", "_id");
        sUserBooksProjectionMap.put("uid", "uid");
        sUserBooksProjectionMap.put("bid", "bid");
        sUserBooksProjectionMap.put("title_name", "title_name");
        sUserBooksProjectionMap.put("date_time", "date_time");
        sUserBooksProjectionMap.put("category", "category");
        sUserBooksProjectionMap.put("is_Sync", "is_Sync");
        sUserBooksProjectionMap.put("tid", "tid");
        sSessionProjectionMap = new HashMap<String, String>();
        sSessionProjectionMap.put("id", "id");
        sSessionProjectionMap.put("ssid", "ssid");
        sSessionProjectionMap.put("sskey", "sskey");
        sSessionProjectionMap.put("time", "time");
        sDownLoadProjectionMap = new HashMap<String, String>();
        sDownLoadProjectionMap.put("bid", "bid");
        sDownLoadProjectionMap.put("tid", "tid");
        sDownLoadProjectionMap.put("title", "title");
        sDownLoadProjectionMap.put("author", "author");
        sDownLoadProjectionMap.put("download_time", "download_time");
        sDownLoadProjectionMap.put("is_downloading", "is_downloading");
        sDownLoadProjectionMap.put("other", "other");
    }
    /**
     * Creates the database file on first open and upgrades it when its stored version is older
     * than DATABASE_VERSION.
     */
    static class DatabaseHelper extends SQLiteOpenHelper
    {
    	private Context mContext;
        public DatabaseHelper(Context context)
        {
            // Passes a null CursorFactory so default cursors are used; changing DATABASE_VERSION
            // is what triggers onUpgrade on existing installs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        	Log.d(TAG, "DatabaseHelper.onCreate >> ");
            // Runs only when no database file exists yet, and always builds the schema at the
            // current version from each table's DataCenter SQL, so a fresh install never goes
            // through onUpgrade.
            db.execSQL(DataCenter.User.getCreateTableSql());
            db.execSQL(DataCenter.Session.getCreateTableSql());
            db.execSQL(DataCenter.Chapter.getCreateTableSql());
            db.execSQL(DataCenter.Book.getCreateTableSql());
            db.execSQL(DataCenter.UserBooks.getCreateTableSql());
            db.execSQL(DataCenter.DownLoad.getCreateTableSql());
        }

        /**
         * Each branch handles one exact (oldVersion, newVersion) pair, and any other pair changes
         * nothing. With DATABASE_VERSION 4 only the x-to-4 branches can run on a current build:
         * for example, a file at version 2 takes the 2-to-4 branch, adding user.password and
         * creating the downloads table, while a file at version 1 also gets the two new book
         * columns. SQLiteOpenHelper then records the new version whether or not a branch ran.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Schema changes are skipped entirely for the build whose TAG is 16711681
            if (oldVersion == 1 && newVersion == 2)
            {
            	// ALTER TABLE ... ADD fails if the column already exists, so each statement must
            	// run at most once per database, which the exact-pair branching ensures for a
            	// single upgrade step.
            	if(AppConfig.TAG != 16711681){
            		db.execSQL(" ALTER TABLE book ADD downloadvip INTEGER ");
            		db.execSQL(" ALTER TABLE book ADD punchbook INTEGER ");
            		db.execSQL(DataCenter.DownLoad.getCreateTableSql());
            	}
            }
            else if (oldVersion == 2 && newVersion == 3){
            	if(AppConfig.TAG != 16711681){
            		db.execSQL(DataCenter.DownLoad.getCreateTableSql());
            	}
            }else if (oldVersion == 1 && newVersion == 3){
            	if(AppConfig.TAG != 16711681){
            		db.execSQL(" ALTER TABLE book ADD downloadvip INTEGER ");
            		db.execSQL(" ALTER TABLE book ADD punchbook INTEGER ");
            		db.execSQL(DataCenter.DownLoad.getCreateTableSql());
            	}
            }else if(oldVersion == 1 && newVersion == 4){
            	if(AppConfig.TAG != 16711681){
            		db.execSQL(" ALTER TABLE book ADD downloadvip INTEGER ");
            		db.execSQL(" ALTER TABLE book ADD punchbook INTEGER ");
            		db.execSQL(" ALTER TABLE user ADD password TEXT ");
            		db.execSQL(DataCenter.DownLoad.getCreateTableSql());
            	}
            }else if(oldVersion == 2 && newVersion == 4){
            	if(AppConfig.TAG != 16711681){
            		db.execSQL(" ALTER TABLE user ADD password TEXT ");
            		db.execSQL(DataCenter.DownLoad.getCreateTableSql());
            	}
            }
            else if(oldVersion == 3 && newVersion == 4){
            	if(AppConfig.TAG != 16711681){
            		db.execSQL(" ALTER TABLE user ADD password TEXT ");
            	}
            }
        }
    }

    /**
     * Runs the whole batch inside one transaction on the shared writable database, so the insert,
     * update and delete calls made by super.applyBatch join it and all land together or not at
     * all.
     */
    @Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException
	{
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The transaction must begin on the same handle the per-operation methods obtain, since
        // mOpenHelper returns one shared database object.
        db.beginTransaction();
        try
        {
            final ContentProviderResult[] results =
                    super.applyBatch(operations);
            // Reached only if every operation succeeded; if one throws, this line is skipped and
            // endTransaction rolls back all earlier operations in the batch.
            db.setTransactionSuccessful();
            return results;
        } finally
        {
            // In finally so the transaction is always closed, whether it commits or rolls back.
            db.endTransaction();
        }
	}

	/**
	 * Deletes rows from the table chosen by the URI and returns how many were removed; for the id
	 * forms the URI's id is ANDed with any caller clause.
	 */
	@Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri))
        {
        case USERS:
            count = db.delete("user", where, whereArgs);
            break;

        case USER_ID:
            // The id comes from the URI path and is inlined as a literal, so whereArgs still only
            // fill placeholders in the caller's where; e.g. users/5 with where "username=?"
            // becomes "id=5 AND username=?".
            String rowId = uri.getLastPathSegment();
            String buildWhere = "id=" + rowId;
            if (where != null)
            {
            	buildWhere = buildWhere + " AND " + where;
            }
            // A null where with a null clause passed to delete would remove all rows, but here the
            // id filter is always present, so at most the rows with that id go.
            count = db.delete("user", buildWhere, whereArgs);
            break;
        case SESSION:
            count = db.delete("session", where, whereArgs);
            break;

        case SESSION_ID:
            String id = uri.getLastPathSegment();
            String bWhere = "id=" + id;
            if (where != null)
            {
            	bWhere = bWhere + " AND " + where;
            }
            count = db.delete("session", bWhere, whereArgs);
            break;
        case CHAPTER:
            count = db.delete("chapter", where, whereArgs);
            break;
        case BOOKS:
            count = db.delete("book", where, whereArgs);
            break;

        case DOWNLOAD:
            count = db.delete("downloads", where, whereArgs);
            break;
        case USER_BOOKS:
            count = db.delete("user_books", where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the URI that was passed in, even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a dir MIME type for collection URIs and an item type for the two id forms, so
     * callers can tell single-row results from row sets.
     */
    @Override
    public String getType(Uri uri)
    {
        switch (sUriMatcher.match(uri))
        {
        case USERS:
            return "vnd.android.cursor.dir/vnd.xs8.user";

        case USER_ID:
            return "vnd.android.cursor.item/vnd.xs8.user";
        case SESSION:
            return "vnd.android.cursor.dir/vnd.xs8.session";

        case SESSION_ID:
            return "vnd.android.cursor.item/vnd.xs8.session";
        case CHAPTER:
            return "vnd.android.cursor.dir/vnd.xs8.chapter";
        case BOOKS:
            return "vnd.android.cursor.dir/vnd.xs8.book";

        case DOWNLOAD:
            return "vnd.android.cursor.dir/vnd.xs8.downloads";
        case USER_BOOKS:
            return "vnd.android.cursor.dir/vnd.xs8.userbooks";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only collection URIs are accepted; users/# and sessions/# have no case here and throw. The
     * chosen base URI is used to build the returned row URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        String tableName;
        Uri returnUri;
        switch (sUriMatcher.match(uri))
        {
        case USERS:
            tableName = "user";
            returnUri = DataCenter.User.CONTENT_ID_URI_BASE;
            break;
        case SESSION:
            tableName = "session";
            returnUri = DataCenter.Session.CONTENT_ID_URI_BASE;
            break;
        case CHAPTER:
            tableName = "chapter";
            returnUri = DataCenter.Chapter.CONTENT_ID_URI_BASE;
            break;
        case BOOKS:
            tableName = "book";
            returnUri = DataCenter.Book.CONTENT_ID_URI_BASE;
            break;

        case DOWNLOAD:
            tableName = "downloads";
            returnUri = DataCenter.DownLoad.CONTENT_ID_URI_BASE;
            break;
        case USER_BOOKS:
            tableName = "user_books";
            returnUri = DataCenter.UserBooks.CONTENT_ID_URI_BASE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId;
        // SQLiteDatabase.insert returns -1 on failure rather than throwing, which is why the
        // result is checked below.
        rowId = db.insert(tableName, null, initialValues);
        // Insert the new row, will return the row number if
        // successful.
        if (rowId > 0)
        {
            // Creates a URI with the table's ID pattern and the new row ID
            // appended to it.
            Uri rowUri = ContentUris.withAppendedId(returnUri, rowId);

            // Notifies observers registered against this provider that the
            // data changed.
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        // Callers must be ready for this unchecked exception when the row could not be written.
        throw new SQLException("Failed to insert row into " + uri);
    }

	/**
	 * Only builds the helper; no disk access happens here, so startup stays cheap and the database
	 * opens on the first real request.
	 */
	@Override
	public boolean onCreate()
	{
		Log.d(TAG, "onCreate");
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Builds a query for the table chosen by the URI, applies the table's projection map and an id
	 * filter for the id forms, and returns a cursor registered for change notification on the
	 * request URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Log.d(TAG, "query >>> uri: " + uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String defaultSortOrder;
		switch (sUriMatcher.match(uri))
		{
		case USERS:

			qb.setTables("user");
			qb.setProjectionMap(sUsersProjectionMap);
			defaultSortOrder = "id DESC";
			break;
		case USER_ID:
			// appendWhere is ANDed with any caller selection by SQLiteQueryBuilder, so sessions/3
			// with selection "ssid=?" reads only row 3 if it also matches.
			qb.appendWhere("id=" + uri.getLastPathSegment());
			qb.setTables("user");
			qb.setProjectionMap(sUsersProjectionMap);
			defaultSortOrder = "id DESC";
			break;
		case SESSION:

			qb.setTables("session");
			qb.setProjectionMap(sSessionProjectionMap);
			defaultSortOrder = "id DESC";
			break;
		case SESSION_ID:
			qb.appendWhere("id=" + uri.getLastPathSegment());

			qb.setTables("session");
			qb.setProjectionMap(sSessionProjectionMap);
			defaultSortOrder = "id DESC";
			break;
		case CHAPTER:
			qb.setTables("chapter");
			qb.setProjectionMap(sChaptersProjectionMap);
			defaultSortOrder = "_id DESC";
			break;
		case BOOKS:
			qb.setTables("book");
			qb.setProjectionMap(sBooksProjectionMap);
			defaultSortOrder = "_id DESC";
			break;

		case DOWNLOAD:
			qb.setTables("downloads");
			qb.setProjectionMap(sDownLoadProjectionMap);
			defaultSortOrder = "_id DESC";
			break;
		case USER_BOOKS:
			qb.setTables("user_books");
			qb.setProjectionMap(sUserBooksProjectionMap);
			defaultSortOrder = "_id DESC";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String orderBy;
		// An empty or null sortOrder falls back to the table default, so a plain query on users
		// returns rows newest id first.
		if (TextUtils.isEmpty(sortOrder)){
			orderBy = defaultSortOrder;
		}
		else{
			orderBy = sortOrder;
		}


		// getReadableDatabase can still return a writable handle; it is the same shared database
		// the write methods use.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// Grouping and having are never used, so callers cannot aggregate through this provider.
		Cursor c = qb.query(db, // The database to query
				projection, // The columns to return from the query
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				orderBy // The sort order
				);

		// Tells the Cursor what URI to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Updates rows in the table chosen by the URI and returns the count; it uses the same id
	 * handling as delete.
	 */
	@Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs)
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri))
        {
            case USERS:
                count = db.update("user", values, where, whereArgs);
                break;

            case USER_ID:
                // As in delete, the numeric id is inlined and the caller's where follows after
                // AND, so whereArgs only fill placeholders in that caller's where.
                String rowId = uri.getLastPathSegment();
                String buildWhere = "id=" + rowId;
                if (where != null)
                {
                	buildWhere = buildWhere + " AND " + where;
                }
                count = db.update("user", values, buildWhere, whereArgs);
                break;
            case SESSION:
                count = db.update("session", values, where, whereArgs);
                break;

            case SESSION_ID:
                String id = uri.getLastPathSegment();
                String bWhere = "id=" + id;
                if (where != null)
                {
                	bWhere = bWhere + " AND " + where;
                }
                count = db.update("session", values, bWhere, whereArgs);
                break;
            case CHAPTER:
                count = db.update("chapter", values, where, whereArgs);
                break;
            case BOOKS:
                count = db.update("book", values, where, whereArgs);
                break;
            case DOWNLOAD:
                count = db.update("downloads", values, where, whereArgs);
                break;
            case USER_BOOKS:
                count = db.update("user_books", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Fires on the request URI after every update, including ones that changed no rows, so
        // cursors registered on that URI requery.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
