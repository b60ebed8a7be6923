/*
 * Two paths share one preferences file. Through the binder, setQuiz stores the JSON of the current
 * quiz. When the service is started with ACTION_REMIND, it reads that JSON, turns its display
 * field into a letter-count hint and posts a notification. After every start command the service
 * stops itself.
 */
package com.drasano.emojipophk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.drasano.emojipophk.GameActivity;
import com.drasano.emojipophk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game binds this service and hands it the quiz now on screen (kept in SharedPreferences, so
 * it outlives the game). Started by the reminder (ACTION_REMIND), it posts a notification with
 * that quiz's hint, which opens the game; with no quiz ("") it posts nothing.
 */
public class NotifyService extends Service {

	public static final String ACTION_REMIND = "com.drasano.emojipophk.notification.REMIND";
	static final String CHANNEL_ID = "reminder";
	static final int NOTIFICATION_ID = 1;

	private final IRemoteService.Stub binder = new IRemoteService.Stub() {
		@Override
		public void setQuiz(String json) {
			// commit is synchronous, so the quiz is stored before the binder call returns.
			prefs().edit().putString("quiz", json).commit();
		}
	};

	private SharedPreferences prefs() {
		return getSharedPreferences("NotifyService", Context.MODE_PRIVATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other action is ignored, but the service is still stopped below.
		if (intent != null && ACTION_REMIND.equals(intent.getAction())) {
			notifyQuiz();
		}
		// stopSelf with startId stops the service only if no newer start has arrived since.
		stopSelf(startId);
		// If the process is killed, the system does not redeliver this command; the next alarm
		// starts the service again.
		return START_NOT_STICKY;
	}

	private void notifyQuiz() {
		String json = prefs().getString("quiz", "");
		if (json.length() == 0) {
			return;
		}
		String hint;
		try {
			// Only the display field is used. Bad JSON or a missing field throws JSONException,
			// and nothing is posted.
			hint = hint(new JSONObject(json).getString("display"));
		} catch (JSONException e) {
			Log.e("NotifyService", "Bad quiz: " + json);
			return;
		}

		Intent open = new Intent(this, GameActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating a channel whose id already
		// exists leaves it in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(hint)
				.setContentIntent(pi)
				.setAutoCancel(true);
		// The fixed id makes each reminder replace the previous one instead of adding another.
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	// The hint tells the letter count of each word of the answer: "{2} {3}" gives "2+3".
	private String hint(String display) {
		Matcher m = Pattern.compile("\\{(\\d+)\\}").matcher(display);
		String counts = "";
		while (m.find()) {
			// "{4}{1}{2}" gives "4+1+2". A display with no slots passes an empty string to the
			// hint text.
			counts = counts.length() == 0 ? m.group(1) : counts + "+" + m.group(1);
		}
		return getString(R.string.puzzle_hint, counts);
	}
}
