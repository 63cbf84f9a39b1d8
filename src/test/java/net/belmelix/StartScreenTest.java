package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the manifest's launcher activity as Android launches it, with the stand-in servers
 * up (app server, beacon cloud, mosquitto). Without a login it hands on to MainActivity, which asks UserAuthActivity for the
 * login: the welcome screen. Its picture is saved as target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartScreenTest {
	private ScreenHarness harness;

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void launcherShowsTheWelcomeScreen() throws Exception {
		harness = new ScreenHarness(true);
		Intent launch = harness.app.getPackageManager().getLaunchIntentForPackage(harness.app.getPackageName());
		UserAuthActivity launcher = (UserAuthActivity) Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		harness.startService();
		harness.main = Robolectric.buildActivity(MainActivity.class, next).setup();
		ShadowActivity.IntentForResult login = shadowOf(harness.main.get()).getNextStartedActivityForResult();
		assertEquals(UserAuthActivity.class.getName(), login.intent.getComponent().getClassName());

		ActivityController<UserAuthActivity> auth = Robolectric.buildActivity(UserAuthActivity.class, login.intent);
		shadowOf(auth.get()).setCallingActivity(new ComponentName(harness.app, MainActivity.class));
		UserAuthActivity welcome = auth.setup().get();
		for (int id : new int[] { R.id.btnFacebook, R.id.btnSignup, R.id.btnLogin }) {
			assertTrue(welcome.findViewById(id).isShown());
		}
		ScreenHarness.screenshot(welcome, "start");
	}
}
