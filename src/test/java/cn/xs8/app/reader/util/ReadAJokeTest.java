/*
 * Draws 500 jokes from ReadAJoke under a plain Activity. It expects exactly five distinct jokes,
 * the leading tabs of each line kept, and no text containing '!' or '、'.
 */
package cn.xs8.app.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadAJokeTest {

	@Test
	public void jokesComeFromRawErrorMsgWithoutCommentsOrNumbers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ReadAJoke joke = ReadAJoke.getInstance(activity);
		Set<String> seen = new HashSet<String>();
		// 500 draws are expected to reach all five jokes at least once.
		for (int i = 0; i < 500; i++) {
			seen.add(joke.getAJoke());
		}
		assertEquals(5, seen.size());
		assertTrue(seen.contains("\t\t黑化肥发灰，灰化肥发黑。"));
		for (String s : seen) {
			assertFalse(s, s.contains("!") || s.contains("、"));
		}
	}
}
