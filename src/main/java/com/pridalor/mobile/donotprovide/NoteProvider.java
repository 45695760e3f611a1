/*
 * Stores heart-rate and breathe records in two SQLite tables and exposes them through content URIs
 * built from Note.Notes. A static UriMatcher maps each path, with or without a trailing numeric
 * id, to one of four codes. query, getType, insert, delete and update each switch on that code to
 * pick the table and decide whether to restrict the call to one _ID. The DatabaseHelper created in
 * onCreate opens the database on the first read or write. Writes call notifyChange on the given
 * URI, and query cursors register on their URI, so observers of those cursors learn of changes.
 */
package com.pridalor.mobile.donotprovide;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pridalor.mobile.donotprovide.Note.Notes;

public class NoteProvider extends ContentProvider {

	private static final String TAG = "NoteProvider";

	private static final String DATABASE_NAME = "A12-Ecg.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate both tables, which loses every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * These are the codes sUriMatcher returns: odd codes address a whole table, and even codes
	 * address one row by id.
	 */
	private static final int CODE_RATE = 1;
	private static final int CODE_RATE_ITEM = 2;
	private static final int CODE_BREATHE = 3;
	private static final int CODE_BREATHE_ITEM = 4;

	private static final UriMatcher sUriMatcher;

	/**
	 * Set in onCreate; the database itself opens on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	private DatabaseHelper mOpenHelper;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(Note.AUTHORITY, Notes.PATH_HEART_RATE, CODE_RATE);
		// The "#" wildcard matches only a numeric segment, so heart_rate/12 gives CODE_RATE_ITEM
		// while heart_rate/abc matches nothing.
		sUriMatcher.addURI(Note.AUTHORITY, Notes.PATH_HEART_RATE + "/#",
				CODE_RATE_ITEM);

		sUriMatcher.addURI(Note.AUTHORITY, Notes.PATH_BREATHE, CODE_BREATHE);
		sUriMatcher.addURI(Note.AUTHORITY, Notes.PATH_BREATHE + "/#",
				CODE_BREATHE_ITEM);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public static final String TABLE_RATE = "rate";
		public static final String TABLE_BREATHE = "breathe";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Rate rows hold a title, a content URL and created and modified values as text, with
			// none of the score or count columns.
			db.execSQL("CREATE TABLE " + TABLE_RATE + " ("
					+ Notes._ID + " INTEGER PRIMARY KEY,"
					+ Notes.TITLE + " TEXT,"
					+ Notes.Content_Url + " TEXT,"
					+ Notes.CREATED_DATE + " TEXT,"
					+ Notes.MODIFIED_DATE + " TEXT"+");");  
			
			// Breathe rows keep score, rate and the three counts as text, rank as int and created
			// as long, and have no Content_Url or modified column.
			db.execSQL("create table "+TABLE_BREATHE+" ("
					+ Notes._ID + " INTEGER PRIMARY KEY,"
					+ Notes.TITLE + " TEXT,"
					+ Notes.SCORE + " text,"
					+ Notes.RATE + " text,"
					+ Notes.GOOD_COUNT + " text,"
					+ Notes.NORMAL_COUNT + " text,"
					+ Notes.BAD_COUNT + " text,"
					+ Notes.RANK + " int,"
					+ Notes.CREATED_DATE + " long);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// A table named notes is dropped too if it exists, so the upgraded database starts
			// with the rate and breathe tables fresh and empty.
			db.execSQL("DROP TABLE IF EXISTS notes");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BREATHE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful load; no database work happens here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)

	{
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		String sql;
		// Projection is not used; every query returns all columns. Item URIs filter by _ID and the
		// selection together.
		switch (sUriMatcher.match(uri)) {
		case CODE_RATE:
			sql = "select * from "+DatabaseHelper.TABLE_RATE;  
            break;  
		case CODE_RATE_ITEM:
			// parseId reads the last path segment, so heart_rate/7 selects the row whose _id is 7.
			long id_rate = ContentUris.parseId(uri);  
            sql = "select * from "+DatabaseHelper.TABLE_RATE+" where "+Notes._ID+"="+id_rate;  
            break;  
		case CODE_BREATHE:
			sql = "select * from "+DatabaseHelper.TABLE_BREATHE;  
            break;  
		case CODE_BREATHE_ITEM:
			long id_breathe = ContentUris.parseId(uri);  
            sql = "select * from "+DatabaseHelper.TABLE_BREATHE+" where "+Notes._ID+"="+id_breathe;  
            break;  
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A non-empty selection is wrapped in parentheses and joined with AND after an item's id
		// filter, or used as the only where clause for a table URI; breathe/3 with "rank>?"
		// becomes select * from breathe where _id=3 AND (rank>?).
		if (!TextUtils.isEmpty(selection)) {
			sql += (sql.contains(" where ") ? " AND (" : " where (") + selection + ")";
		}
		// sortOrder is appended as given, and when it is empty SQLite returns rows in its own
		// order.
		if (!TextUtils.isEmpty(sortOrder)) {
			sql += " order by " + sortOrder;
		}

		// selectionArgs bind to the ? placeholders in the selection, while the id is already
		// written into the SQL as a number.
		Cursor c = db.rawQuery(sql, selectionArgs);

		// This registration lets the cursor hear the notifyChange calls that insert, delete and
		// update make on the same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;

	}

	@Override
	public String getType(Uri uri) {
		// Both tables share one MIME type pair, and any unmatched URI leaves s null, so getType
		// returns null instead of throwing.
		String s = null;
		switch (sUriMatcher.match(uri)) {
		case CODE_RATE:
			s = Notes.CONTENT_TYPE;
			break;
		case CODE_RATE_ITEM:
			s = Notes.CONTENT_ITEM_TYPE;
			break;
		case CODE_BREATHE:
			s = Notes.CONTENT_TYPE;
			break;
		case CODE_BREATHE_ITEM:
			s = Notes.CONTENT_ITEM_TYPE;
			break;
		}
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Only the two table URIs are handled; for an item or unknown URI, rowId stays 0 and the
		// method ends in the SQLException below.
		long rowId = 0;
		switch (sUriMatcher.match(uri)) {
		case CODE_RATE:
			// SQLiteDatabase.insert returns -1 on failure, and the rowId > 0 check turns that into
			// the SQLException as well.
			rowId = db.insert(DatabaseHelper.TABLE_RATE, null, initialValues);
			break;
		case CODE_BREATHE:
			rowId = db.insert(DatabaseHelper.TABLE_BREATHE, null, initialValues);
			break;

		}

		if (rowId > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			// The new row's URI is the table URI plus its id; for example, breathe with rowId 4
			// gives breathe/4.
			Uri newUri = ContentUris.withAppendedId(uri, rowId);
			return newUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		// An unmatched URI falls through this switch with count 0 but still reaches notifyChange
		// below.
		switch (sUriMatcher.match(uri)) {
		case CODE_RATE:
			count = db.delete(DatabaseHelper.TABLE_RATE, where, whereArgs);
			break;
		case CODE_RATE_ITEM: {
			long id = ContentUris.parseId(uri);
			// The id filter is joined by AND to any caller where clause, and whereArgs bind only
			// to placeholders in that clause.
			count = db.delete(
					DatabaseHelper.TABLE_RATE,
					Notes._ID
							+ "="
							+ id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		}
		case CODE_BREATHE:
			count = db.delete(DatabaseHelper.TABLE_BREATHE, where, whereArgs);
			break;
		case CODE_BREATHE_ITEM: {
			long id = ContentUris.parseId(uri);
			count = db.delete(
					DatabaseHelper.TABLE_BREATHE,
					Notes._ID
							+ "="
							+ id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		}
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null); 
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case CODE_RATE:

			count = db.update(DatabaseHelper.TABLE_RATE, values, where,
					whereArgs);
			break;
		case CODE_RATE_ITEM: {

			// Segment 1 is the id, because item URIs have exactly two segments: the table path and
			// the number.
			String rateNoteId = uri.getPathSegments().get(1);

			count = db
					.update(DatabaseHelper.TABLE_RATE,
							values,
							Notes._ID
									+ "="
									+ rateNoteId
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;
		}
		case CODE_BREATHE:

			count = db
					.update(DatabaseHelper.TABLE_BREATHE, values, where, whereArgs);
			break;
		case CODE_BREATHE_ITEM: {

			String breathNoteId = uri.getPathSegments().get(1);

			count = db
					.update(DatabaseHelper.TABLE_BREATHE,
							values,
							Notes._ID
									+ "="
									+ breathNoteId
									+ (!TextUtils.isEmpty(where) ? " AND ("
											+ where + ')' : ""), whereArgs);
			break;
		}

		// Unlike delete, update rejects an unknown URI with an exception.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// As in delete, observers of the URI are notified whatever count is.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
