/*
 * Robolectric tests of the ad library as the app uses it, against the stub server that
 * AppHost.prepare points the ad URL at. Each test launches a screen, then follows what it starts
 * with nextStarted or watches view visibility through AppHost.waitFor, which runs the main looper
 * while background work finishes. Click reports are checked as a rise of one in the stub server's
 * count. The image test runs its own loopback server that breaks off its first answer, to see that
 * a second display fetches the image again.
 */
package ads.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import dvms.glucosemeter.About;
import dvms.glucosemeter.ActiDiary;
import dvms.glucosemeter.AppHost;
import dvms.glucosemeter.MainActivity;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@Test
	public void homeScreenFullAdShowsTheAdAndItsButtonOpensTheLinkAndReportsTheClick() {
		MainActivity home = AppHost.launch().get();
		// The home screen may start other activities before the ad, and nextStarted drops those
		// until an AdsActivity intent turns up.
		Intent adIntent = nextStarted(home, AdsActivity.class.getName());
		assertEquals("Full", adIntent.getStringExtra("type"));
		// Robolectric does not start activities by itself, so the ad screen is built from the
		// captured intent.
		AdsActivity ad = Robolectric.buildActivity(AdsActivity.class, adIntent).setup().get();
		List<String> texts = AppHost.texts(ad);
		assertTrue(texts.toString(), texts.containsAll(List.of("Healthy Recipes",
				"Low-GI recipes for every day, with shopping lists.", ad.getString(R.string.tv_visitpage))));

		// The count is read before the click so the check below holds whatever earlier tests or
		// the launch have reported.
		int clicks = StubServer.clickCount(1);
		ad.findViewById(R.id.download).performClick();
		Intent view = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://healthyrecipes.example", view.getDataString());
		// The report goes out off the main thread, so the test waits for the count instead of
		// asserting at once.
		AppHost.waitFor(() -> StubServer.clickCount(1) == clicks + 1);

		ad.findViewById(R.id.btn_close).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void smallAdSlidesInItsClickOpensTheLinkAndItsCloseButtonHidesIt() {
		MainActivity home = AppHost.launch().get();
		View close = home.findViewById(dvms.glucosemeter.R.id.ad_btn_close);
		View small = home.findViewById(dvms.glucosemeter.R.id.ads_small);
		// The close button turns visible only after the small ad has loaded, so waiting on it
		// waits for the load.
		AppHost.waitFor(() -> close.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, small.getVisibility());

		int clicks = StubServer.clickCount(2);
		small.performClick();
		assertEquals("http://stepcounter.example",
				nextStarted(home, null).getDataString());
		AppHost.waitFor(() -> StubServer.clickCount(2) == clicks + 1);

		// The close button hides at once, but the ad itself stays until a delayed step runs;
		// advancing the main looper by two seconds runs it.
		close.performClick();
		assertEquals(View.GONE, close.getVisibility());
		assertEquals(View.VISIBLE, small.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, small.getVisibility());
	}

	@Test
	public void aboutAndDiaryShowTheirCloseButtonOnceTheSmallAdHasLoaded() {
		// Each screen has its own small ad and close button, so both are checked the same way.
		for (Class<? extends Activity> screen : List.of(About.class, ActiDiary.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			View close = activity.findViewById(dvms.glucosemeter.R.id.ad_btn_close);
			AppHost.waitFor(() -> close.getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void imageCutOffMidwayIsNeitherCachedNorKeptAndTheNextDisplayLoadsItWhole() throws Exception {
		byte[] png = StubServer.class.getResourceAsStream("data/placeholder.png").readAllBytes();
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free loopback port, read back below to build the URL.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		images.createContext("/", exchange -> {
			// A length of 0 sends the body chunked, so the client cannot tell a short body from a
			// whole one by its length.
			exchange.sendResponseHeaders(200, 0);
			if (requests.incrementAndGet() == 1) {
				exchange.getResponseBody().write(png, 0, png.length / 2);
				exchange.getResponseBody().flush();
				// Throwing out of the handler abandons the first exchange with only half the image
				// sent.
				throw new IOException("connection lost");
			}
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		images.start();
		String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/ad.png";
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ImageViewHolder holder = new ImageViewHolder(new ImageView(screen), null);
		holder.setImageUrl(url);
		ImageLoader loader = new ImageLoader(screen);
		List<Bitmap> loaded = new ArrayList<Bitmap>();
		loader.setListener(new ImageLoader.LoadCallback() {
			public void onLoading(ImageViewHolder h) {
			}

			public void onBitmapLoaded(ImageViewHolder h, Bitmap bitmap) {
				loaded.add(bitmap);
			}

			public void onLoadFailed(ImageViewHolder h) {
			}

			public void onBitmapReady(ImageViewHolder h, Bitmap bitmap) {
			}
		});
		loader.display(url, holder, "Full");
		// Waiting for the loader's worker thread to park after the first request means the second
		// display begins only once the broken attempt is over.
		AppHost.waitFor(() -> requests.get() == 1 && loader.worker.getState() == Thread.State.WAITING);
		loader.display(url, holder, "Full");
		AppHost.waitFor(() -> !loaded.isEmpty());
		images.stop(0);
		// Two requests show the half image was not served from a cache; a non-null first bitmap
		// shows the broken attempt delivered none to onBitmapLoaded.
		assertEquals(2, requests.get());
		assertNotNull(loaded.get(0));
	}

	/** The next started activity of the given class (any ACTION_VIEW when null), skipping others. */
	private static Intent nextStarted(Activity activity, String className) {
		ShadowActivity shadow = shadowOf(activity);
		AppHost.waitFor(() -> {
			Intent next = shadow.peekNextStartedActivity();
			// With className null any ACTION_VIEW intent matches; otherwise the component's class
			// name must be equal. Intents that do not match are taken off the queue, so later
			// checks no longer see them.
			while (next != null && !(className == null ? Intent.ACTION_VIEW.equals(next.getAction())
					: next.getComponent() != null && className.equals(next.getComponent().getClassName()))) {
				shadow.getNextStartedActivity();
				next = shadow.peekNextStartedActivity();
			}
			return next != null;
		});
		// Removes and returns the match that the wait above left at the head of the queue.
		return shadow.getNextStartedActivity();
	}
}
