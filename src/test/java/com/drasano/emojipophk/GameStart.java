package com.drasano.emojipophk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drasano.emojipophk.server.GameServer;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the game's server stand-in, launches the app's launcher
 * activity as Android does, waits for the splash screen to close and writes a picture of the
 * game screen to game-start.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameStart {

	@Test
	public void start() throws Exception {
		GameServer.start();

		Application app = RuntimeEnvironment.getApplication();
		// the manifest's MAIN/LAUNCHER activity, as the launcher resolves it
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the manifest's launcher class is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// The import runs on a worker thread, then closes the splash on the main looper.
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		// A 60 s deadline, with the main looper idled between sleeps so the close posted to it can
		// run.
		long deadline = System.currentTimeMillis() + 60000;
		while (splash.isShowing()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the splash screen did not close");
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		View screen = activity.getWindow().getDecorView();
		// Measures and lays out at the window's own size before drawing. The qualifiers give
		// 360x640 dp at xhdpi (2x), about 720x1280 px.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));

		// A path relative to the working directory; mkdirs creates the directory if it is missing.
		File file = new File("target", "game-start.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Game screen: " + file.getAbsolutePath());
	}

	public static void main(String[] args) {
		JUnitCore junit = new JUnitCore();
		junit.addListener(new TextListener(System.out));
		// Exits with 0 on success and 1 otherwise, so a script can check the result.
		System.exit(junit.run(GameStart.class).wasSuccessful() ? 0 : 1);
	}
}
