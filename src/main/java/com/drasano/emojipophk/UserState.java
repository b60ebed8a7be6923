/*
 * A singleton that loads the player's User from a private preferences file named after the class,
 * and writes it back. initState must run before getUser or saveState, because prefs and user stay
 * null until then. Each initState builds a new User, so references taken before it no longer reach
 * the stored state.
 */
package com.drasano.emojipophk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Holds the player's record and keeps it in SharedPreferences. A new player starts at level 1
 * with a few of each item, sound on, and a key hash made once at random.
 */
public class UserState {

	private static UserState sharedState;

	private SharedPreferences prefs;
	private User user;

	public static synchronized UserState sharedState() {
		if (sharedState == null) {
			sharedState = new UserState();
		}
		return sharedState;
	}

	public void initState(Context context) {
		prefs = context.getSharedPreferences(UserState.class.getSimpleName(),
				Context.MODE_PRIVATE);
		user = new User();
		user.setSolved(prefs.getLong("solved", 0));
		user.setLv(prefs.getLong("lv", 1));
		user.setSkipCount(prefs.getLong("skipCount", 3));
		user.setStarCount(prefs.getLong("starCount", 3));
		user.setDeleteCount(prefs.getLong("deleteCount", 3));
		user.setPaidUser(prefs.getLong("paidUser", 0));
		user.setSound(prefs.getLong("sound", 1));
		user.setFbAward(prefs.getLong("fbAward", 0));
		// The key hash is committed at once rather than waiting for saveState. It therefore stays
		// the same on later launches even if the game never saves, and the fallback 0 below is not
		// used once this has run.
		if (!prefs.contains("keyHash")) {
			prefs.edit().putLong("keyHash", new Random().nextLong()).commit();
		}
		user.setKeyHash(prefs.getLong("keyHash", 0));
	}

	public User getUser() {
		return user;
	}

	/**
	 * Writes every field in one blocking commit. Changes made to the User without a call here are
	 * lost when the process ends.
	 */
	public void saveState() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("solved", user.getSolved());
		editor.putLong("lv", user.getLv());
		editor.putLong("skipCount", user.getSkipCount());
		editor.putLong("starCount", user.getStarCount());
		editor.putLong("deleteCount", user.getDeleteCount());
		editor.putLong("paidUser", user.getPaidUser());
		editor.putLong("sound", user.getSound());
		editor.putLong("fbAward", user.getFbAward());
		editor.putLong("keyHash", user.getKeyHash());
		editor.commit();
	}
}
