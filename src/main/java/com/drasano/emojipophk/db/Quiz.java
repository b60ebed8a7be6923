/*
 * A plain row object for the quiz table, with one field per column, filled and read by
 * QuizDataHandler. The setters do no checks.
 */
package com.drasano.emojipophk.db;

/**
 * One quiz: the emoji images (imgids, comma-separated), the display with a {n} slot for each
 * run of n answer letters, and the answer.
 */
public class Quiz {
	private String qid;
	private String word;
	private String answer;
	/**
	 * level, together with qnum, forms the sort key that QuizDataHandler uses for its ordered
	 * lists.
	 */
	private long level;
	private String display;
	private String imgids;
	private long qnum;
	private String category;
	private long done;

	/**
	 * Splits on commas: "a,b,c" gives three ids. An empty imgids gives one empty id, and a null
	 * one throws NullPointerException.
	 */
	public String[] getImgIdArray() {
		return imgids.split(",");
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getImgids() {
		return imgids;
	}

	public void setImgids(String imgids) {
		this.imgids = imgids;
	}

	public long getQnum() {
		return qnum;
	}

	public void setQnum(long qnum) {
		this.qnum = qnum;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getDone() {
		return done;
	}

	public void setDone(long done) {
		this.done = done;
	}
}
