/*
 * Runs an emoji word-guessing game: each quiz shows emoji images and a phrase with blanks, and the
 * player fills the blanks by tapping letter buttons. Startup goes through importData, whose worker
 * thread loads bundled and server quiz data into the database. A main-thread handler then wires up
 * menus, ads, sounds, animations and item buttons, and calls reset to draw the next unsolved quiz.
 * Solving runs win, the winning dialog, then winContinue, which levels up or calls reset again.
 * Progress and item counts live in UserState and are saved after each change; slot and letter
 * buttons are linked through view tags and the userAnswer map.
 */
package com.drasano.emojipophk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.drasano.SWaves;
import com.drasano.Utils;
import com.drasano.emojipophk.ads.SWavesAds;
import com.drasano.emojipophk.appirater.Appirater;
import com.drasano.emojipophk.db.Quiz;
import com.drasano.emojipophk.db.QuizDataHandler;
import com.drasano.emojipophk.db.WordsMap;
import com.drasano.emojipophk.db.WordsMapHandler;
import com.drasano.emojipophk.notification.IRemoteService;
import com.drasano.emojipophk.notification.NotifRegister;
import com.drasano.emojipophk.notification.NotifyService;
import com.drasano.emojipophk.utils.Tools;
import com.drasano.swsidemenu.SideMenu;
import com.drasano.swsidemenu.menuitem.BaseMenuItem;
import com.drasano.swsidemenu.menuitem.MenuItem;
import com.drasano.swsidemenu.menuitem.ToggleMenuItem;
import com.drasano.swsidemenu.menuitem.UrlMenuItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen for the whole game; the splash, winning, finished, level-up, free-item and
 * connect-offer screens are full-screen Dialogs shown over it rather than separate activities.
 */
public class GameActivity extends Activity {

	/**
	 * alignPossibleAnswer switches to the second row at index 7 and to the third at index 14, so
	 * three rows of seven give 21 letter buttons.
	 */
	private static int kAnswersPerLine = 7;
	private static int kMaxAnswersAvailable = 21;
	
	/**
	 * Letter-button states kept under the tag_status tag: NORMAL is in the pool, USED sits in a
	 * slot the player filled, CONFIRMED was placed by the reveal item and cannot be tapped out,
	 * and REMOVED was hidden by the remove item. The handlers compare them with equals on the
	 * boxed Integer.
	 */
	private static int STATUS_NORMAL = 0;
	private static int STATUS_USED = 1;
	private static int STATUS_CONFIRMED = 2;
	private static int STATUS_REMOVED = 3;
	
	/**
	 * Written to the private file dbContentVersion after any content update; importData reimports
	 * the bundled data whenever the stored text differs from this number or the file is missing.
	 */
	private static int DB_CONTENT_VERSION = 5;
	/**
	 * Version recorded after importing the bundled quizset; a stored quiz content version below it
	 * also forces that import.
	 */
	private static int QUIZ_CONTENT_INIT_VERSION = 2;

	/**
	 * Set by mConnection once NotifyService is bound and cleared on disconnect. drawQuestion sends
	 * it the current quiz as JSON, or an empty string when none is left, and nothing is sent while
	 * it is null.
	 */
	private IRemoteService mBoundService;

	/**
	 * Static handle to the latest instance, assigned in onCreate; the ad reward callback calls
	 * refreshItems through it.
	 */
	public static GameActivity _activity;

	private Button skipQuestionButton;
	private Button revealCharacterButton;
	private Button removeCharacterButton;
	private Button fbButton;
	private Button menuButton;
	private Button freeItemButton;

	private TextView solvedTextView;
	private TextView lvTextView;

	private LinearLayout questionArea;

	private LinearLayout availableAnswerLine1;
	private LinearLayout availableAnswerLine2;
	private LinearLayout availableAnswerLine3;

	private LinearLayout answerSpaceLine1;
	private LinearLayout answerSpaceLine2;
	private LinearLayout answerSpaceLine3;

	/**
	 * Quiz on screen, or null once drawQuestion finds no unsolved quiz; reset only builds the
	 * board when it is non-null.
	 */
	private Quiz currentQuiz;
	/**
	 * The quiz display string with each {n} placeholder replaced by n underscores.
	 * prepareAnswerSpace builds it, and both answer-space layouts split it on spaces.
	 */
	private String normalizedQuestion;

	/**
	 * Letters shown as pool buttons, in display order, as given by QuizQA.
	 */
	private List<String> answerMappingList;
	/**
	 * Letters the remove item may hide. deleteItemAction takes entries out of this list as it uses
	 * them, and an empty list stops the item without spending it.
	 */
	private List<String> rubbishAnswerList;

	/**
	 * Expected answer with one character per slot; its length is the slot count, and a completed
	 * guess must equal it exactly.
	 */
	private String normalizedAnswer;

	private QuizQA quizQA;

	/**
	 * Maps slot index to the letter placed there. Its size equals the number of filled slots, and
	 * an answer is checked only when the size reaches the answer length.
	 */
	private HashMap<Integer, String> userAnswer;

	/**
	 * Slot buttons in reading order, so index i is answer character i; each filled slot holds the
	 * letter button it came from under tag_reference.
	 */
	private List<Button> answerSpaceHolder;
	/**
	 * Every letter button in the pool, in the same order as answerMappingList.
	 */
	private List<Button> answerHolder;

	/**
	 * Set by reset. prepareWinningScreen turns the gap to now into timePassed in seconds, which
	 * picks the congratulation image and is sent with feed posts.
	 */
	private Date startTime;

	private float timePassed;

	/**
	 * Facebook user id, filled by swLogFbUser or _fbFeed after a successful /me request; win posts
	 * a feed entry only when it is set.
	 */
	private String fbid;

	private Dialog splashScreen;
	/**
	 * The winning dialog is built once and reused, while finishedScreen is recreated on each call
	 * and checked by onResume.
	 */
	private Dialog winningScreen;
	private Dialog finishedScreen;
	private Dialog freeItemScreen;
	
	/**
	 * The offer dialogs are created on first use and reused; their button listeners are set again
	 * on every show.
	 */
	private Dialog outOfStarScreen;
	private Dialog outOfTrashScreen;
	private Dialog fbConnectScreen;

	/**
	 * Quiz content version read from the quizContentVersion file, or 0 when either version file is
	 * missing. It is sent to the update endpoint as current_version and included in the
	 * help-center link.
	 */
	private int quizContentVersion;

	private Appirater appirater;
	
	private SWavesAds ads;
	
	/**
	 * Created in setupAudio. soundMap maps each clip name to the id returned by SoundPool.load,
	 * and playAudio ignores names not in it.
	 */
	private SoundPool soundPool;
	private HashMap<String, Integer> soundMap;

