/*
 * Maps Quiz objects to rows of the quiz table through DatabaseHelper. Each public method opens the
 * database, does its work and closes it before returning, so no connection is held between calls.
 * All lookups go through query, which reads columns by position, and all writes go through values,
 * which writes them by name. Batch writes run inside one transaction.
 */
package com.drasano.emojipophk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the quizzes. The lists keep solved quizzes too, since the game indexes them
 * by the solved count.
 */
public class QuizDataHandler {

	private static final String TABLE = "quiz";
	/**
	 * query reads the cursor by index 0 to 8, so this order must match those reads.
	 */
	private static final String[] COLUMNS = { "qid", "word", "answer",
			"level", "display", "imgids", "qnum", "category", "done" };

	private DatabaseHelper dbHelper;

	public QuizDataHandler(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public Quiz findQuizByQid(String qid) {
		List<Quiz> quizes = query("qid = ?", new String[] { qid }, null);
		// qid is the primary key, so at most one row matches. null means there is no such quiz.
		return quizes.size() > 0 ? quizes.get(0) : null;
	}

	/**
	 * All quizzes of the level, by qnum.
	 */
	public List<Quiz> findAllNewQuiz(long level) {
		return query("level = ?", new String[] { Long.toString(level) }, "qnum");
	}

	/**
	 * All quizzes, by level then qnum.
	 */
	public List<Quiz> findOrderedNewQuiz() {
		return query(null, null, "level, qnum");
	}

	public int getGlobalQuizCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
		// giving 0.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * insert returns -1 instead of throwing for a row it cannot add, such as a duplicate qid. That
	 * row is left out and the others still go in.
	 */
	public void createQuizes(List<Quiz> quizes) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (Quiz quiz : quizes) {
			db.insert(TABLE, null, values(quiz));
		}
		// One transaction for the whole batch means a single commit instead of one per row, and
		// all the rows appear together.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void updateQuizes(List<Quiz> quizes) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (Quiz quiz : quizes) {
			// Rows are matched by qid. A quiz whose qid is not in the table changes nothing.
			db.update(TABLE, values(quiz), "qid = ?", new String[] { quiz.getQid() });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void updateQuiz(Quiz quiz) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(TABLE, values(quiz), "qid = ?", new String[] { quiz.getQid() });
		db.close();
	}

	private List<Quiz> query(String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, orderBy);
		List<Quiz> quizes = new ArrayList<Quiz>();
		// Each row becomes a new Quiz. No matching rows gives an empty list, not null.
		while (cursor.moveToNext()) {
			Quiz quiz = new Quiz();
			quiz.setQid(cursor.getString(0));
			quiz.setWord(cursor.getString(1));
			quiz.setAnswer(cursor.getString(2));
			quiz.setLevel(cursor.getLong(3));
			quiz.setDisplay(cursor.getString(4));
			quiz.setImgids(cursor.getString(5));
			quiz.setQnum(cursor.getLong(6));
			quiz.setCategory(cursor.getString(7));
			quiz.setDone(cursor.getLong(8));
			quizes.add(quiz);
		}
		cursor.close();
		db.close();
		return quizes;
	}

	private ContentValues values(Quiz quiz) {
		ContentValues values = new ContentValues();
		values.put("qid", quiz.getQid());
		values.put("word", quiz.getWord());
		values.put("answer", quiz.getAnswer());
		values.put("level", quiz.getLevel());
		values.put("display", quiz.getDisplay());
		values.put("imgids", quiz.getImgids());
		values.put("qnum", quiz.getQnum());
		values.put("category", quiz.getCategory());
		values.put("done", quiz.getDone());
		return values;
	}
}
