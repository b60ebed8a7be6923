package com.drasano.emojipophk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes the words maps, one per mapping (an emoji image id or a category).
 */
public class WordsMapHandler {

	private static final String TABLE = "wordsmap";

	private DatabaseHelper dbHelper;

	public WordsMapHandler(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * A quiz without a category has a null mapping, which matches nothing.
	 */
	public WordsMap findByMapping(String mapping) {
		if (mapping == null) {
			return null;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "mapping", "words" },
				"mapping = ?", new String[] { mapping }, null, null, null);
		WordsMap wMap = null;
		// mapping is the key, so at most one row matches. No match gives null.
		if (cursor.moveToFirst()) {
			wMap = new WordsMap();
			wMap.setMapping(cursor.getString(0));
			wMap.setWords(cursor.getString(1));
		}
		cursor.close();
		db.close();
		return wMap;
	}

	public void batchCreate(List<WordsMap> wMaps) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (WordsMap wMap : wMaps) {
			ContentValues values = new ContentValues();
			values.put("mapping", wMap.getMapping());
			values.put("words", wMap.getWords());
			// A mapping already in the table is rejected by its key and skipped. The others still
			// commit in the one transaction.
			db.insert(TABLE, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