	/**
	 * Binds the layout views, starts state, data import and SDKs, and binds NotifyService. Most
	 * game setup waits until importData's handler runs, so fields such as ads are still null when
	 * onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		_activity = this;

		skipQuestionButton = (Button) findViewById(R.id.skip_question);
		revealCharacterButton = (Button) findViewById(R.id.reveal_character);
		removeCharacterButton = (Button) findViewById(R.id.remove_character);
		fbButton = (Button) findViewById(R.id.fb_button);
		menuButton = (Button) findViewById(R.id.sound_button);
		freeItemButton = (Button) findViewById(R.id.free_item_button);

		solvedTextView = (TextView) findViewById(R.id.solved_text_view);
		lvTextView = (TextView) findViewById(R.id.lv_text_view);

		questionArea = (LinearLayout) findViewById(R.id.question_area);

		availableAnswerLine1 = (LinearLayout) findViewById(R.id.available_answers1);
		availableAnswerLine2 = (LinearLayout) findViewById(R.id.available_answers2);
		availableAnswerLine3 = (LinearLayout) findViewById(R.id.available_answers3);

		answerSpaceLine1 = (LinearLayout) findViewById(R.id.answer_space_line1);
		answerSpaceLine2 = (LinearLayout) findViewById(R.id.answer_space_line2);
		answerSpaceLine3 = (LinearLayout) findViewById(R.id.answer_space_line3);
		
		// Both shared states are initialized before importData, because the import and reset read
		// the user record.
		DebugState.sharedState().initState(this);
		UserState.sharedState().initState(this);

		importData();

		SWaves.sharedAPI().initializeAPI(this, Config.SWAVES_APPID,
				Config.SWAVES_SECRET);
		
		NotifRegister.sharedAPI().register(this, Config.SWAVES_APPID);
		
		// appLaunched is reported on each creation; onResume later reports foreground entries to
		// the same Appirater instance.
		if (appirater == null) { appirater = new Appirater(this); } 
		appirater.appLaunched(true);
		
		// BIND_AUTO_CREATE starts the service if needed. The binder arrives later through
		// mConnection, so the first drawQuestion may run before mBoundService is set.
		Intent intent = new Intent(this, NotifyService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Also runs right after onCreate, before the import finishes, which is why ads is null-checked
	 * here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back while the finished screen is showing reruns the import, so newly published
		// quizzes can appear. The import shows a new finished screen if there are still none.
		if (finishedScreen != null && finishedScreen.isShowing()) {
			finishedScreen.dismiss();
			importData(); // Importing data if finished
		}
		// Reports the install for the configured Facebook app id each time the activity resumes.
		Settings.publishInstallAsync(this, Config.FB_APPID);
		appirater.appEnteredForeground(true);
		if (ads != null) { ads.onResume(); }
	}

	/**
	 * Unbinds the service bound in onCreate and releases the sound pool; ads only receives onPause
	 * here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mConnection);
		if (ads != null) { ads.onPause(); }
		if (soundPool != null) { soundPool.release(); }
	}

	/**
	 * Lets the Facebook session finish login and permission requests started from this activity,
	 * then handles the item shop result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
		// 100 is the request code the skip, reveal and remove actions use for PurchaseActivity.
		// refreshItems reads the counts again from UserState whatever the resultCode is.
		if (requestCode == 100) {
			Log.d("PurchaseActivity", "GOT IT");
			Log.d("PurchaseActivity", "" + requestCode);
			refreshItems();
		}
	}

	/**
	 * Asks the cross-sell endpoint for an app to promote and shows an OK/Cancel dialog that opens
	 * its URL; runs at most once per six hours.
	 */
	private void xsellPrompt() {
		// Check expiration time
		SharedPreferences prefs = getSharedPreferences(
				GameActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		// Defaults to -1 when never stored, so the first call passes. The new expiry is saved
		// before the request, so a failed request still waits the full period: 6 * 3600 * 1000 =
		// 21,600,000 ms.
		long expirationTime = prefs.getLong("XSELL_PROMPT_EXPIRY", -1);
		if (System.currentTimeMillis() > expirationTime) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("XSELL_PROMPT_EXPIRY",
					(System.currentTimeMillis() + (6 * 3600 * 1000)));
			editor.commit();
		} else {
			return;
		}

		String xsURL = String.format(
				"%s://%s/fb_%s/%s?client=%s",
				Config.PROTOCOL, Config.ENDPOINT, Config.LANG,
				Config.XSELL_EP, Config.CLIENT);
		AsyncHttpClient client = new AsyncHttpClient();
		// The response handler is created here on the main thread, and the callback builds the
		// dialog directly.
		client.get(xsURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					// status arrives as a string and is parsed; anything but 1 shows nothing. A
					// missing message falls back to the enjoy_download text with the app name,
					// which is empty if absent. A missing url throws and is only logged.
					if (Integer.parseInt(jObj.getString("status")) == 1) {
						String name = "";
						if (jObj.has("name")) { name = jObj.getString("name"); }
						
						String message;
						if (jObj.has("message")) {
							message = jObj.getString("message");
						}
						else {
							message = String.format(getString(R.string.enjoy_download), name);
						}
						final String xsellURL = jObj.getString("url");

						AlertDialog.Builder builder = new AlertDialog.Builder(
								GameActivity.this);
						builder.setMessage(message);
						builder.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent i = new Intent(
												"android.intent.action.VIEW",
												Uri.parse(xsellURL));
										startActivity(i);
									}
								});
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts a new question: clears timing and answer state, redraws the counters and picks the
	 * quiz, then lays out icons, slots and letter pool only when a quiz was found. Called from the
	 * import handler, from winContinue and from the level-up timer.
	 */
	private void reset() {
		startTime = new Date();
		timePassed = 0;
		userAnswer = new HashMap<Integer, String>();
		answerHolder = new ArrayList<Button>();
		answerSpaceHolder = new ArrayList<Button>();

		refreshStatus();
		refreshItems();
		drawQuestion();

		if (currentQuiz != null) {
			// Each prepare step fills the field the next align step reads: prepareAnswerSpace sets
			// normalizedQuestion for alignAnswerSpace, and preparePossibleAnswer fills
			// answerMappingList for alignPossibleAnswer.
			alignQuestion();
			prepareAnswerSpace();
			alignAnswerSpace();
			prepareAnswer();
			preparePossibleAnswer();
			alignPossibleAnswer();

			// Captured copy of the quiz shown now; the delayed check compares its qid with the
			// field so the button is not shown over a later question.
			final Quiz currentQuiz = this.currentQuiz;

			// Hidden at every new question and possibly shown again 8 seconds later.
			freeItemButton.setVisibility(View.GONE);
			
			freeItemButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Shown only for users with paidUser 0 and more than 10 solved, while an
					// incentive ad is ready and the same quiz is still on screen. ads is set in
					// setupAds, which the import handler runs before reset.
					if (UserState.sharedState().getUser().getPaidUser() == 0 && GameActivity.this.currentQuiz != null && currentQuiz.getQid().equals(GameActivity.this.currentQuiz.getQid()) && UserState.sharedState().getUser().getSolved() > 10 && ads.hasIncentiveAds()) {
						freeItemButton.setVisibility(View.VISIBLE);
						Animation ani = AnimationUtils.loadAnimation(GameActivity.this, R.anim.anim_slidedown);
						freeItemButton.startAnimation(ani);
					}
				}
			}, 8000);
		}
	}

	/**
	 * Shows the solved count and the level that currentLevel derives from it, not the stored lv
	 * field.
	 */
	public void refreshStatus() {
		solvedTextView.setText(Long.toString(UserState.sharedState().getUser()
				.getSolved()));
		lvTextView.setText(getString(R.string.level) + " " + Long.toString(currentLevel()));
	}

	/**
	 * Button labels show the saved counts: skip, star for reveal, and delete for remove.
	 */
	public void refreshItems() {
		skipQuestionButton.setText(Long.toString(UserState.sharedState()
				.getUser().getSkipCount()));
		revealCharacterButton.setText(Long.toString(UserState.sharedState()
				.getUser().getStarCount()));
		removeCharacterButton.setText(Long.toString(UserState.sharedState()
				.getUser().getDeleteCount()));
	}

	/**
	 * Builds the help-center URL with app, device, content version and progress as query
	 * parameters. qid is added only while a quiz is shown, and gameVersion is left out if the
	 * package lookup throws.
	 */
	@SuppressWarnings("deprecation")
	private String getHelpCenterLink() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("appid", Config.SWAVES_APPID);
		parameters.put("appName", getString(R.string.app_name));
		parameters.put("os", Config.CLIENT);
		parameters.put("osVersion", Build.VERSION.RELEASE);
		parameters.put("dbVersion", Integer.toString(quizContentVersion));
		parameters.put("uid", SWaves.sharedAPI().getUniqueID());
		parameters.put("deviceModel", Build.MODEL);
		parameters.put("solved", Long.toString(UserState.sharedState().getUser()
				.getSolved()));
		if (currentQuiz != null) {
			parameters.put("qid", currentQuiz.getQid());
		}

		try {
			parameters.put(
					"gameVersion",
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception ex) {
		}

		return Config.LINK_HELP_CENTER + "?" + Utils.buildQuery(parameters);
	}

	/**
	 * Builds the side menu opened by menuButton: help center, two social links, a sound toggle and
	 * cross-sell apps loaded from the server. It runs from the import handler, so every import
	 * builds a new menu on the same trigger.
	 */
	private void setupSideMenu() {
		SideMenu menu = new SideMenu(this);

		menu.setTrigger(menuButton);

		MenuItem helpCenterItem = new BaseMenuItem(this, getString(R.string.help_center), R.drawable.menu_icon_help);
		helpCenterItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The link is rebuilt on each tap so it carries the current qid and solved count.
				String url = getHelpCenterLink();
				Uri uri = Uri.parse(url);
				Intent i = new Intent("android.intent.action.VIEW", uri);
				startActivity(i);
				Log.i("UrlMenuItem", "Clicked " + url);
			}
		});
		menu.addItem(helpCenterItem);
		menu.addItem(new UrlMenuItem(this, getString(R.string.facebook), R.drawable.menu_icon_fb,
				Config.LINK_FACEBOOK));
		menu.addItem(new UrlMenuItem(this, getString(R.string.twitter), R.drawable.menu_icon_twitter,
				Config.LINK_TWITTER));
		
		// Sound is stored as 1 or 0. playAudio plays only when it equals 1, and the toggle saves
		// the change at once.
		boolean soundOn = UserState.sharedState().getUser().getSound() > 0;
		MenuItem soundItem = new ToggleMenuItem(this, getString(R.string.sound), R.drawable.menu_icon_sound, 
				soundOn, new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							UserState.sharedState().getUser().setSound(1);
						}
						else {
							UserState.sharedState().getUser().setSound(0);
						}
						UserState.sharedState().saveState();
					}
		});
		menu.addItem(soundItem);

		String url = String.format("%s://%s/fb_%s/%s?client=%s&appid=%s",
				Config.PROTOCOL, Config.ENDPOINT, Config.LANG,
				Config.XSELL_SIDE_MENU_EP, Config.CLIENT, Config.SWAVES_APPID);
		menu.loadXsellApps(url);

		menu.refresh();
	}
	
	/**
	 * Creates the ad wrapper and wires its events: a rewarded view grants one remove item, and
	 * closing the ad closes the free-item dialog. The free-item button opens that dialog only
	 * while an incentive ad is available.
	 */
	private void setupAds() {
		ads = new SWavesAds();
		ads.init(this);
		ads.setDebug(DebugState.sharedState().isDebug());
		ads.setListener(new SWavesAds.EventListener() {
			
			@Override
			public void onReward() {
				Log.i("GameActivity", "Ad Reward");
				freeItemButton.setVisibility(View.GONE);
				// The reward is one remove, saved straight away and shown through the static
				// _activity handle.
				long newRemoveCount = UserState.sharedState().getUser().getDeleteCount() + 1;
				UserState.sharedState().getUser().setDeleteCount(newRemoveCount);
				UserState.sharedState().saveState();
				_activity.refreshItems();
				
				Toast.makeText(GameActivity.this, R.string.get_free_remove_msg, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onOpen() {
				Log.i("GameActivity", "Ad Open");
			}
			
			@Override
			public void onClose() {
				Log.i("GameActivity", "Ad Close");
				if (freeItemScreen != null) {
					freeItemScreen.dismiss();
				}
			}
		});
		
		freeItemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ads.hasIncentiveAds()) {
					prepareAndShowFreeItemScreen();
				}
			}
		});
	}
	
	protected void hideFreeItemButton() {
		freeItemButton.setVisibility(View.GONE);
	}

	/**
	 * Shows the splash, then on a worker thread brings the quiz database up to date and asks the
	 * server for newer content. Finally it posts to a main-thread handler that sets up the game
	 * and dismisses the splash. Called from onCreate and from onResume when the finished screen
	 * was showing.
	 */
	private void importData() {
		splash();

		// Created on the calling main thread, so handleMessage runs where views may be touched.
		// Order matters: ads must exist before reset schedules its free-item check, and the item
		// listeners and sounds are in place before the first question appears.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				initWinningScreen();
				setupSideMenu();
				setupAds();

				setupAudio();
				setupAnimation();
				setupSpecialItems();

				reset();

				// The splash is dismissed only after reset, so the board is built behind it; the
				// cross-sell prompt comes last, over the game.
				splashScreen.dismiss();

				xsellPrompt();
			}
		};
		new Thread(new Runnable() {
			public void run() {
				// Initialize Quiz DB if necessary
				Boolean shouldImport = true;
				// Both version files are read here; if either is missing, the IOException forces a
				// bundled import with version 0.
				try {
					FileInputStream fis = openFileInput("dbContentVersion");
					InputStreamReader inputStreamReader = new InputStreamReader(
							fis);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						sb.append(line);
					}
					// Text comparison: a stored "5" matches DB_CONTENT_VERSION 5 and skips the
					// bundled import, unless the quiz version is below QUIZ_CONTENT_INIT_VERSION.
					if (sb.toString().equals(Integer.toString(DB_CONTENT_VERSION))) {
						shouldImport = false;
					}
					fis.close();

					// Load quizContentVersion
					fis = openFileInput("quizContentVersion");
					InputStreamReader quizInputStreamReader = new InputStreamReader(
							fis);
					BufferedReader quizBufferedReader = new BufferedReader(
							quizInputStreamReader);
					StringBuilder quizBuilder = new StringBuilder();
					String quizLine;
					while ((quizLine = quizBufferedReader.readLine()) != null) {
						quizBuilder.append(quizLine);
					}
					quizContentVersion = Integer.parseInt(quizBuilder
							.toString());
					fis.close();
				} catch (IOException e) {
					shouldImport = true;
					quizContentVersion = 0;
				}

				// Content missing or outdated, import the bundled data.
				if (shouldImport
						|| quizContentVersion < QUIZ_CONTENT_INIT_VERSION) {

					// Import Quiz data
					InputStream in = getResources().openRawResource(
							R.raw.quizset);
					// The bundled quiz set is read whole into memory. A parse failure is only
					// logged, and the word map and server query still run.
					try {
						JSONArray jArray = new JSONArray(
								Tools.convertStreamToString(in));
						// On success this records QUIZ_CONTENT_INIT_VERSION as the quiz version,
						// so the server query below asks for updates from that version.
						updateQuizContent(QUIZ_CONTENT_INIT_VERSION, jArray);
					} catch (JSONException e) {
						Log.e(this.getClass().getSimpleName(),
								"JSON parser failed");
						e.printStackTrace();
					} catch (IOException e) {
						Log.e(this.getClass().getSimpleName(),
								"Failed to convert input stream into string");
					}

					// Import WordsMap data
					InputStream inMap = getResources().openRawResource(
							R.raw.wordsmap);
					try {
						JSONArray jArray = new JSONArray(
								Tools.convertStreamToString(inMap));
						// Adds only mappings not already stored. It writes no version file, so it
						// reruns only together with the quiz import.
						updateWordsMap(QUIZ_CONTENT_INIT_VERSION, jArray);
					} catch (JSONException e) {
						Log.e(this.getClass().getSimpleName(),
								"JSON parser failed");
						e.printStackTrace();
					} catch (IOException e) {
						Log.e(this.getClass().getSimpleName(),
								"Failed to convert input stream into string");
					}
				}

				// Query for DB update
				if (Tools.connectedToNetwork()) {
					try {
						// current_version is the version known so far, including any bundled
						// import above.
						String url = String.format(
								"%s://%s/fb_%s/%s?current_version=%s&appid=%s",
								Config.PROTOCOL, Config.ENDPOINT, Config.LANG,
								Config.QUIZ_UPDATE_EP, quizContentVersion, Config.SWAVES_APPID);
						
						// In debug mode, a positive override version from DebugState replaces the
						// real one, the test endpoint is used, and the URL is logged.
						if (DebugState.sharedState().isDebug()) {
							long testVersion = (DebugState.sharedState().getVersion() > 0 ? DebugState.sharedState().getVersion() :quizContentVersion); 
							url = String.format("%s://%s/fb_%s/%s?current_version=%s&appid=%s",
									Config.PROTOCOL, Config.ENDPOINT, Config.LANG,
									Config.QUIZ_UPDATE_TEST_EP, testVersion, Config.SWAVES_APPID);	
							Log.i("GameActivity", url);
						}
						
						HttpClient httpclient = new DefaultHttpClient();
						HttpGet request = new HttpGet(url);
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// Blocking request, run on the worker thread. Any failure, including a
						// status of 300 or more, which BasicResponseHandler throws on, is only
						// logged.
						String result = httpclient.execute(request,
								responseHandler);
						JSONObject response = new JSONObject(result);

						// Status 1 carries a new version and a questions array in the same shape
						// as the bundled quiz set, merged by updateQuizContent.
						if (response.getInt("status") == 1) {
							int version = response.getInt("version");
							JSONArray content = response
									.getJSONArray("questions");
							updateQuizContent(version, content);
						}
						
					} catch (Exception e) { 
						Log.e("GameActivity", String.valueOf(e.getMessage()));
					}
				}
				
				// Sent after both the import and the server query, including after the logged
				// failures above, so the game is still set up offline.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Upserts quizzes by qid: unknown qids become new rows with done 0, and known ones get every
	 * field overwritten but keep their done flag. Rows are written only after the whole array
	 * parses, so a JSONException partway writes nothing; afterwards both version files and the
	 * field are updated.
	 */
	private void updateQuizContent(int version, JSONArray content)
			throws JSONException, IOException {
		QuizDataHandler quizHandler = new QuizDataHandler(this);
		ArrayList<Quiz> newQuizes = new ArrayList<Quiz>();
		ArrayList<Quiz> oldQuizes = new ArrayList<Quiz>();

		for (int i = 0; i < content.length(); i++) {
			JSONObject jObj = content.getJSONObject(i);
			Quiz quiz = quizHandler.findQuizByQid(jObj.getString("qid"));
			if (quiz == null) {
				quiz = new Quiz();
				quiz.setQid(jObj.getString("qid"));
				quiz.setWord(jObj.getString("word"));
				quiz.setAnswer(jObj.getString("answer"));
				quiz.setLevel(jObj.getLong("level"));
				quiz.setDisplay(jObj.getString("display"));
				// The imgids array is joined with commas and quotes are stripped, e.g. ["3","14"]
				// becomes 3,14, the form alignQuestion splits.
				quiz.setImgids(jObj.getJSONArray("imgids").join(",")
						.replaceAll("\"", ""));
				quiz.setQnum(jObj.getLong("qnum"));
				// category is optional; when the key is missing, setCategory is not called.
				try {
					quiz.setCategory(jObj.getString("category"));
				} catch (JSONException e) { }
				quiz.setDone(0);

				newQuizes.add(quiz);
			} else {
				quiz.setQid(jObj.getString("qid"));
				quiz.setWord(jObj.getString("word"));
				quiz.setAnswer(jObj.getString("answer"));
				quiz.setLevel(jObj.getLong("level"));
				quiz.setDisplay(jObj.getString("display"));
				quiz.setImgids(jObj.getJSONArray("imgids").join(",")
						.replaceAll("\"", ""));
				quiz.setQnum(jObj.getLong("qnum"));
				try {
					quiz.setCategory(jObj.getString("category"));
				} catch (JSONException e) { }

				oldQuizes.add(quiz);
			}
		}

		if (newQuizes.size() > 0) {
			quizHandler.createQuizes(newQuizes);
		}
		if (oldQuizes.size() > 0) {
			quizHandler.updateQuizes(oldQuizes);
		}

		// dbContentVersion always gets DB_CONTENT_VERSION, while quizContentVersion gets the
		// version passed in, the bundled or the server one.
		FileOutputStream fos = openFileOutput("dbContentVersion",
				Context.MODE_PRIVATE);
		fos.write(Integer.toString(DB_CONTENT_VERSION).getBytes());
		fos.close();
		fos = openFileOutput("quizContentVersion", Context.MODE_PRIVATE);
		fos.write(Integer.toString(version).getBytes());
		fos.close();

		quizContentVersion = version;

	}

	/**
	 * Inserts word-map rows whose mapping is not yet stored; each row keeps its words joined by
	 * newlines with quotes stripped.
	 */
	private void updateWordsMap(int version, JSONArray content)
			throws JSONException, IOException {
		WordsMapHandler wMapHandler = new WordsMapHandler(this);
		ArrayList<WordsMap> wMaps = new ArrayList<WordsMap>();
		for (int i = 0; i < content.length(); i++) {
			JSONObject jObj = content.getJSONObject(i);
			if (wMapHandler.findByMapping(jObj.getString("mapping")) == null) {
				WordsMap wMap = new WordsMap();
				wMap.setWords(jObj.getJSONArray("words").join("\n")
						.replaceAll("\"", ""));
				wMap.setMapping(jObj.getString("mapping"));

				wMaps.add(wMap);
			}
		}
		wMapHandler.batchCreate(wMaps);
	}

	/**
	 * Picks the quiz for the current solved count. Up to level 5 it takes the ordered list at
	 * index solved. From level 6 it shuffles the level's quizzes with a generator seeded by the
	 * user's key hash, so that user gets the same order on each call, and indexes by solved minus
	 * the solved count at which the level began.
	 */
	private void drawQuestion() {
		// Find Question
		QuizDataHandler quizHandler = new QuizDataHandler(this);
		List<Quiz> quizes;
		if (currentLevel() > 5) {
			quizes = quizHandler.findAllNewQuiz(currentLevel());
		} else {
			quizes = quizHandler.findOrderedNewQuiz();
		}
		// Global check first: once solved reaches the total quiz count, the finished screen shows
		// even if the list has entries.
		if (quizHandler.getGlobalQuizCount() <= UserState.sharedState().getUser().getSolved()) {
			Log.e(getClass().getSimpleName(), "NO QUIZZZZZZ");
			prepareAndShowFinishedScreen();
			currentQuiz = null;
			try { mBoundService.setQuiz(""); } catch (Exception ex) { }
		} else {
			int idx;
			if (currentLevel() > 5) {
				Random random = new Random(UserState.sharedState()
						.getUser().getKeyHash());
				int count = quizes.size();
				// Fisher-Yates shuffle: position i swaps with a random index from i to count-1.
				for (int i = 0; i < count; ++i) {
					int nElements = count - i;
					int n = random.nextInt(nElements) + i;
					java.util.Collections.swap(quizes, i, n);
				}
				// base is the solved count at which the current level began. Solved 120 gives base
				// 110 and index 10; solved 187 gives mul 0, base 150 and index 37; solved 200
				// gives mul 1, base 190 and index 10.
				int base = 75;
				if (UserState.sharedState().getUser().getSolved() >= 150) {
					int mul = (int) ((UserState.sharedState().getUser()
							.getSolved() - 150) / 40);
					base = mul * 40 + 150;
				} else if (UserState.sharedState().getUser().getSolved() >= 110) {
					base = 110;
				}
				idx = (int) (UserState.sharedState().getUser().getSolved() - base);
			} else {
				idx = (int) UserState.sharedState().getUser().getSolved();
			}
			// An index past the list end means this level has no quiz for that position, which is
			// handled like having none left.
			try {
				currentQuiz = quizes.get(idx);
				quizQA = new QuizQA(Config.LANG, currentQuiz, this);
			} catch (java.lang.IndexOutOfBoundsException ex) {
				Log.e(this.getClass().getSimpleName(), "NO QUIZZZZZZ");
				prepareAndShowFinishedScreen();
				currentQuiz = null;
				try { mBoundService.setQuiz(""); } catch (Exception err) { }
			}
		}
		
		// The quiz fields are sent to the bound service as one JSON string.
		if (mBoundService != null && currentQuiz != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("qid", currentQuiz.getQid());
				json.put("word", currentQuiz.getWord());
				json.put("answer", currentQuiz.getAnswer());
				json.put("level", currentQuiz.getLevel());
				json.put("display", currentQuiz.getDisplay());
				json.put("qnum", currentQuiz.getQnum());
				mBoundService.setQuiz(json.toString());
			} catch (Exception e) { }
		}
	}

	/**
	 * Fills the question row with one image per id in imgids, looked up as drawable
	 * emoji_set_<id>. Each image is capped at 100 px or its share of the row width, e.g. a 600 px
	 * row with 3 ids gives 180, capped to 100.
	 */
	private void alignQuestion() {
		if (currentQuiz != null) {
			questionArea.removeAllViews();
			String[] imgIds = currentQuiz.getImgids().split(",");

			// Question Area
			ImageView emojiHolder;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);

			// Width per icon, minus its horizontal margins
			int itemWidth = (questionArea.getWidth() / imgIds.length) - 20;

			for (int i = 0; i < imgIds.length; i++) {
				emojiHolder = new ImageView(this);
				emojiHolder.setMaxWidth(Math.min(100, itemWidth));
				emojiHolder.setMaxHeight(Math.min(100, itemWidth));
				emojiHolder.setAdjustViewBounds(true);
				emojiHolder.setLayoutParams(lp);
				emojiHolder.setImageResource(getResources().getIdentifier(
						"emoji_set_" + imgIds[i], "drawable", getPackageName()));
				questionArea.addView(emojiHolder);
			}
		}
	}

	/**
	 * Expands each {n} in the display string into n underscores, e.g. "{3} {4}" becomes "___
	 * ____". The matcher walks the original string, and replace swaps every copy of the same
	 * placeholder, so a repeated {3} is fully handled on its first match.
	 */
	private void prepareAnswerSpace() {
		Pattern p = Pattern.compile("\\{(\\d+)\\}");
		Matcher m = p.matcher(currentQuiz.getDisplay());
		String normalizedQuestion = currentQuiz.getDisplay();
		while (m.find()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Integer.parseInt(m.group(1)); i++) {
				sb.append(underScore);
			}
			normalizedQuestion = normalizedQuestion.replace(m.group(0),
					sb.toString());
		}
		this.normalizedQuestion = normalizedQuestion;
	}

	/**
	 * Blank marker; the layout code tests first characters against '_' directly, so the two must
	 * stay equal.
	 */
	private final String underScore = "_";

	/**
	 * Lays out the blanks as slot buttons across up to three rows. It measures each word or blank
	 * run, greedily packs them into lines no wider than the screen, then builds the views line by
	 * line; slot buttons go into answerSpaceHolder in reading order, so their index is the answer
	 * position.
	 */
	private void alignAnswerSpace() {
		Button spaceButton;
		BitmapDrawable tmpDrawable = (BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.letterbox_bg);

		// Slot width is the width of the letterbox background bitmap.
		int kAnswerSpaceSize = tmpDrawable.getBitmap().getWidth();

		ArrayList<Integer> fragmentSize = new ArrayList<Integer>();
		String[] splits = normalizedQuestion.split(" ");
		TextView tv;
		int length;
		for (String split : splits) {
			if (split.length() == 0) {
				continue;
			}
			if (split.charAt(0) == '_') {
				// A run of n blanks counts n slots plus half a slot between each: n 4 with a 40 px
				// slot gives 160 + 60 = 220 px.
				length = (split.length() * kAnswerSpaceSize)
						+ ((split.length() - 1) * kAnswerSpaceSize / 2);
				fragmentSize.add(length);
			} else {
				tv = new TextView(this);
				tv.setText(split);
				// measure(0, 0) gives the unconstrained width of a plain word.
				tv.measure(0, 0);
				fragmentSize.add(tv.getMeasuredWidth());
			}
		}
		final int kAnswerSpacePadding = kAnswerSpaceSize / 2;
		int noOfLine = 1;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int refWidth = dm.widthPixels;
		int currentWidth = 0;
		int splitCount = 0;
		String updatedString;
		ArrayList<Integer> lineWidths = new ArrayList<Integer>();
		int itemWidth;

		ArrayList<String> stringLines = new ArrayList<String>();
		for (String split : splits) {
			itemWidth = fragmentSize.get(splitCount);
			if (currentWidth + itemWidth + kAnswerSpacePadding > refWidth) {
				noOfLine++;
				currentWidth = itemWidth;
				stringLines.add(split);
				lineWidths.add(currentWidth);
			} else {
				if (stringLines.size() == noOfLine) {
					currentWidth += itemWidth + kAnswerSpacePadding;
					updatedString = String.format("%s %s",
							stringLines.get(noOfLine - 1), split);
					stringLines.set(noOfLine - 1, updatedString);
					lineWidths.set(noOfLine - 1, currentWidth);
				} else {
					currentWidth += itemWidth;
					stringLines.add(split);
					lineWidths.add(currentWidth);
				}
			}
			splitCount++;
		}

		answerSpaceLine1.removeAllViews();
		answerSpaceLine2.removeAllViews();
		answerSpaceLine3.removeAllViews();

		LinearLayout currentSpaceLine = answerSpaceLine1;
		int currentLine = 1;
		for (String line : stringLines) {
			splits = line.split(" ");
			for (String split : splits) {
				if (split.length() == 0) {
					continue;
				}
				if (split.charAt(0) == '_') {
					for (int i = 0; i < split.length(); i++) {
						spaceButton = new Button(this);
						spaceButton.setTextAppearance(this,
								R.style.answer_space_text);
						spaceButton.setBackgroundResource(R.drawable.letterbox_bg);
						spaceButton.setIncludeFontPadding(false);
						spaceButton.setPadding(0, -10, 0, -10);
						// Slots start empty; answerSpaceAction empties them again when tapped.
						spaceButton.setOnClickListener(answerSpaceAction);
						currentSpaceLine.addView(spaceButton);
						answerSpaceHolder.add(spaceButton);
					}
				} else {
					tv = new TextView(this);
					tv.setText(split);
					tv.setTextAppearance(this, R.style.answer_space_text);
					tv.setPadding(5, 0, 5, 0);
					currentSpaceLine.addView(tv);
				}
				// A space view follows every fragment, including the last one on a line.
				tv = new TextView(this);
				tv.setText(" ");
				tv.setTextAppearance(this, R.style.answer_space_text);
				tv.setPadding(2, 0, 2, 0);
				currentSpaceLine.addView(tv);
			}

			// After the first line, output moves to row 2, and after the second to row 3; any
			// further lines also go to row 3.
			if (currentLine == 1) {
				currentSpaceLine = answerSpaceLine2;
			}
			if (currentLine == 2) {
				currentSpaceLine = answerSpaceLine3;
			}
			currentLine++;
		}
	}

	/**
	 * The answer comes from the QuizQA that drawQuestion built for the current quiz.
	 */
	private void prepareAnswer() {
		normalizedAnswer = quizQA.getNormalizedAnswer();
	}

	/**
	 * Both lists are the ones QuizQA returns; deleteItemAction later removes entries from
	 * rubbishAnswerList.
	 */
	private void preparePossibleAnswer() {
		answerMappingList = quizQA.getAnswerList();
		rubbishAnswerList = quizQA.getRubbishList();
	}

	/**
	 * Creates one letter button per entry of answerMappingList, seven per row. Each is tagged
	 * NORMAL, wired to possibleAnswerAction and added to answerHolder.
	 */
	private void alignPossibleAnswer() {
		availableAnswerLine1.removeAllViews();
		availableAnswerLine2.removeAllViews();
		availableAnswerLine3.removeAllViews();

		LinearLayout.LayoutParams layoutParams;
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		int marginPadding;
		// Extra side margin of 4 px at 320 dpi, 2 px otherwise.
		if (metrics.densityDpi == 320) {
			marginPadding = 4;
		} else {
			marginPadding = 2;
		}

		Button textButton;
		LinearLayout currentLine = availableAnswerLine1;
		for (int i = 0; i < answerMappingList.size(); i++) {
			if (i == kAnswersPerLine) {
				currentLine = availableAnswerLine2;
			}
			if (i == kAnswersPerLine * 2) {
				currentLine = availableAnswerLine3;
			}
			textButton = new Button(this);
			textButton.setText(answerMappingList.get(i));
			textButton.setBackgroundResource(R.drawable.letter_button);
			layoutParams = (LinearLayout.LayoutParams) textButton
					.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			layoutParams.leftMargin += marginPadding;
			layoutParams.rightMargin += marginPadding;
			textButton.setLayoutParams(layoutParams);
			textButton.setTextAppearance(this, R.style.answer_text);
			textButton.setTag(R.string.tag_status, STATUS_NORMAL);
			textButton.setOnClickListener(possibleAnswerAction);
			textButton.setIncludeFontPadding(false);
			textButton.setPadding(0, -10, 0, -10);
			currentLine.addView(textButton);
			answerHolder.add(textButton);
		}

		// With 14 letters or fewer, the third row is empty, so it gets the letter background's
		// height to keep the layout height steady.
		if (currentLine != availableAnswerLine3) {
			BitmapDrawable tmpDrawable = (BitmapDrawable) this.getResources()
					.getDrawable(R.drawable.letterbtn_bg);
			availableAnswerLine3.setMinimumHeight(tmpDrawable.getBitmap()
					.getHeight());
		}
	}

	/**
	 * Tap on a slot: returns the letter it holds to the pool, unless the slot is empty or its
	 * letter was confirmed by reveal. Then it resets the text style of all unconfirmed slots,
	 * clearing the wrong-answer style set by lose.
	 */
	private Button.OnClickListener answerSpaceAction = new Button.OnClickListener() {
		public void onClick(View v) {
			Button spaceButton = (Button) v;
			Button spaceTextButton = (Button) spaceButton
					.getTag(R.string.tag_reference);
			if (spaceButton.getText() == null || spaceButton.getText() == "") {
				return;
			}
			if (spaceTextButton == null
					|| spaceTextButton.getTag(R.string.tag_status).equals(
							STATUS_CONFIRMED)) {
				return;
			}
			spaceButton.setText("");
			// The tapped slot's index is found by identity; that index is the key removed from
			// userAnswer.
			for (int i = 0; i < answerSpaceHolder.size(); i++) {
				if (answerSpaceHolder.get(i) == spaceButton) {
					Button textButton = (Button) answerSpaceHolder.get(i)
							.getTag(R.string.tag_reference);
					textButton.setVisibility(View.VISIBLE);
					textButton.setTag(R.string.tag_status, STATUS_NORMAL);
					answerSpaceHolder.get(i).setTag(R.string.tag_reference,
							null);
					userAnswer.remove(i);
					playAudio("click_up");
					break;
				}
			}
			for (Button answerSpace : answerSpaceHolder) {
				Button answerSpaceTextButton = (Button) answerSpace
						.getTag(R.string.tag_reference);
				if (answerSpaceTextButton != null
						&& answerSpaceTextButton.getTag(R.string.tag_status)
								.equals(STATUS_CONFIRMED)) {
					continue;
				}
				answerSpace.setTextAppearance(v.getContext(),
						R.style.answer_space_text);
			}
		}
	};

	/**
	 * Tap on a pool letter: it goes into the lowest slot index not yet in userAnswer, e.g. slots 0
	 * and 2 filled sends it to 1, and the button is hidden and marked USED. Once every slot is
	 * filled, the letters joined by index are compared with normalizedAnswer, leading to win or
	 * lose; a tap when all slots are full places nothing but reruns that check.
	 */
	private Button.OnClickListener possibleAnswerAction = new Button.OnClickListener() {
		public void onClick(View v) {
			Button textButton = (Button) v;
			for (int i = 0; i < normalizedAnswer.length(); i++) {
				if (!userAnswer.containsKey(i)) {
					userAnswer.put(i, textButton.getText().toString());
					answerSpaceHolder.get(i).setText(
							textButton.getText().toString());
					answerSpaceHolder.get(i).setTag(R.string.tag_reference,
							textButton);
					textButton.setVisibility(View.INVISIBLE);
					textButton.setTag(R.string.tag_status, STATUS_USED);
					playAudio("click_down");
					break;
				}
			}
			if (userAnswer.size() == normalizedAnswer.length()) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < userAnswer.size(); j++) {
					sb.append(userAnswer.get(j));
				}
				if (sb.toString().equals(normalizedAnswer)) {
					win();
				} else {
					lose();
				}
			}
		}
	};

	/**
	 * Records a solve: builds and shows the winning screen, adds one to solved and saves, marks
	 * the quiz done in the database and logs the event. prepareWinningScreen runs first because it
	 * sets timePassed, which the feed post below sends.
	 */
	private void win() {
		prepareWinningScreen();

		long newSolvedQuestionCount = UserState.sharedState().getUser().getSolved() + 1;
		UserState.sharedState().getUser().setSolved(newSolvedQuestionCount);
		UserState.sharedState().saveState();

		currentQuiz.setDone(1);
		new QuizDataHandler(this).updateQuiz(currentQuiz);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("question",
				Long.toString(UserState.sharedState().getUser().getSolved()));
		SWaves.sharedAPI().recordEvent("Completed Question", parameters);

		// 20 solves marks the tutorial as complete.
		if (UserState.sharedState().getUser().getSolved() == 20) {
			// Finished tutorial
			SWaves.sharedAPI().trackTutorialCompletion("c");
		}

		// A win is posted only when the Facebook id is already known, using the active session's
		// token; the response is ignored.
		if (fbid != null) {
			String at = Session.getActiveSession().getAccessToken();
			String feedUrl = String.format(
					"%s://%s/fb_%s/%s?uid=%s&qid=%s&token=%s&type=%s&client=%s&timeUsed=%.2f",
					Config.PROTOCOL, Config.ENDPOINT, Config.LANG,
					Config.FB_FEED_EP, fbid,
					currentQuiz.getQid(), at, "win", Config.CLIENT, timePassed);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(feedUrl, new AsyncHttpResponseHandler());
		}
	}

	/**
	 * Builds the winning dialog once: all five congratulation images get a top margin of 80 px at
	 * 320 dpi or 30 px otherwise. Cancelling the dialog with back finishes the activity, and the
	 * challenge button posts to Facebook.
	 */
	private void initWinningScreen() {
		if (winningScreen == null) {
			winningScreen = new Dialog(this, android.R.style.Theme);
			winningScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
			winningScreen.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			winningScreen.setContentView(R.layout.winning_screen);

			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			int top;
			if (metrics.densityDpi == 320) {
				top = 80;
			} else {
				top = 30;
			}

			ImageView congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_epic_image);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) congratImage
					.getLayoutParams();
			congratImage.setBackgroundResource(R.drawable.epic);
			layoutParams.setMargins(0, top, 0, 0);

			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_incredible_image);
			layoutParams = (ViewGroup.MarginLayoutParams) congratImage
					.getLayoutParams();
			congratImage.setBackgroundResource(R.drawable.incredible);
			layoutParams.setMargins(0, top, 0, 0);

			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_fantastic_image);
			layoutParams = (ViewGroup.MarginLayoutParams) congratImage
					.getLayoutParams();
			congratImage.setBackgroundResource(R.drawable.fantastic);
			layoutParams.setMargins(0, top, 0, 0);

			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_sweet_image);
			layoutParams = (ViewGroup.MarginLayoutParams) congratImage
					.getLayoutParams();
			congratImage.setBackgroundResource(R.drawable.sweet);
			layoutParams.setMargins(0, top, 0, 0);

			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_cool_image);
			layoutParams = (ViewGroup.MarginLayoutParams) congratImage
					.getLayoutParams();
			congratImage.setBackgroundResource(R.drawable.cools);
			layoutParams.setMargins(0, top, 0, 0);

			winningScreen.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

			Button challengeButton = (Button) winningScreen
					.findViewById(R.id.challenge_friend_button);
			challengeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					challengeFdOnFB();
				}
			});
		}
	}

	/**
	 * Fills and shows the winning dialog: times the solve, picks the congratulation image and
	 * sound by speed, redraws the emoji icons and lays out the answer with each slot already
	 * holding its letter. The answer layout repeats alignAnswerSpace's measuring and wrapping, but
	 * uses the answerbox bitmap's width.
	 */
	private void prepareWinningScreen() {

		initWinningScreen();

		Animation congratAnimation = AnimationUtils.loadAnimation(this,
				R.anim.anim_congrat);

		LinearLayout questionArea = (LinearLayout) winningScreen
				.findViewById(R.id.question_area);
		LinearLayout answerSpaceLine1 = (LinearLayout) winningScreen
				.findViewById(R.id.answer_space_line1);
		LinearLayout answerSpaceLine2 = (LinearLayout) winningScreen
				.findViewById(R.id.answer_space_line2);
		LinearLayout answerSpaceLine3 = (LinearLayout) winningScreen
				.findViewById(R.id.answer_space_line3);
		TextView finishTimeText = (TextView) winningScreen
				.findViewById(R.id.finish_time_text);
		final Button nextButton = (Button) winningScreen
				.findViewById(R.id.next_button);

		// Next stays hidden for 3 seconds; when tapped, it advances through winContinue and then
		// closes the dialog.
		nextButton.setVisibility(View.INVISIBLE);
		nextButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextButton.setVisibility(View.VISIBLE);
			}
		}, 3000);

		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				winContinue();
				winningScreen.dismiss();
			}
		});

		// Milliseconds to seconds as a float, e.g. 12,400 ms gives 12.4.
		timePassed = (float) (new Date().getTime() - startTime.getTime()) / 1000;

		ImageView congratImage;
		// Thresholds in seconds: up to 10 epic, 15 incredible, 30 fantastic, 120 sweet, and above
		// that cool; 12.4 s picks incredible and pg_level7.
		if (timePassed <= 10) {
			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_epic_image);
			playAudio("pg_level8");
		} else if (timePassed <= 15) {
			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_incredible_image);
			playAudio("pg_level7");
		} else if (timePassed <= 30) {
			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_fantastic_image);
			playAudio("pg_level6");
		} else if (timePassed <= 120) {
			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_sweet_image);
			playAudio("pg_level5");
		} else {
			congratImage = (ImageView) winningScreen
					.findViewById(R.id.congrat_cool_image);
			playAudio("pg_level4");
		}
		// All five images are hidden first, since the dialog is reused, and then only the chosen
		// one is shown.
		winningScreen.findViewById(R.id.congrat_epic_image).setVisibility(
				View.GONE);
		winningScreen.findViewById(R.id.congrat_incredible_image)
				.setVisibility(View.GONE);
		winningScreen.findViewById(R.id.congrat_fantastic_image)
				.setVisibility(View.GONE);
		winningScreen.findViewById(R.id.congrat_sweet_image).setVisibility(
				View.GONE);
		winningScreen.findViewById(R.id.congrat_cool_image).setVisibility(
				View.GONE);
		congratImage.setVisibility(View.VISIBLE);
		// The animation starts from a posted runnable, after the image has been made visible.
		congratImage.post(new Runnable() {
			@Override
			public void run() {
				congratImage.startAnimation(congratAnimation);
			}
		});
		// Beyond two minutes no time is shown, only the solved text.
		if (timePassed > 120) {
			finishTimeText.setText(getString(R.string.solved_puzzle));
		} else {
			finishTimeText.setText(String.format(
					getString(R.string.finished_in), timePassed));
		}

		String[] imgIds = currentQuiz.getImgids().split(",");

		// Question Area
		questionArea.removeAllViews();
		ImageView emojiHolder;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);

		// Fall back to the screen width before the area is laid out
		int areaWidth;
		// Before layout the area width is 0, so the screen width is used; 50 px is taken off
		// either way.
		if (questionArea.getWidth() > 0) {
			areaWidth = questionArea.getWidth();
		} else {
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			areaWidth = dm.widthPixels;
		}
		areaWidth -= 50;
		int qitemWidth = (areaWidth / imgIds.length) - 20;

		for (int i = 0; i < imgIds.length; i++) {
			emojiHolder = new ImageView(this);
			emojiHolder.setMaxWidth(Math.min(100, qitemWidth));
			emojiHolder.setMaxHeight(Math.min(100, qitemWidth));
			emojiHolder.setAdjustViewBounds(true);
			emojiHolder.setLayoutParams(lp);
			emojiHolder.setImageResource(getResources().getIdentifier(
					"emoji_set_" + imgIds[i], "drawable", getPackageName()));
			questionArea.addView(emojiHolder);
		}

		// Answer Space
		Button spaceButton;

		int kAnswerSpaceSize = ((BitmapDrawable) this.getResources()
				.getDrawable(R.drawable.answerbox_bg)).getBitmap().getWidth();

		ArrayList<Integer> fragmentSize = new ArrayList<Integer>();
		String[] splits = normalizedQuestion.split(" ");
		TextView tv;

		for (String split : splits) {
			if (split.length() == 0) {
				continue;
			}
			if (split.charAt(0) == '_') {
				fragmentSize.add(split.length()
						* kAnswerSpaceSize
						+ (split.length() - 1)
						* kAnswerSpaceSize / 2);
			} else {
				tv = new TextView(this);
				tv.setText(split);
				tv.measure(0, 0);
				fragmentSize.add(tv.getMeasuredWidth());
			}
		}
		final int kAnswerSpacePadding = kAnswerSpaceSize / 2;
		int noOfLine = 1;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int refWidth = dm.widthPixels;
		int currentWidth = 0;
		int splitCount = 0;
		String updatedString;
		ArrayList<Integer> lineWidths = new ArrayList<Integer>();
		int itemWidth;

		ArrayList<String> stringLines = new ArrayList<String>();
		for (String split : splits) {
			itemWidth = fragmentSize.get(splitCount);
			if (currentWidth + itemWidth + kAnswerSpacePadding > refWidth) {
				noOfLine++;
				currentWidth = itemWidth;
				stringLines.add(split);
				lineWidths.add(currentWidth);
			} else {
				if (stringLines.size() == noOfLine) {
					currentWidth += itemWidth + kAnswerSpacePadding;
					updatedString = String.format("%s %s",
							stringLines.get(noOfLine - 1), split);
					stringLines.set(noOfLine - 1, updatedString);
					lineWidths.set(noOfLine - 1, currentWidth);
				} else {
					currentWidth += itemWidth;
					stringLines.add(split);
					lineWidths.add(currentWidth);
				}
			}
			splitCount++;
		}

		answerSpaceLine1.removeAllViews();
		answerSpaceLine2.removeAllViews();
		answerSpaceLine3.removeAllViews();

		LinearLayout currentSpaceLine = answerSpaceLine1;
		int currentLine = 1;
		int answerPosition = 0;
		for (String line : stringLines) {
			splits = line.split(" ");
			for (String split : splits) {
				if (split.length() == 0) {
					continue;
				}
				if (split.charAt(0) == '_') {
					for (int i = 0; i < split.length(); i++) {
						spaceButton = new Button(this);
						spaceButton.setTextAppearance(this,
								R.style.answer_space_text);
						spaceButton.setBackgroundResource(R.drawable.answerbox_bg);
						spaceButton.setIncludeFontPadding(false);
						spaceButton.setPadding(0, -10, 0, -10);
						spaceButton.setOnClickListener(answerSpaceAction);
						// answerPosition walks normalizedAnswer in the same reading order as the
						// slots, so each slot shows its correct letter.
						spaceButton.setText(Character
								.toString(normalizedAnswer
										.charAt(answerPosition)));
						currentSpaceLine.addView(spaceButton);
						answerPosition++;
					}
				} else {
					tv = new TextView(this);
					tv.setText(split);
					tv.setTextAppearance(this, R.style.answer_space_text);
					tv.setPadding(5, 0, 5, 0);
					currentSpaceLine.addView(tv);
				}
				tv = new TextView(this);
				tv.setText(" ");
				tv.setTextAppearance(this, R.style.answer_space_text);
				tv.setPadding(2, 0, 2, 0);
				currentSpaceLine.addView(tv);
			}

			if (currentLine == 1) {
				currentSpaceLine = answerSpaceLine2;
			}
			if (currentLine == 2) {
				currentSpaceLine = answerSpaceLine3;
			}
			currentLine++;
		}

		winningScreen.show();
	}

	/**
	 * Shows the end-of-content dialog once the cross-sell request returns. A status of 1 gives the
	 * cross-sell layout with name, downloaded icon and link. Any other reply, a parse error or a
	 * failed request gives the plain finished screen linking to FINISHED_ENDPOINT. Back finishes
	 * the activity in both cases.
	 */
	private void prepareAndShowFinishedScreen() {
		// A new dialog each time; onResume checks this field to decide whether to import again.
		finishedScreen = new Dialog(this, android.R.style.Theme);
		finishedScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
		finishedScreen.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String url = String.format("%s://%s/fb_%s/%s?client=%s",
				Config.PROTOCOL, Config.ENDPOINT, Config.LANG,
				Config.XSELL_FINISH_EP, Config.CLIENT);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					if (Integer.parseInt(jObj.getString("status")) == 1) {
						finishedScreen
								.setContentView(R.layout.finished_xsell_screen);
						final String xsellUrl = jObj.getString("url");
						final ImageView img = (ImageView) finishedScreen
								.findViewById(R.id.xsell_icon);
						// The icon is downloaded off the main thread; on IOException the bitmap
						// stays null, and null is set on the image.
						AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
							@Override
							protected Bitmap doInBackground(String... urls) {
								String url = urls[0];
								Bitmap bm = null;
								try {
									URL aURL = new URL(url);
									URLConnection conn = aURL.openConnection();
									conn.connect();
									InputStream is = conn.getInputStream();
									BufferedInputStream bis = new BufferedInputStream(
											is);
									bm = BitmapFactory.decodeStream(bis);
									bis.close();
									is.close();
								} catch (IOException e) {
									Log.e("Hub",
											"Error getting the image from server : "
													+ e.getMessage());
								}
								return bm;
							}

							// The icon is set once downloaded, while the screen already shows.
							@Override
							protected void onPostExecute(Bitmap bm) {
								img.setImageBitmap(bm);
							}
						};
						task.execute(jObj.getString("icon"));
						TextView text = (TextView) finishedScreen
								.findViewById(R.id.xsell_name);
						text.setText(jObj.getString("name"));
						Button goButton = (Button) finishedScreen
								.findViewById(R.id.go_button);
						OnClickListener listener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(
										"android.intent.action.VIEW",
										Uri.parse(xsellUrl));
								startActivity(i);
							}
						};
						text.setOnClickListener(listener);
						img.setOnClickListener(listener);
						goButton.setOnClickListener(listener);
						finishedScreen
								.setOnCancelListener(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								});
						finishedScreen.show();
						// The return skips the plain-screen fallback below.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				finishedScreen.setContentView(R.layout.finished_screen);
				Button goButton = (Button) finishedScreen
						.findViewById(R.id.go_button);
				goButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent("android.intent.action.VIEW",
								Uri.parse(Config.FINISHED_ENDPOINT));
						startActivity(i);
					}
				});
				finishedScreen.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				finishedScreen.show();
			}

			// Offline or a failed request: no cross-sell, so the plain finished screen shows.
			@Override
			public void onFailure(Throwable error, String content) {
				onSuccess("{\"status\": 0}");
			}
		});
	}

	/**
	 * True once any connect offer has paid out; the three offer screens show only while this is
	 * false.
	 */
	private boolean hasCollectConnectReward() {
		return (UserState.sharedState().getUser().getFbAward() > 0);
	}

	/**
	 * Marks the one-time connect reward as used; the caller adds the items.
	 */
	private void collectConnectReward() {
		UserState.sharedState().getUser().setFbAward(1);
		UserState.sharedState().saveState();
		
		Log.i("GameActivity", "FB Connect Reward collected");
	}
	
	/**
	 * The free-item dialog is built once. Watching starts the incentive ad, whose reward and close
	 * are handled by the listener from setupAds.
	 */
	private void prepareAndShowFreeItemScreen() {
		if (freeItemScreen == null) {
			freeItemScreen = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			freeItemScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
			freeItemScreen.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			freeItemScreen.setContentView(R.layout.free_item_screen);
		}
		
		Button watchBtn = (Button) freeItemScreen
				.findViewById(R.id.watch_button);
		watchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ads.showIncentive();
			}
		});

		Button closeBtn = (Button) freeItemScreen
				.findViewById(R.id.close_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				freeItemScreen.dismiss();
			}
		});

		freeItemScreen.show();
	}
	
	/**
	 * Offers 3 reveal stars for connecting to Facebook, only while that reward is unclaimed and no
	 * session is open. Called when a reveal leaves exactly one star.
	 */
	private void prepareAndShowOutOfStarScreen() {
		if (hasCollectConnectReward() == false &&
			(Session.getActiveSession() == null ||
			!Session.getActiveSession().isOpened())) {
				if (outOfStarScreen == null) {
					outOfStarScreen = new Dialog(this, android.R.style.Theme);
					outOfStarScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
					outOfStarScreen.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
					outOfStarScreen.setContentView(R.layout.outofstar_screen);	
				}

				Button connectBtn = (Button) outOfStarScreen
						.findViewById(R.id.connect_button);
				connectBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This callback runs for each session change. On open it asks for email
						// first, then publish_stream; each grant triggers the callback again, and
						// only when both are held is the reward paid and the dialog closed.
						Session.openActiveSession(GameActivity.this, true,
								new Session.StatusCallback() {
									@Override
									public void call(Session session,
													 SessionState state, Exception exception) {
										if (state.equals(SessionState.OPENED)
												|| state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
											Log.d("GameActivity",
													"OPENED");
											if (!session.getPermissions().contains(
													"email")) {
												Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
														GameActivity.this, Arrays.asList("email"));
												session.requestNewReadPermissions(
														newPermissionsRequest);
											} else if (!session.getPermissions()
													.contains("publish_stream")) {
												Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
														GameActivity.this,
														Arrays.asList("publish_stream"));
												session.requestNewPublishPermissions(
														newPermissionsRequest);
											} else {
												try {
													collectConnectReward();
													long newStarCount = UserState.sharedState().getUser().getStarCount() + 3;
													UserState.sharedState().getUser().setStarCount(newStarCount);
													UserState.sharedState().saveState();
													refreshItems();
												} catch (Exception e) { 
													Log.e("GameActivity", String.valueOf(e.getMessage()));
												}				
												outOfStarScreen.dismiss();
											}
											// The Facebook id is fetched on every opened callback;
											// swLogFbUser does nothing once fbid is set.
											swLogFbUser(session);
										} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
											Log.d("GameActivity",
													"CLOSED LOGIN FAILED");
											session.closeAndClearTokenInformation();
											session.close();
											Toast.makeText(GameActivity.this,
													getString(R.string.fb_try_again),
													Toast.LENGTH_LONG).show();
										}
									}
								});
						
						// The click is logged as soon as login starts, whatever its outcome.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("position", "outofreveal_screen");
						SWaves.sharedAPI().recordEvent("FbButtonClick", params);
						
					}
				});

				Button closeBtn = (Button) outOfStarScreen
						.findViewById(R.id.close_button);
				closeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						outOfStarScreen.dismiss();
					}
				});

				outOfStarScreen.show();
		}
	}
	
	/**
	 * Same flow as the star offer, paying 3 remove items; shown when a remove leaves exactly one.
	 */
	private void prepareAndShowOutOfTrashScreen() {
		if (hasCollectConnectReward() == false && 
			(Session.getActiveSession() == null ||
			!Session.getActiveSession().isOpened())) {
			if (outOfTrashScreen == null) {
				outOfTrashScreen = new Dialog(this, android.R.style.Theme);
				outOfTrashScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
				outOfTrashScreen.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
				outOfTrashScreen.setContentView(R.layout.outoftrash_screen);				
			}
			Button connectBtn = (Button) outOfTrashScreen
					.findViewById(R.id.connect_button);
			connectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Session.openActiveSession(GameActivity.this, true,
							new Session.StatusCallback() {
								@Override
								public void call(Session session,
												 SessionState state, Exception exception) {
									if (state.equals(SessionState.OPENED)
											|| state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
										Log.d("GameActivity",
												"OPENED");
										if (!session.getPermissions().contains(
												"email")) {
											Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
													GameActivity.this, Arrays.asList("email"));
											session.requestNewReadPermissions(
													newPermissionsRequest);
										} else if (!session.getPermissions()
												.contains("publish_stream")) {
											Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
													GameActivity.this,
													Arrays.asList("publish_stream"));
											session.requestNewPublishPermissions(
													newPermissionsRequest);
										} else {
											collectConnectReward();
											long newTrashCount = UserState.sharedState().getUser().getDeleteCount() + 3;
											UserState.sharedState().getUser().setDeleteCount(newTrashCount);									
											UserState.sharedState().saveState();
											refreshItems();
											outOfTrashScreen.dismiss();
										}
										swLogFbUser(session);
									} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
										Log.d("GameActivity",
												"CLOSED LOGIN FAILED");
										session.closeAndClearTokenInformation();
										session.close();
										Toast.makeText(GameActivity.this,
												getString(R.string.fb_try_again),
												Toast.LENGTH_LONG).show();
									}
								}
							});
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("position", "outofremove_screen");
					SWaves.sharedAPI().recordEvent("FbButtonClick", params);
				}
			});
			
			Button closeBtn = (Button) outOfTrashScreen
					.findViewById(R.id.close_button);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					outOfTrashScreen.dismiss();
				}
			});
			
			outOfTrashScreen.show();
		}
	}
	
	/**
	 * Same connect flow, paying 2 removes and 2 stars; shown after an even-numbered level-up.
	 */
	private void prepareAndShowFBConnectScreen() {
		if (hasCollectConnectReward() == false && 
			(Session.getActiveSession() == null ||
			!Session.getActiveSession().isOpened())) {
			if (fbConnectScreen == null) {
				fbConnectScreen = new Dialog(this, android.R.style.Theme);
				fbConnectScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
				fbConnectScreen.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				fbConnectScreen.setContentView(R.layout.fbconnect_screen);
			}
			
			Button connectBtn = (Button) fbConnectScreen
					.findViewById(R.id.connect_button);
			connectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Session.openActiveSession(GameActivity.this, true,
							new Session.StatusCallback() {
								@Override
								public void call(Session session,
												 SessionState state, Exception exception) {
									if (state.equals(SessionState.OPENED)
											|| state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
										Log.d("GameActivity",
												"OPENED");
										if (!session.getPermissions().contains(
												"email")) {
											Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
													GameActivity.this, Arrays.asList("email"));
											session.requestNewReadPermissions(
													newPermissionsRequest);
										} else if (!session.getPermissions()
												.contains("publish_stream")) {
											Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
													GameActivity.this,
													Arrays.asList("publish_stream"));
											session.requestNewPublishPermissions(
													newPermissionsRequest);
										} else {
											collectConnectReward();
											long newTrashCount = UserState.sharedState().getUser().getDeleteCount() + 2;
											long newStarCount = UserState.sharedState().getUser().getStarCount() + 2;

											UserState.sharedState().getUser().setDeleteCount(newTrashCount);			

											UserState.sharedState().getUser().setStarCount(newStarCount);			
											UserState.sharedState().saveState();
											refreshItems();
											fbConnectScreen.dismiss();
										}
										swLogFbUser(session);
									} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
										Log.d("GameActivity",
												"CLOSED LOGIN FAILED");
										session.closeAndClearTokenInformation();
										session.close();
										Toast.makeText(GameActivity.this,
												getString(R.string.fb_try_again),
												Toast.LENGTH_LONG).show();
									}
								}
							});
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("position", "connect_screen");
					SWaves.sharedAPI().recordEvent("FbButtonClick", params);
				}
			});
			
			Button closeBtn = (Button) fbConnectScreen
					.findViewById(R.id.close_button);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fbConnectScreen.dismiss();
				}
			});
			
			fbConnectScreen.show();
		}
	}

	/**
	 * Moves on after a win, using the solved count already raised by win. At a level boundary it
	 * shows the level-up screen, whose timer loads the next question; otherwise it may show an ad
	 * and loads the next question at once.
	 */
	private void winContinue() {
		long solved = UserState.sharedState().getUser().getSolved();
		if (checkLevelup()) {
			// Show levelup screen, it loads the next question itself
			DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// currentLevel now reflects the new level: odd levels report a significant
					// event to the rating prompt, and even ones offer the Facebook connect reward.
					if (currentLevel() % 2 == 1) {
						appirater.userDidSignificantEvent(true);
					}
					else {
						prepareAndShowFBConnectScreen();
					}
				}
			};
			levelup(listener);
		} else {
			// An ad after solves ending in 6, or ending in 1 above 10: 6, 11, 16, 21 and so on,
			// but not 1.
			if (solved % 10 == 6 || (solved % 10 == 1 && solved > 10)) {
				ads.show();
			}
			// Load the next question
			reset();
		}
	}

	/**
	 * Builds the splash on first use and shows it while importData works.
	 */
	private void splash() {
		initSplashScreen();
		splashScreen.show();
	}

	/**
	 * The splash dialog is built once and reused by later imports.
	 */
	private void initSplashScreen() {
		if (splashScreen == null) {
			splashScreen = new Dialog(this, android.R.style.Theme);
			splashScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
			splashScreen.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			splashScreen.setContentView(R.layout.splash_screen);
		}
	}

	/**
	 * Raises the stored level by one and grants gifts: new level 2 gives one remove, level 3 one
	 * reveal, and every other level one of each. Shows the level-up dialog with the matching gift
	 * images, dismisses it after 3 seconds, which fires the listener from winContinue, and calls
	 * reset. It also posts a level-up feed entry when a session is open.
	 */
	private void levelup(DialogInterface.OnDismissListener listener) {
		long newLv = UserState.sharedState().getUser().getLv() + 1;

		Boolean withRevealGift = false;
		Boolean withDeleteGift = false;

		long newRemoveCount, newStarCount;
		switch ((int) newLv) {
		case 2: // Get 1 free delete
			newRemoveCount = UserState.sharedState().getUser()
					.getDeleteCount() + 1;
			UserState.sharedState().getUser().setDeleteCount(newRemoveCount);
			withDeleteGift = true;
			break;
		case 3: // Get 1 free reveal
			newStarCount = UserState.sharedState().getUser().getStarCount() + 1;
			UserState.sharedState().getUser().setStarCount(newStarCount);
			withRevealGift = true;
			break;
		default: // Get 1 reveal and 1 delete
			newRemoveCount = UserState.sharedState().getUser()
					.getDeleteCount() + 1;
			UserState.sharedState().getUser().setDeleteCount(newRemoveCount);
			withDeleteGift = true;

			newStarCount = UserState.sharedState().getUser().getStarCount() + 1;
			UserState.sharedState().getUser().setStarCount(newStarCount);
			withRevealGift = true;
			break;
		}

		playAudio("level_up");
		
		// lv is stored separately from the level that currentLevel derives from solved; the gift
		// switch above uses lv.
		UserState.sharedState().getUser().setLv(newLv);
		UserState.sharedState().saveState();

		final Dialog levelupScreen = new Dialog(this, android.R.style.Theme);
		levelupScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
		levelupScreen.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		levelupScreen.setContentView(R.layout.levelup_screen);
		if (listener != null) {
			levelupScreen.setOnDismissListener(listener);
		}

		TextView levelUpText = (TextView) levelupScreen
				.findViewById(R.id.levelup_text);
		ImageView revealGiftImage = (ImageView) levelupScreen
				.findViewById(R.id.stargift_image);
		TextView revealGiftText = (TextView) levelupScreen
				.findViewById(R.id.stargift_text);
		ImageView deleteGiftImage = (ImageView) levelupScreen
				.findViewById(R.id.deletegift_image);
		TextView deleteGiftText = (TextView) levelupScreen
				.findViewById(R.id.deletegift_text);

		levelUpText.setText(Long.toString(newLv));

		if (withRevealGift) {
			revealGiftImage.setVisibility(View.VISIBLE);
			revealGiftText.setVisibility(View.VISIBLE);
		}

		if (withDeleteGift) {
			deleteGiftImage.setVisibility(View.VISIBLE);
			deleteGiftText.setVisibility(View.VISIBLE);
		}

		revealGiftImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				levelupScreen.dismiss();
				reset();
			}
		}, 3000);

		levelupScreen.show();

		levelupFeed();

	}

	/**
	 * Wrong full answer: plays correct_short and styles every player-placed letter as wrong,
	 * leaving confirmed letters alone. Nothing is cleared; the player removes letters by tapping
	 * slots.
	 */
	private void lose() {
		
		playAudio("correct_short");
		for (Button answerSpace : answerSpaceHolder) {
			Button textButton = (Button) answerSpace
					.getTag(R.string.tag_reference);
			if (textButton != null
					&& !textButton.getTag(R.string.tag_status).equals(
							STATUS_CONFIRMED)) {
				answerSpace.setTextAppearance(this,
						R.style.answer_space_wrong_text);
			}
		}
	}

	/**
	 * Skip item: with no skips left it opens the shop for type skip. Otherwise it logs the use,
	 * counts the quiz as solved through win, which shows the answer on the winning screen, and
	 * then spends one skip.
	 */
	private Button.OnClickListener skipItemAction = new Button.OnClickListener() {
		public void onClick(View v) {
			if (UserState.sharedState().getUser().getSkipCount() <= 0) {
				SWaves.sharedAPI().trackShopVisit();
				Intent i = new Intent(v.getContext(), PurchaseActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "skip");
				i.putExtras(b);
				startActivityForResult(i, 100);
				return;
			}
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("question",
					Long.toString(UserState.sharedState().getUser().getSolved()));
			parameters.put("item", "skip");
			SWaves.sharedAPI().recordEvent("Consume", parameters);

			playAudio("reveal_letter");
			
			// win runs before the count drops, so the solve and the spent skip are saved by two
			// separate saveState calls.
			win();
			long newSkipCount = UserState.sharedState().getUser().getSkipCount() - 1;
			UserState.sharedState().getUser().setSkipCount(newSkipCount);
			UserState.sharedState().saveState();
			refreshItems();
		}
	};

	/**
	 * Reveal item: places one correct letter and locks it as CONFIRMED. With no stars left it
	 * opens the shop; when every slot already holds its correct letter, it returns without
	 * spending.
	 */
	private Button.OnClickListener revealItemAction = new Button.OnClickListener() {
		public void onClick(View v) {
			if (UserState.sharedState().getUser().getStarCount() <= 0) {
				SWaves.sharedAPI().trackShopVisit();
				Intent i = new Intent(v.getContext(), PurchaseActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "reveal");
				i.putExtras(b);
				startActivityForResult(i, 100);
				return;
			}
			// The search starts at a random slot and wraps around, looking first for an empty
			// slot: with length 4, start 2, slots 2 and 3 filled and slot 0 empty, it ends at
			// position 0 after 2 trials.
			Random random = new Random();
			int startPosition = random.nextInt(normalizedAnswer.length());
			int trials = 0;
			Boolean nextRound = true;
			for (; trials < normalizedAnswer.length(); trials++) {
				if (!userAnswer.containsKey(startPosition)) {
					nextRound = false;
					break;
				}
				startPosition = (startPosition + 1) % normalizedAnswer.length();
			}

			// With every slot filled, a second pass looks from the same start for a slot holding a
			// wrong letter; trials reaching the length means all letters are correct.
			if (nextRound) {
				for (trials = 0; trials < normalizedAnswer.length(); trials++) {
					if (!userAnswer
							.get(startPosition)
							.equals(Character.toString(normalizedAnswer
									.charAt(startPosition)))) {
						break;
					}
					startPosition = (startPosition + 1)
							% normalizedAnswer.length();
				}
			}

			if (trials == normalizedAnswer.length()) {
				return;
			}

			// A wrong letter in the chosen slot goes back to the pool first.
			if (userAnswer.containsKey(startPosition)) {
				Button spaceButton = answerSpaceHolder.get(startPosition);
				userAnswer.remove(startPosition);
				spaceButton.setText("");
				Button textButton = (Button) spaceButton
						.getTag(R.string.tag_reference);
				textButton.setVisibility(View.VISIBLE);
				textButton.setTag(R.string.tag_status, STATUS_NORMAL);
				spaceButton.setTag(R.string.tag_reference, null);
			}

			Button targetButton = null;
			Iterator<Button> iterator;
			int count;

			String targetCharacter = Character.toString(normalizedAnswer
					.charAt(startPosition));
			// Finds a pool button with the target letter that is neither confirmed nor removed. If
			// the player has put it in another slot, that slot's text and entry are cleared so the
			// button can move here.
			iterator = answerHolder.iterator();
			while (iterator.hasNext()) {
				Button textButton = iterator.next();
				if (textButton.getText().equals(targetCharacter)
						&& !textButton.getTag(R.string.tag_status).equals(
								STATUS_CONFIRMED)
						&& !textButton.getTag(R.string.tag_status).equals(
								STATUS_REMOVED)) {
					targetButton = textButton;
					if (textButton.getTag(R.string.tag_status).equals(
							STATUS_USED)) {
						count = 0;
						iterator = answerSpaceHolder.iterator();
						while (iterator.hasNext()) {
							Button tmpButton = iterator.next();
							if (tmpButton.getTag(R.string.tag_reference) == textButton) {
								tmpButton.setText("");
								userAnswer.remove(count);
								break;
							}
							count++;
						}
					}
					break;
				}
			}

			// Clears the wrong-answer style from unconfirmed filled slots.
			iterator = answerSpaceHolder.iterator();
			while (iterator.hasNext()) {
				Button answerSpace = iterator.next();
				Button textButton = (Button) answerSpace
						.getTag(R.string.tag_reference);
				if (textButton != null
						&& !textButton.getTag(R.string.tag_status).equals(
								STATUS_CONFIRMED)) {
					answerSpace.setTextAppearance(v.getContext(),
							R.style.answer_space_text);
				}
			}

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters
					.put("question",
							Long.toString(UserState.sharedState().getUser()
									.getSolved()));
			parameters.put("item", "reveal");
			SWaves.sharedAPI().recordEvent("Consume", parameters);
			
			playAudio("reveal_letter");

			// The slot now holds the target letter and its button, styled as confirmed, so
			// answerSpaceAction will not let it be tapped out.
			userAnswer.put(startPosition, targetCharacter);
			answerSpaceHolder.get(startPosition).setText(targetCharacter);
			answerSpaceHolder.get(startPosition).setTag(R.string.tag_reference,
					targetButton);
			answerSpaceHolder.get(startPosition).setTextAppearance(v.getContext(),
					R.style.answer_confirmed_text);
			targetButton.setVisibility(View.INVISIBLE);
			targetButton.setTag(R.string.tag_status, STATUS_CONFIRMED);

			// Placing the last letter can complete the answer, so the full check runs here too.
			if (userAnswer.size() == normalizedAnswer.length()) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < userAnswer.size(); j++) {
					sb.append(userAnswer.get(j));
				}
				if (sb.toString().equals(normalizedAnswer)) {
					win();
				} else {
					lose();
				}
			}

			long newStarCount = UserState.sharedState().getUser().getStarCount() - 1;
			UserState.sharedState().getUser().setStarCount(newStarCount);
			UserState.sharedState().saveState();
			refreshItems();
			
			// Exactly one star left triggers the connect offer, which shows only while that reward
			// is unclaimed and no session is open.
			if (newStarCount == 1) {
				prepareAndShowOutOfStarScreen();
			}
			
		}
	};

	/**
	 * Remove item: hides one letter that is not in the answer. With no removes left it opens the
	 * shop; with no such letters left, it shows a toast and spends nothing.
	 */
	private Button.OnClickListener deleteItemAction = new Button.OnClickListener() {
		public void onClick(View v) {
			if (UserState.sharedState().getUser().getDeleteCount() <= 0) {
				SWaves.sharedAPI().trackShopVisit();
				Intent i = new Intent(v.getContext(), PurchaseActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "remove");
				i.putExtras(b);
				startActivityForResult(i, 100);
				return;
			}

			if (rubbishAnswerList.size() == 0) {
				Toast.makeText(v.getContext(), getString(R.string.no_more_remove),
						Toast.LENGTH_LONG).show();
				return;
			}

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("question",
					Long.toString(UserState.sharedState().getUser().getSolved()));
			parameters.put("item", "remove");
			SWaves.sharedAPI().recordEvent("Consume", parameters);
			
			playAudio("remove_letter");

			Boolean miss = true;

			String deleteTarget;
			Button tmpButton;
			// The first choice is the earliest listed letter that still has a visible pool button;
			// that button is hidden and marked REMOVED, and its entry leaves the list.
			for (int i = 0; i < rubbishAnswerList.size(); i++) {
				deleteTarget = rubbishAnswerList.get(i);
				Iterator<Button> iterator = answerHolder.iterator();
				while (iterator.hasNext()) {
					tmpButton = iterator.next();
					if (tmpButton.getVisibility() == View.VISIBLE
							&& tmpButton.getText().equals(deleteTarget)) {
						tmpButton.setVisibility(View.INVISIBLE);
						tmpButton.setTag(R.string.tag_status, STATUS_REMOVED);
						rubbishAnswerList.remove(i);
						miss = false;
						break;
					}
				}
				if (!miss) {
					break;
				}
			}
			// If every listed letter is already sitting in a slot, the first one is taken out, its
			// slot emptied and its answer entry removed, and the button hidden.
			if (miss) {
				deleteTarget = rubbishAnswerList.get(0);
				Iterator<Button> iterator = answerSpaceHolder.iterator();
				int count = 0;
				Button tmpSpaceButton, tmpTextButton;
				while (iterator.hasNext()) {
					tmpSpaceButton = iterator.next();
					tmpTextButton = (Button) tmpSpaceButton
							.getTag(R.string.tag_reference);
					if (tmpTextButton != null
							&& tmpTextButton.getText().equals(deleteTarget)) {
						tmpTextButton.setVisibility(View.INVISIBLE);
						tmpSpaceButton.setText("");
						tmpSpaceButton.setTag(R.string.tag_reference, null);
						tmpSpaceButton.setTextAppearance(v.getContext(),
								R.style.answer_space_text);
						userAnswer.remove(count);
						rubbishAnswerList.remove(0);
						break;
					}
					count++;
				}
				iterator = answerSpaceHolder.iterator();
				while (iterator.hasNext()) {
					Button answerSpace = iterator.next();
					Button textButton = (Button) answerSpace
							.getTag(R.string.tag_reference);
					if (textButton != null
							&& textButton.getTag(R.string.tag_status).equals(
									STATUS_CONFIRMED)) {
						continue;
					}
					answerSpace.setTextAppearance(v.getContext(),
							R.style.answer_space_text);
				}
			}

			long newDeleteCount = UserState.sharedState().getUser().getDeleteCount() - 1;
			UserState.sharedState().getUser().setDeleteCount(newDeleteCount);
			UserState.sharedState().saveState();
			refreshItems();
			
			// Exactly one remove left brings up the connect offer for removes.
			if (newDeleteCount == 1) {
				prepareAndShowOutOfTrashScreen();
			}
		}
	};

	/**
	 * Facebook button: asks friends for help on the current quiz and logs the click with position
	 * main_screen.
	 */
	private Button.OnClickListener fbItemAction = new Button.OnClickListener() {
		public void onClick(View v) {
			askFBHelp();
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("position", "main_screen");
			SWaves.sharedAPI().recordEvent("FbButtonClick", params);
		}
	};

	/**
	 * The listeners are attached in the import handler, so the item buttons do nothing before the
	 * first import ends.
	 */
	private void setupSpecialItems() {
		skipQuestionButton.setOnClickListener(skipItemAction);
		revealCharacterButton.setOnClickListener(revealItemAction);
		removeCharacterButton.setOnClickListener(deleteItemAction);
		fbButton.setOnClickListener(fbItemAction);
	}

	/**
	 * Posts at level-up only with an already open session; unlike the other posts, it never starts
	 * a login.
	 */
	private void levelupFeed() {
		Bundle postParams = new Bundle();
		if (!(Session.getActiveSession() != null && Session
				.getActiveSession().isOpened()))
			return;
		fbFeed("levelup", postParams, null);

	}

	/**
	 * Posts the winshare entry. On success it advances as the Next button does; on failure it asks
	 * the player to log in.
	 */
	private void challengeFdOnFB() {
		Bundle postParams = new Bundle();

		Pattern p = Pattern.compile("\\{(\\d+)\\}");
		Matcher m = p.matcher(currentQuiz.getDisplay());
		String entryCount = "";
		while (m.find()) {
			if (entryCount == "") {
				entryCount = entryCount + m.group(1);
			} else {
				entryCount = entryCount + "+" + m.group(1);
			}
		}

		fbFeed("winshare", postParams, new FBFeedListener() {
			@Override
			public void successCallback() {
				Toast.makeText(GameActivity.this,
						getString(R.string.challenged_fd),
						Toast.LENGTH_LONG).show();
				
				winContinue();
				winningScreen.dismiss();
			}

			@Override
			public void failCallback() {
				Toast.makeText(GameActivity.this,
						getString(R.string.please_login), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Posts an askfrd entry for the current quiz and confirms with a toast, or asks the player to
	 * log in on failure.
	 */
	private void askFBHelp() {
		Bundle postParams = new Bundle();
		Pattern p = Pattern.compile("\\{(\\d+)\\}");
		Matcher m = p.matcher(currentQuiz.getDisplay());
		String entryCount = "";
		while (m.find()) {
			if (entryCount == "") {
				entryCount = entryCount + m.group(1);
			} else {
				entryCount = entryCount + "+" + m.group(1);
			}
		}

		fbFeed("askfrd", postParams, new FBFeedListener() {
			@Override
			public void successCallback() {
				Toast.makeText(GameActivity.this,
						getString(R.string.asked_fd), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void failCallback() {
				Toast.makeText(GameActivity.this,
						getString(R.string.please_login), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Fetches the Facebook user once, while fbid is unset. On success it stores the id, passes it
	 * to SWaves and records an FB Connected event with the app version, or 0 if the version cannot
	 * be read; a response with an error changes nothing.
	 */
	private void swLogFbUser(Session session) {
		if (fbid == null) {
			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user,
										 		Response response) {
							if (response.getError() == null) {
								fbid = user.getId();
								SWaves.sharedAPI().setFBID(user.getId());
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("fbid", user.getId());
								try {
									parameters
											.put("App Version",
													getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
								} catch (NameNotFoundException e) {
									parameters.put("App Version", "0");
								}
								SWaves.sharedAPI().recordEvent("FB Connected",
										parameters);
								Log.i("GameActivity", "User " + user.getId() + " connected to FB");
							}
						}
					});
		}
	}

	/**
	 * Sends the feed request of the given type to FB_FEED_EP with user id, quiz id and access
	 * token. Status 1 in the reply counts as success and anything else as failure. If fbid is
	 * unknown, it first fetches the user, and a failed fetch goes to failCallback.
	 */
	private void _fbFeed(final Session session, final String type,
						 Bundle params, final FBFeedListener fbFeedListener) {
		if (fbid == null) {
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (response.getError() == null) {
						fbid = user.getId();
						String at = session.getAccessToken();
						String feedUrl;
						// The URL depends on type: winshare adds timeUsed with two decimals, e.g.
						// 12.4 becomes 12.40, levelup adds the current level, and other types add
						// nothing.
						if (type.equals("winshare")) {
							feedUrl = String
									.format("%s://%s/fb_%s/%s?uid=%s&qid=%s&token=%s&type=%s&client=%s&timeUsed=%.02f",
											Config.PROTOCOL, Config.ENDPOINT,
											Config.LANG, Config.FB_FEED_EP, fbid,
											currentQuiz.getQid(), at, type,
											Config.CLIENT, timePassed);
						} else if (type.equals("levelup")) {
							feedUrl = String
									.format("%s://%s/fb_%s/%s?uid=%s&qid=%s&token=%s&type=%s&client=%s&level=%d",
											Config.PROTOCOL, Config.ENDPOINT,
											Config.LANG, Config.FB_FEED_EP, fbid,
											currentQuiz.getQid(), at, type,
											Config.CLIENT, currentLevel());
						} else {
							feedUrl = String
									.format("%s://%s/fb_%s/%s?uid=%s&qid=%s&token=%s&type=%s&client=%s",
											Config.PROTOCOL, Config.ENDPOINT,
											Config.LANG, Config.FB_FEED_EP, fbid,
											currentQuiz.getQid(), at, type,
											Config.CLIENT);
						}
						AsyncHttpClient client = new AsyncHttpClient();
						client.get(feedUrl, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									JSONObject jObj = new JSONObject(response);
									if (Integer.parseInt(jObj.getString("status")) == 1) {
										if (fbFeedListener != null) {
											fbFeedListener.successCallback();
										}
									} else {
										if (fbFeedListener != null) {
											fbFeedListener.failCallback();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (fbFeedListener != null) {
										fbFeedListener.failCallback();
									}
								}
							}
						});
						// The id is also registered with SWaves and an FB Connected event
						// recorded, as swLogFbUser does.
						SWaves.sharedAPI().setFBID(user.getId());
						HashMap<String, String> parameters = new HashMap<String, String>();
						parameters.put("fbid", user.getId());
						try {
							parameters.put("App Version",
									getPackageManager().getPackageInfo(
											getPackageName(), 0).versionName);
						} catch (NameNotFoundException e) {
							parameters.put("App Version", "0");
						}
						SWaves.sharedAPI().recordEvent("FB Connected", parameters);
					} else {
						if (fbFeedListener != null) {
							fbFeedListener.failCallback();
						}
					}
				}
			});
		} else {
			String at = session.getAccessToken();
			String feedUrl;

			if (type.equals("winshare")) {
				feedUrl = String
						.format("%s://%s/fb_%s/%s?uid=%s&qid=%s&token=%s&type=%s&client=%s&timeUsed=%.02f",
								Config.PROTOCOL, Config.ENDPOINT,
								Config.LANG, Config.FB_FEED_EP, fbid,
								currentQuiz.getQid(), at, type, Config.CLIENT,
								timePassed);
			} else if (type.equals("levelup")) {
				feedUrl = String
						.format("%s://%s/fb_%s/%s?uid=%s&qid=%s&token=%s&type=%s&client=%s&level=%d",
								Config.PROTOCOL, Config.ENDPOINT,
								Config.LANG, Config.FB_FEED_EP, fbid,
								currentQuiz.getQid(), at, type, Config.CLIENT,
								currentLevel());
			} else {
				feedUrl = String
						.format("%s://%s/fb_%s/%s?uid=%s&qid=%s&token=%s&type=%s&client=%s",
								Config.PROTOCOL, Config.ENDPOINT,
								Config.LANG, Config.FB_FEED_EP, fbid,
								currentQuiz.getQid(), at, type, Config.CLIENT);
			}

			AsyncHttpClient client = new AsyncHttpClient();
			client.get(feedUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jObj = new JSONObject(response);
						if (Integer.parseInt(jObj.getString("status")) == 1) {
							if (fbFeedListener != null) {
								fbFeedListener.successCallback();
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (fbFeedListener != null) {
						fbFeedListener.failCallback();
					}
				}
			});
		}
	}

	/**
	 * Makes sure an open session with publish_stream exists before posting. With an open session
	 * lacking it, it only requests the permission, so nothing is posted on that call. Without an
	 * open session it opens one; once it is opened it asks for email if needed, and otherwise
	 * calls itself again, now taking the open branch.
	 */
	private void fbFeed(final String type, final Bundle params,
			final FBFeedListener fbFeedListener) {
		if (Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened()) {
			Log.e("FB", "OPENED");
			// request for news feed post permissions
			if (!Session.getActiveSession().getPermissions()
					.contains("publish_stream")) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						this, Arrays.asList("publish_stream"));
				Session.getActiveSession().requestNewPublishPermissions(
						newPermissionsRequest);
			} else {
				this._fbFeed(Session.getActiveSession(), type, params,
						fbFeedListener);
			}
		} else {
			Log.e("FB", "OPEN");
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					Log.d("GameActivity", "CALLBACK");
					if (state.equals(SessionState.CREATED)) {
						Log.d("GameActivity", "CREATED");
					} else if (state.equals(SessionState.CREATED_TOKEN_LOADED)) {
						Log.d("GameActivity",
								"CREATED TOKEN LOADED");
					} else if (state.equals(SessionState.OPENED)) {
						Log.d("GameActivity", "OPENED");
						if (!session.getPermissions().contains("email")) {
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
									GameActivity.this, Arrays.asList("email"));
							session.requestNewReadPermissions(newPermissionsRequest);
						} else {
							fbFeed(type, params, fbFeedListener);
						}
					} else if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
						Log.d("GameActivity",
								"OPENED TOKEN UPDATED");
						if (!session.getPermissions().contains("email")) {
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
									GameActivity.this, Arrays.asList("email"));
							session.requestNewReadPermissions(newPermissionsRequest);
						} else {
							fbFeed(type, params, fbFeedListener);
						}
					} else if (state.equals(SessionState.CLOSED)) {
						Log.d("GameActivity", "CLOSED");
						if (fbFeedListener != null) {
							fbFeedListener.failCallback();
						}
					} else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
						Log.d("GameActivity",
								"CLOSED LOGIN FAILED");
						session.closeAndClearTokenInformation();
						session.close();
						if (fbFeedListener != null) {
							fbFeedListener.failCallback();
						}
					} else if (state.equals(SessionState.OPENING)) {
						Log.d("GameActivity", "OPENING");
					}
				}
			});
		}
	}
	
	private void setupAudio() {
		String[] audioFiles = {"click_down", "click_up", "correct_short", "level_up", "pg_level4", "pg_level5", "pg_level6", "pg_level7", "pg_level8", "remove_letter", "reveal_letter", "shake_prompt", "win"};
		
		// At most 5 sounds play at once. Each clip is loaded by its raw resource name. A re-import
		// releases the earlier pool.
		if (soundPool != null) { soundPool.release(); }
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<String, Integer>();
		for (int i = 0; i < audioFiles.length; i++) {
			soundMap.put(audioFiles[i], soundPool.load(this, getResources()
				.getIdentifier(audioFiles[i], "raw", getPackageName()), 1));
		}
	}
	
	/**
	 * Plays at full volume on both channels, priority 0, with no loop and at normal rate; silent
	 * when sound is off or the name was not loaded.
	 */
	private void playAudio(String file) {
		if (soundMap.containsKey(file) && 
			(UserState.sharedState().getUser().getSound() == 1)) {
				soundPool.play(soundMap.get(file),1,1,0,0,1);
		}
	}
	
	/**
	 * Shake cycle for the skip button: the animation runs three times back to back while the count
	 * goes 0, 1, 2, then waits 10 seconds, resets the count and starts again. The prompt sound
	 * plays only at the first shake of each burst.
	 */
	private Animation.AnimationListener skipQuestionShakeAnimationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			if (skipQuestionShakeAnimationCount < 2) {
				skipQuestionShakeAnimationCount++;
				skipQuestionButton.startAnimation(animation);
			} else {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						skipQuestionShakeAnimationCount = 0;
						skipQuestionButton.startAnimation(animation);
					}
				}, 10000);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			if (skipQuestionShakeAnimationCount == 0) {
				playAudio("shake_prompt");
			}
		}
	};

	/**
	 * Same three-shake cycle for the reveal button.
	 */
	private Animation.AnimationListener revealCharacterShakeAnimationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			if (revealCharacterShakeAnimationCount < 2) {
				revealCharacterShakeAnimationCount++;
				revealCharacterButton.startAnimation(animation);
			} else {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						revealCharacterShakeAnimationCount = 0;
						revealCharacterButton.startAnimation(animation);
					}
				}, 10000);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			if (revealCharacterShakeAnimationCount == 0) {
				playAudio("shake_prompt");
			}
		}
	};

	/**
	 * Same three-shake cycle for the remove button.
	 */
	private Animation.AnimationListener removeCharacterShakeAnimationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			if (removeCharacterShakeAnimationCount < 2) {
				removeCharacterShakeAnimationCount++;
				removeCharacterButton.startAnimation(animation);
			} else {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removeCharacterShakeAnimationCount = 0;
						removeCharacterButton.startAnimation(animation);
					}
				}, 10000);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			if (removeCharacterShakeAnimationCount == 0) {
				playAudio("shake_prompt");
			}
		}
	};

	/**
	 * Same three-shake cycle for the Facebook button.
	 */
	private Animation.AnimationListener fbAskShakeAnimationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			if (fbAskShakeAnimationCount < 2) {
				fbAskShakeAnimationCount++;
				fbButton.startAnimation(animation);
			} else {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fbAskShakeAnimationCount = 0;
						fbButton.startAnimation(animation);
					}
				}, 10000);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			if (fbAskShakeAnimationCount == 0) {
				playAudio("shake_prompt");
			}
		}
	};

	/**
	 * The counters are static, so every instance shares them; setupAnimation resets each to 0
	 * before scheduling.
	 */
	private static int skipQuestionShakeAnimationCount = 0;
	private static int revealCharacterShakeAnimationCount = 0;
	private static int removeCharacterShakeAnimationCount = 0;
	private static int fbAskShakeAnimationCount = 0;

	/**
	 * Loads a separate shake animation per button and starts them 10, 10.5, 11 and 11.5 seconds
	 * after setup, so the buttons shake in turn. Runs on every import, each time scheduling
	 * another cycle.
	 */
	private void setupAnimation() { 
		final Animation animSkipQuestionShake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
		animSkipQuestionShake.setAnimationListener(skipQuestionShakeAnimationListener);
		final Animation animRevealCharacterShake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
		animRevealCharacterShake.setAnimationListener(revealCharacterShakeAnimationListener);		
		final Animation animRemoveCharacterShake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
		animRemoveCharacterShake.setAnimationListener(removeCharacterShakeAnimationListener);
		final Animation animFbAskShake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
		animFbAskShake.setAnimationListener(fbAskShakeAnimationListener);

		skipQuestionShakeAnimationCount = 0;
		skipQuestionButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				skipQuestionButton.startAnimation(animSkipQuestionShake);
			}
		}, 10000);

		revealCharacterShakeAnimationCount = 0;
		revealCharacterButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				revealCharacterButton.startAnimation(animRevealCharacterShake);
			}
		}, 10500);

		removeCharacterShakeAnimationCount = 0;
		removeCharacterButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeCharacterButton.startAnimation(animRemoveCharacterShake);
			}
		}, 11000);

		fbAskShakeAnimationCount = 0;
		fbButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				fbButton.startAnimation(animFbAskShake);
			}
		}, 11500);
	}
		
	/**
	 * True when the solved count starts a level: 10, 25, 45, 75, 110, 150, then every 40 after
	 * 150, such as 190 and 230. These are the edges currentLevel uses, so this fires exactly when
	 * that value rises.
	 */
	private boolean checkLevelup() {
		long solved = UserState.sharedState().getUser().getSolved();
		return solved == 10 || solved == 25 || solved == 45 || solved == 75
				|| solved == 110 || solved == 150
				|| (solved > 150 && ((solved - 150) % 40) == 0);
	}

	/**
	 * Level from solved count: 1 below 10, 2 from 10, 3 from 25, 4 from 45, 5 from 75, 6 from 110,
	 * and from 150 one more for every 40. For example, 230 gives 80 / 40 + 7 = 9; the division is
	 * integer before floor.
	 */
	private int currentLevel() {
		int currentLevel = 1;
		long solved = UserState.sharedState().getUser().getSolved();
		if (solved >= 10) {
			if (solved >= 10 && solved < 25) {
				currentLevel = 2;
			} else if (solved >= 25 && solved < 45) {
				currentLevel = 3;
			} else if (solved >= 45 && solved < 75) {
				currentLevel = 4;
			} else if (solved >= 75 && solved < 110) {
				currentLevel = 5;
			} else if (solved >= 110 && solved < 150) {
				currentLevel = 6;
			} else if (solved >= 150) {
				currentLevel = (int) (Math.floor((solved - 150) / 40) + 7);
			}
		}
		return currentLevel;
	}
	
	/**
	 * Keeps mBoundService in step with the service binding; the stub turns the binder into calls
	 * on IRemoteService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBoundService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBoundService = IRemoteService.Stub.asInterface(service);
		}
	};

}
