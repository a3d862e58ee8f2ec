/*
 * Runs the app's start outside a test assertion. It sets up the splash activity and advances the
 * main looper's clock past the splash delay. It then builds the activity the splash started and
 * lets background replies arrive. Finally it renders that window to a PNG and prints its visible
 * texts. NATIVE graphics mode is what makes the draw produce real pixels.
 */
package com.zenvenor.sethmouth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvenor.sethmouth.activity.WelcomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (not a test): creates the application, launches the splash, passes its 2 s,
 * shows the screen it lands on, saves it as target/start.png and prints its visible texts.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(WelcomActivity.class).setup();
		// idleFor advances the paused looper's clock, so delayed posts run without waiting in real
		// time. 2100 ms covers the 2 s delay with a small margin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Null if the splash started nothing, which would fail at getWindow below.
		Activity screen = next();
		settle(3000);
		View decor = screen.getWindow().getDecorView();
		// Uses the decor's laid-out size; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/start.png)");
		for (String text : texts(decor)) {
			System.out.println("  " + text);
		}
	}
}
