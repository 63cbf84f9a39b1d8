/*
 * Checks how BelmelixURLImageView sizes the ImageLoaderJob objects it is given and loads their
 * images. setUp fixes ImageLoader's static display metrics at 1080 by 2400 pixels and density 2.
 * network picks the mobile-data picture preference, and view builds a view from a scale mode
 * attribute and jobs. Measuring the view is what writes width and height into the jobs. One test
 * loads a real image from the app server, and one draws the round profile view with no image.
 */
package net.belmelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;

import net.belmelix.ImageLoader;
import net.belmelix.ImageLoaderJob;
import net.belmelix.R;
import net.belmelix.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UiImageViewTest {
    private Application app;
    private DisplayMetrics savedMetrics;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The metrics are static and shared by every test in the process, so the old value is kept
        // for tearDown to restore.
        savedMetrics = ImageLoader.displayMetrics;
        ImageLoader.displayMetrics = new DisplayMetrics();
        ImageLoader.displayMetrics.widthPixels = 1080;
        ImageLoader.displayMetrics.heightPixels = 2400;
        ImageLoader.displayMetrics.density = 2f;
    }

    @After
    public void tearDown() {
        ImageLoader.displayMetrics = savedMetrics;
    }

    private void network(boolean mobileHqPics) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("enable_mobile_hq_pics", mobileHqPics).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported disconnected and mobile connected, so the preference set above is the
        // one the mobile-data case reads.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private BelmelixURLImageView view(String scaleMode, ImageLoaderJob... jobs) {
        BelmelixURLImageView view = new BelmelixURLImageView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.scaleMode, scaleMode).build());
        view.setLoaderJobs(jobs);
        return view;
    }

    private static ImageLoaderJob job() {
        // Each call gives a new job, since measuring writes its size.
        return new ImageLoaderJob(7, (byte) 2, (byte) 1, null, (byte) 1);
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /** The scale mode picks the size asked of the image host. */
    @Test
    public void scaleModesSizeTheJobs() {
        network(true);
        ImageLoaderJob wide = job();
        BelmelixURLImageView banner = view("wide", wide);
        banner.measure(exactly(1080), exactly(1000));
        // The 1000 offered height is not kept: the view measures 340 tall, and the job gets 1080
        // by 340.
        assertEquals(340, banner.getMeasuredHeight());
        assertEquals(1080, wide.width);
        assertEquals(340, wide.height);

        ImageLoaderJob small = job();
        ImageLoaderJob full = job();
        // In screen mode the 300 by 300 measure does not set the sizes. The last job gets 1080 by
        // 1920, and the first gets exactly half of that, 540 by 960.
        view("screen", small, full).measure(exactly(300), exactly(300));
        assertEquals(1080, full.width);
        assertEquals(1920, full.height);
        assertEquals(540, small.width);
        assertEquals(960, small.height);
    }

    /** On mobile data without high-quality pictures only the first job loads, at size / density. */
    @Test
    public void mobileDataWithoutHqPicturesLoadsOneSmallImage() {
        network(false);
        ImageLoaderJob small = job();
        ImageLoaderJob full = job();
        view("measured", small, full).measure(exactly(720), exactly(1280));
        // 720 by 1280 divided by the density of 2 gives 360 by 640. The second job's width stays
        // 0, so it was never sized.
        assertEquals(360, small.width);
        assertEquals(640, small.height);
        assertEquals(0, full.width);
    }

    /** Sized by its measure, the view loads its image from the image host, then reset clears it. */
    @Test
    public void viewShowsTheImageFromTheHost() throws Exception {
        network(true);
        AppServer server = new AppServer();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.start()).commit();
            // The static flag is cleared so init runs again in this test, even if an earlier one
            // set it.
            ReflectionHelpers.setStaticField(ImageLoader.class, "initialized", false);
            ImageLoader.init(app);
            ImageLoader.createCacheDirs();
            BelmelixURLImageView view = view("measured", job());
            view.measure(exactly(200), exactly(100));
            long end = System.currentTimeMillis() + 10000;
            // The image arrives asynchronously, and idling the main looper lets posted work run.
            // The loop stops after ten seconds so the assertion below reports the failure.
            while (view.getDrawable() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(view.getDrawable());
            assertEquals(View.VISIBLE, view.getVisibility());
            view.reset();
            assertNull(view.getDrawable());
            assertEquals(View.INVISIBLE, view.getVisibility());
        } finally {
            // Stopping in finally shuts the server down even when an assertion fails.
            server.stop();
        }
    }

    /** The round profile picture is laid out and drawn before it has an image. */
    @Test
    public void roundProfileImageWithoutAnImageIsLaidOutAndDrawn() {
        BelmelixRoundedProfileImageView view = new BelmelixRoundedProfileImageView(app);
        view.measure(exactly(72), exactly(72));
        view.layout(0, 0, 72, 72);
        // The check is that measure, layout and draw throw nothing while the view has no image.
        view.draw(new Canvas(Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888)));
        assertEquals(72, view.getWidth());
    }
}
