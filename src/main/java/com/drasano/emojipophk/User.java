/*
 * A plain mutable holder of the player's values. Every field is a long with no checks in its
 * setter, so on/off values such as paidUser and sound are kept as numbers. UserState supplies the
 * defaults and stores each field under a preference key of the same name.
 */
package com.drasano.emojipophk;

/**
 * The player's record: progress, item counts and settings. UserState loads and saves it.
 */
public class User {
	/**
	 * Count of solved quizzes. QuizDataHandler's lists keep solved quizzes so that this count can
	 * index them.
	 */
	private long solved;
	private long lv;
	private long skipCount;
	private long starCount;
	private long deleteCount;
	private long paidUser;
	private long sound;
	private long fbAward;
	/**
	 * A random number that UserState draws once per installation and keeps afterwards. Nothing in
	 * this class sets it by itself.
	 */
	private long keyHash;

	public long getSolved() {
		return solved;
	}

	public void setSolved(long solved) {
		this.solved = solved;
	}

	public long getLv() {
		return lv;
	}

	public void setLv(long lv) {
		this.lv = lv;
	}

	public long getSkipCount() {
		return skipCount;
	}

	public void setSkipCount(long skipCount) {
		this.skipCount = skipCount;
	}

	public long getStarCount() {
		return starCount;
	}

	public void setStarCount(long starCount) {
		this.starCount = starCount;
	}

	public long getDeleteCount() {
		return deleteCount;
	}

	public void setDeleteCount(long deleteCount) {
		this.deleteCount = deleteCount;
	}

	public long getPaidUser() {
		return paidUser;
	}

	public void setPaidUser(long paidUser) {
		this.paidUser = paidUser;
	}

	public long getSound() {
		return sound;
	}

	public void setSound(long sound) {
		this.sound = sound;
	}

	public long getFbAward() {
		return fbAward;
	}

	public void setFbAward(long fbAward) {
		this.fbAward = fbAward;
	}

	public long getKeyHash() {
		return keyHash;
	}

	public void setKeyHash(long keyHash) {
		this.keyHash = keyHash;
	}
}
