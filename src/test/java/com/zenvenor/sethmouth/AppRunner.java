/*
 * Robolectric runner shared by the app's tests. The constructor gets the shared ClinicServer and
 * publishes its base URL in the sethmouth.url system property before any sandboxed test code runs.
 * The class-loader config keeps the stub server and the JSON library out of the instrumenting
 * loader. The nested shadows take effect only when a test lists them in its @Config.
 * NoSandboxActivities is the only one that replaces behaviour.
 */
package com.zenvenor.sethmouth;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.ClinicServer;

/**
 * Runs the app as Android would for the tests and the start command: the replacement server is
 * started once per JVM and the app pointed at it; activities inside tabs run for real (the
 * shadows below intercept nothing, so the platform's own tab code runs).
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Set in the constructor, so once per test class, and always before the class's tests run
		// in the sandbox.
		System.setProperty("sethmouth.url", ClinicServer.shared().baseUrl());
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Without these exclusions the sandbox would load its own copies of these packages.
		// ClinicServer.shared() inside a test would then have separate static state from the
		// server whose URL was published above.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.").doNotAcquirePackage("com.eclipsesource.json.").build();
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * isInAndroidSdk = false because this class is not part of the public SDK. Answering false for
	 * every intent sends each activity start down the ordinary path.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
