/*
 * Base class for the app's tests. settle and until drive the main looper in wall-clock time, so
 * replies from real background threads get delivered. next turns the app's most recent activity
 * start into a live, set-up activity. texts collects what the screen shows, and running finds
 * threads running a class's run methods. Listing the AppRunner shadows in @Config here applies
 * them to every subclass.
 */
package com.zenvenor.sethmouth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the app's runner, the host's tab shadows and a few steps a user takes. */
@RunWith(AppRunner.class)
@Config(shadows = { AppRunner.RealTabHost.class, AppRunner.RealTabSpec.class,
		AppRunner.RealActivityGroup.class, AppRunner.RealTabActivity.class,
		AppRunner.NoSandboxActivities.class })
public abstract class AppTest {

	/** Lets the app's background jobs answer: runs the main looper for about ms milliseconds. */
	public static void settle(long ms) {
		// Wall-clock deadline because background work runs on real threads. The looper is idled
		// between 20 ms sleeps, so settle(50) idles about three times plus once more at the end.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and skips the final idle.
				return;
			}
		} while (System.currentTimeMillis() < end);
		// Runs anything posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds; fails after 20 s. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			// The condition is checked before any idling, so one that already holds returns at
			// once. Each round settles 50 ms, so the limit is exceeded by at most about one round.
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle(50);
		}
	}

	/** The next activity the app started, created and shown, or null if none. */
	public static Activity next() {
		// Removes the intent from the queue, so each start is returned once, in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible, so it is on
			// screen when returned.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A started class missing from the classpath fails the test rather than returning
			// null.
			throw new AssertionError(e);
		}
	}

	/** The texts a user sees under view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// isShown needs the view and all its ancestors visible, and empty texts are skipped. The
		// depth-first walk returns texts in layout order.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** The live threads whose run method is one of c's (its own or a nested class's). */
	public static Set<Thread> running(Class<?> c) {
		Set<Thread> out = new HashSet<Thread>();
		Thread.getAllStackTraces().forEach((t, frames) -> {
			// A thread matches if any frame in its stack, not only the top one, is a run method of
			// a class whose name starts with c's name.
			if (Arrays.stream(frames).anyMatch(f -> f.getClassName().startsWith(c.getName()) && f.getMethodName().equals("run"))) {
				out.add(t);
			}
		});
		return out;
	}
}
