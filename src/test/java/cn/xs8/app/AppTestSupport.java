/*
 * Base class for the app's Robolectric tests. @Before resets the app's static state and starts a
 * server on a free port. @After waits out background work, then stops the server. The helpers run
 * the app's own network tasks and block until the listener answers.
 */
package cn.xs8.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.User;
import cn.xs8.app.global.CommentConfig;
import cn.xs8.app.global.GlobalValues;
import cn.xs8.app.network.HttpInterface;
import cn.xs8.app.network.HttpInterfaceTask;
import cn.xs8.app.utils.GeneralUtil;
import cn.xs8.server.ApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared set-up for tests of the app: a fresh API server replacement per test, the app pointed at
 * it, external storage mounted, the device clock at today, and the app's static state of a
 * previous test cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected ApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// These fields are private statics of GeneralUtil, so they are reached by reflection.
		// Statics outlive a test's Application, and nulling them keeps this test from seeing
		// values from the last one.
		for (String pref : new String[] { "sPref", "sTimePref" }) {
			Field f = GeneralUtil.class.getDeclaredField(pref);
			f.setAccessible(true);
			f.set(null, null);
		}
		CommentConfig.init = false;
		CommentConfig.CURRENT_TAB = -1;
		GlobalValues.joke = null;
		// Port 0 lets the OS pick a free port, so each test gets its own server and data.
		server = ApiServer.start(0);
		// The property is set before any app code in the test runs, so the app's requests go to
		// this server.
		System.setProperty("xs8.server", server.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device clock reads today, not Robolectric's epoch: Xapi keeps a session for 24 h by it
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis()));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws InterruptedException {
		// A request that the stop cuts off can hang (Xapi sets no timeout), and every later test's
		// tasks queue behind it: first let the app's tasks end, with those their listeners start.
		waitUntil(() -> {
			// SerialExecutor's methods lock on the executor itself. Holding that lock gives a
			// stable read of mActive, which is the running task or null.
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) {
					return false;
				}
			}
			// Only when no task runs and the main looper has nothing pending are the listeners'
			// follow-up tasks done too.
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
		// waitUntil gives up after 20 s, so a hung request still lets the server stop.
		server.stop();
		System.clearProperty("xs8.server");
	}

	/** The phone's connectivity, to give the network back or set another. */
	protected ShadowConnectivityManager network() {
		return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/** Takes the network away; returns the connection that was active, to give back later. */
	protected NetworkInfo goOffline() {
		NetworkInfo active = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo now returns null, which the app treats as offline. To come back,
		// pass the returned info to network().setActiveNetworkInfo.
		network().setActiveNetworkInfo(null);
		return active;
	}

	/** Runs the main looper while background work goes on, until cond holds (at most 20 s). */
	public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
		// 400 rounds of 50 ms cap the wait near 20 s. cond is checked before each idle.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// This last idle runs whatever background work posted in the final round. So waitUntil(()
		// -> true) comes down to a single idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs one task as a screen does and returns what its listener gets. */
	public static BeanParent run(String... params) throws InterruptedException {
		// A one-element array, since the listener lambda cannot assign a local variable.
		final BeanParent[] result = new BeanParent[1];
		new HttpInterfaceTask(RuntimeEnvironment.getApplication(), r -> result[0] = r).execute(params);
		waitUntil(() -> result[0] != null);
		// This stays null if the listener got nothing within 20 s, or got null.
		return result[0];
	}

	/** Signs up and logs in through the app's own network code, which saves the uid as a login does. */
	public static User logIn(String name, String password) throws InterruptedException {
		// The sign-up's answer is ignored, so a name already taken still goes on to log in. Only
		// the login must return err_code 0.
		run(HttpInterface.TASK_USER_SIGNUP_STRING, name, password);
		User user = (User) run(HttpInterface.TASK_USER_LOGING_STRING, name, password);
		assertEquals(0, user.getErr_code());
		return user;
	}
}
