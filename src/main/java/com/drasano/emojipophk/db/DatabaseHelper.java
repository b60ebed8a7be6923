/*
 * A SQLite open helper for emojipop.db at version 1. QuizDataHandler and WordsMapHandler each make
 * their own instance over the same file. onCreate makes both tables the first time the file is
 * opened.
 */
package com.drasano.emojipophk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The game's one database: the quizzes and the words maps.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "emojipop.db";
	private static final int DATABASE_VERSION = 1;

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE quiz (qid TEXT PRIMARY KEY, word TEXT, answer TEXT, "
				+ "level INTEGER, display TEXT, imgids TEXT, qnum INTEGER, category TEXT, done INTEGER)");
		db.execSQL("CREATE TABLE wordsmap (mapping TEXT PRIMARY KEY, words TEXT)");
	}

	/**
	 * Empty: nothing runs on a version change, so raising DATABASE_VERSION without code here
	 * leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
