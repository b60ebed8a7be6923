/*
 * Robolectric tests of the quiz reminder notification. The first test runs GameActivity against a
 * started GameServer, with the game bound to NotifyService. It then replays the repeating alarm
 * the game scheduled and checks the hint notification that results. The second test passes quiz
 * JSON straight into the service's IRemoteService binder. It then starts ACTION_REMIND and checks
 * the hint text, or that nothing is posted for an empty quiz.
 */
package com.drasano.emojipophk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drasano.emojipophk.GameActivity;
import com.drasano.emojipophk.R;
import com.drasano.emojipophk.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

	private Application app = RuntimeEnvironment.getApplication();
	private NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void reminderScheduledByGamePostsHintOfQuizOnScreen() throws Exception {
		GameServer.start();
		NotifyService bound = Robolectric.buildService(NotifyService.class).create().get();
		// Routes the game's bindService for NotifyService to this instance's binder, so the bind
		// gets a real service rather than none.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotifyService.class),
				bound.onBind(new Intent(app, NotifyService.class)));
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		// Pumps the main looper until the menu list exists, which marks the game as loaded. The
		// loop gives up after 20 s.
		while (activity.findViewById(R.id.menuListView) == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm repeats once a day, and its PendingIntent targets a service, not an activity
		// or broadcast.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Intent remind = shadowOf(alarm.operation).getSavedIntent();
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		// Delivers the saved intent to a newly built service with flags 0 and start id 1, as the
		// alarm firing would.
		Robolectric.buildService(NotifyService.class, remind).create().startCommand(0, 1);

		// the first bundled quiz ("{4}") is on screen
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.puzzle_hint, "4"),
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens GameActivity.
		assertEquals(GameActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void hintCountsEachWordAndNoQuizPostsNothing() throws Exception {
		NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
		IRemoteService quiz = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
		// With two braced numbers the hint argument is them joined by a plus, so "{2} {3}" gives
		// "2+3".
		quiz.setQuiz("{\"display\":\"{2} {3}\"}");
		service.onStartCommand(new Intent(NotifyService.ACTION_REMIND), 0, 1);
		assertEquals(app.getString(R.string.puzzle_hint, "2+3"), shadowOf(nm).getAllNotifications()
				.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Clears the first notification so the count below sees only what the second start posts.
		nm.cancelAll();
		// An empty quiz string leaves the reminder with nothing to post.
		quiz.setQuiz("");
		service.onStartCommand(new Intent(NotifyService.ACTION_REMIND), 0, 2);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
