package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the manifest's launcher activity as Android launches it, with the stand-in servers
 * up (app server, beacon cloud, mosquitto). Without a login MainActivity asks UserAuthActivity for the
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
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		harness.startService();
		harness.main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		ShadowActivity.IntentForResult login = shadowOf(harness.main.get()).getNextStartedActivityForResult();
		assertEquals(UserAuthActivity.class.getName(), login.intent.getComponent().getClassName());

		UserAuthActivity welcome = Robolectric.buildActivity(UserAuthActivity.class, login.intent).setup().get();
		for (int id : new int[] { R.id.btnFacebook, R.id.btnSignup, R.id.btnLogin }) {
			assertTrue(welcome.findViewById(id).isShown());
		}
		ScreenHarness.screenshot(welcome, "start");
	}
}
