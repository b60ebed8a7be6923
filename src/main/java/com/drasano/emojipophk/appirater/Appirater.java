/*
 * Keeps its state in the private preferences file "appirater": the first-use time, the launch and
 * event counters, and the rated and declined flags. appLaunched and userDidSignificantEvent each
 * add one to their counter. If the caller allows it, they then test the conditions and show a
 * three-button dialog whose buttons write the outcome back to the same file. The caller's flag
 * controls only the prompt, never the counting.
 */
package com.drasano.emojipophk.appirater;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drasano.emojipophk.R;

/**
 * Asks the user to rate the app once it has been in use for DAYS_UNTIL_PROMPT days and has
 * been launched USES_UNTIL_PROMPT times or seen EVENTS_UNTIL_PROMPT significant events. A user
 * who rated or declined is never asked again; "later" starts the count over.
 */
public class Appirater {

	static final int DAYS_UNTIL_PROMPT = 3;
	static final int USES_UNTIL_PROMPT = 10;
	static final int EVENTS_UNTIL_PROMPT = 3;

	static final String PREFS_NAME = "appirater";
	static final String PREF_FIRST_USE_DATE = "first_use_date";
	static final String PREF_USE_COUNT = "use_count";
	static final String PREF_EVENT_COUNT = "event_count";
	static final String PREF_RATED = "rated";
	static final String PREF_DECLINED = "declined";

	private Context context;
	private SharedPreferences prefs;
	private Dialog dialog;

	public Appirater(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A stored 0 means unset, so the time is stamped only on the first construction. Creating
		// more instances later does not restart the wait.
		if (prefs.getLong(PREF_FIRST_USE_DATE, 0) == 0) {
			prefs.edit().putLong(PREF_FIRST_USE_DATE, System.currentTimeMillis()).commit();
		}
	}

	public void appLaunched(boolean canPromptForRating) {
		increment(PREF_USE_COUNT, canPromptForRating);
	}

	// A return to the foreground may prompt but is not counted as a use: the launch was.
	public void appEnteredForeground(boolean canPromptForRating) {
		if (canPromptForRating && ratingConditionsHaveBeenMet()) {
			showRatingDialog();
		}
	}

	public void userDidSignificantEvent(boolean canPromptForRating) {
		increment(PREF_EVENT_COUNT, canPromptForRating);
	}

	/**
	 * The count is committed before the check so that the new value counts. For example, the tenth
	 * launch on day three shows the dialog right away.
	 */
	private void increment(String key, boolean canPromptForRating) {
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
		if (canPromptForRating && ratingConditionsHaveBeenMet()) {
			showRatingDialog();
		}
	}

	private boolean ratingConditionsHaveBeenMet() {
		if (prefs.getBoolean(PREF_RATED, false) || prefs.getBoolean(PREF_DECLINED, false)) {
			return false;
		}
		// Whole days by integer division, so 2 days and 23 hours gives 2, which is still under
		// DAYS_UNTIL_PROMPT. The day test is needed in every case; enough uses or enough events
		// are alternatives to each other.
		long days = (System.currentTimeMillis() - prefs.getLong(PREF_FIRST_USE_DATE, 0))
				/ (24L * 60 * 60 * 1000);
		return days >= DAYS_UNTIL_PROMPT
				&& (prefs.getInt(PREF_USE_COUNT, 0) >= USES_UNTIL_PROMPT
				|| prefs.getInt(PREF_EVENT_COUNT, 0) >= EVENTS_UNTIL_PROMPT);
	}

	private void showRatingDialog() {
		// Stops a second dialog from stacking when another call meets the conditions while one is
		// still open.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		String appName = context.getString(R.string.app_name);
		dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.APPIRATER_MESSAGE_TITLE, appName));
		dialog.setContentView(R.layout.appirater);
		((TextView) dialog.findViewById(R.id.appirater_message_area)).setText(context.getString(
				R.string.APPIRATER_MESSAGE, appName));

		Button rate = (Button) dialog.findViewById(R.id.appirater_rate_button);
		rate.setText(context.getString(R.string.APPIRATER_RATE_BUTTON, appName));
		rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before startActivity, so it stays set even if opening the
				// store fails.
				prefs.edit().putBoolean(PREF_RATED, true).commit();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ context.getPackageName())));
				dialog.dismiss();
			}
		});

		((Button) dialog.findViewById(R.id.appirater_rate_later_button)).setOnClickListener(
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the clock and both counters in one commit. The full wait of days, and of
				// uses or events, then begins again.
				prefs.edit().putLong(PREF_FIRST_USE_DATE, System.currentTimeMillis())
						.putInt(PREF_USE_COUNT, 0).putInt(PREF_EVENT_COUNT, 0).commit();
				dialog.dismiss();
			}
		});

		((Button) dialog.findViewById(R.id.appirater_cancel_button)).setOnClickListener(
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().putBoolean(PREF_DECLINED, true).commit();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
