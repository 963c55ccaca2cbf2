package cn.xs8.app.activity;

import static org.junit.Assert.assertTrue;

import cn.xs8.app.Xs8_Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

	@Test
	public void launcherStartsOnTheManifestApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Xs8_Application);
		Robolectric.buildActivity(Xs8_SplashActivity.class).setup();
	}
}
