/*
 * Keeps download rows in one SQLite table and answers the resolver's query, insert, update and
 * delete calls on it. A URI with an id segment narrows the caller's selection to that _id by
 * adding a condition and an argument. Every write that changes rows notifies the collection URI,
 * so its observers rescan.
 */
package com.igexin.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

/**
 * Serves Downloads.CONTENT_URI (content://downloads.com.bf.sgs.qh360/download) and its rows
 * (.../download/<_id>) from the SQLite table download, whose columns are those DownloadService
 * reads. Every change notifies Downloads.CONTENT_URI.
 */
public class DownloadProvider extends ContentProvider {

	/**
	 * Created in onCreate; the database file and table are only made when a call first opens the
	 * database through it.
	 */
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		this.helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column names are the keys that other code writes, such as status,
				// current_bytes and numfailed from DownloadThread.
				db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " uri TEXT, no_integrity INTEGER, hint TEXT, _data TEXT, mimetype TEXT,"
						+ " destination INTEGER, visibility INTEGER, control INTEGER,"
						+ " status INTEGER, numfailed INTEGER, method INTEGER, lastmod INTEGER,"
						+ " createmod INTEGER, extras TEXT, cookiedata TEXT, useragent TEXT,"
						+ " referer TEXT, total_bytes INTEGER, current_bytes INTEGER, etag TEXT,"
						+ " data_1 TEXT, data_2 TEXT, data_3 TEXT, data_4 TEXT, data_5 TEXT,"
						+ " data_6 TEXT, data_7 TEXT, data_8 TEXT, data_9 TEXT, data_10 INTEGER,"
						+ " iswebicon INTEGER, scanned INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// 行 Uri 只作用于这一行
	private static String whereForRow(Uri uri, String where) {
		// A URI with one segment means the whole table and keeps the caller's selection. For row 7
		// with where status = ? the result is (status = ?) AND _id = ?; the parentheses keep an OR
		// in the caller's text from bypassing the id test.
		if (uri.getPathSegments().size() < 2) {
			return where;
		}
		return where == null ? "_id = ?" : "(" + where + ") AND _id = ?";
	}

	private static String[] argsForRow(Uri uri, String[] args) {
		if (uri.getPathSegments().size() < 2) {
			return args;
		}
		// The id goes last to match the trailing _id = ?, so args {"192"} for row 7 become {"192",
		// "7"}.
		String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
		all[all.length - 1] = uri.getLastPathSegment();
		return all;
	}

	private void notifyIfChanged(int changed) {
		// A delete or update that matched no row sends no notification.
		if (changed > 0) {
			getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return this.helper.getReadableDatabase().query("download", projection,
				whereForRow(uri, selection), argsForRow(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is ignored, so a row URI also inserts a new row; SQLite returns -1 on failure,
		// otherwise the new AUTOINCREMENT _id.
		long id = this.helper.getWritableDatabase().insert("download", null, values);
		if (id == -1) {
			return null;
		}
		notifyIfChanged(1);
		return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = this.helper.getWritableDatabase().delete("download",
				whereForRow(uri, selection), argsForRow(uri, selectionArgs));
		notifyIfChanged(count);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = this.helper.getWritableDatabase().update("download", values,
				whereForRow(uri, selection), argsForRow(uri, selectionArgs));
		notifyIfChanged(count);
		return count;
	}
}
