/*
 * Boots the whole app inside Robolectric and captures its first real screen. Control runs from the
 * server start and device set-up to the launcher intent, then the splash, then the activity the
 * splash started. Between steps, run() pumps the main looper while the app's own threads do their
 * work.
 */
package cn.xs8.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.xs8.server.ApiServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start (not a test; the test command leaves it out): Robolectric is the host, a phone with
 * an IMEI, its storage mounted and its clock at today. It starts the API server replacement at the
 * app's default address (127.0.0.1:8080, which the bundled home list names too), lets Robolectric
 * create the manifest's Application, launches the launcher activity, runs until the splash hands
 * over, starts the activity it asked for, saves a screenshot to target/start.png and prints which
 * activity that is.
 *     mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(8080);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's clock starts near zero. Advancing it by the wall-clock millis makes it
		// read the current time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
		// The application context needs the IMEI too, since launch() only sets the activity's.
		imei(RuntimeEnvironment.getApplication());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(intent);
		// At most 600 rounds with 50 ms sleeps, about 30 s, ending as soon as the splash is
		// finishing.
		run(600, splash::isFinishing);
		// getNextStartedActivity takes the splash's intent off the queue. If the splash started
		// nothing it is null, and launch fails.
		Activity screen = launch(shadowOf(splash).getNextStartedActivity());
		// The supplier is never true, so all 40 rounds run, about 2 s, letting the screen's own
		// loads land before the shot.
		run(40, () -> false);
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the laid-out decor view's size. The qualifier sets 360 by 640 dp at
		// xhdpi, 2 px per dp, so about 720 by 1280 px.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, which under Maven is the project folder.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + screen.getClass().getName() + ", screenshot target/start.png");
		server.stop();
	}

	/** Runs the main looper while the app's own threads work, until done holds or n rounds passed. */
	private static void run(int n, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < n && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent's component names the class, and asSubclass fails at once if it is no
		// Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> activity = Robolectric.buildActivity(cls, intent);
		// get() returns the activity before any lifecycle call, so the IMEI is in place before
		// onCreate.
		imei(activity.get());
		// setup() drives create, start and resume and makes the window visible.
		return activity.setup().get();
	}

	/** Each context has its own TelephonyManager: each gets the phone's IMEI. */
	private static void imei(Context context) {
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
	}
}
