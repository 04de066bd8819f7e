/*
 * Robolectric tests of the food list screen, whose list the home screen downloads when its foods
 * tile is clicked and stores in GlucoseDatabase per language together with a version. openFoods
 * clicks the tile and builds the ActiFood the home screen asks for, using started to pass over
 * other screens it starts. The tests check the stored version and count, the list with its header,
 * a broken answer leaving the store as it was, and the Vietnamese list with the header's help and
 * food-places links.
 */
package dvms.glucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.http.HttpRequester;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	/** Clicks the foods tile and follows FoodDownloadTask to the ActiFood it starts. */
	static ActiFood openFoods(MainActivity home) {
		((View) home.findViewById(R.id.khauphanan).getParent()).performClick();
		// Robolectric does not start the activity, so it is built from the intent the home screen
		// sent.
		return Robolectric.buildActivity(ActiFood.class, started(home, ActiFood.class)).setup().get();
	}

	/** Waits for the screen to start one of the class, passing over others (the full-screen ad). */
	static Intent started(Activity from, Class<?> screen) {
		// A one-element array lets the lambda set the result; the loop stops taking intents once a
		// match is found, so later ones stay queued.
		Intent[] found = new Intent[1];
		AppHost.waitFor(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void foodsTileStoresTheListWithItsVersionAndActiFoodShowsItUnderTheHeader() {
		MainActivity home = AppHost.launch().get();
		GlucoseDatabase db = GlucoseDatabase.getInstance(home);
		// Version 0 means nothing is stored yet for English before the first download.
		assertEquals(0, db.getVersion("en"));

		ActiFood foods = openFoods(home);
		// The server answers version 3 with 40 English foods; the Vietnamese store is not touched.
		assertEquals(3, db.getVersion("en"));
		assertEquals(40, db.getFoods("en").size());
		assertEquals(0, db.getFoods("vi").size());
		ListView list = (ListView) foods.findViewById(R.id.listKhauPhanAn);
		// One more than the 40 stored foods, because the header counts as a row of the list's
		// adapter.
		assertEquals(41, list.getAdapter().getCount());
		List<String> texts = AppHost.texts(foods);
		int header = texts.indexOf("Healthy food places");
		assertTrue(texts.toString(), header >= 0 && texts.subList(header, texts.size())
				.containsAll(List.of("Help", "Food", "GI", "White rice, boiled", "73")));
		// Each row shows the food's name followed directly by its GI value.
		assertEquals(texts.indexOf("White rice, boiled") + 1, texts.indexOf("73"));

		// same version on the server: nothing is sent, the stored list stays as it is
		foods = openFoods(home);
		assertEquals(3, db.getVersion("en"));
		assertEquals(40, db.getFoods("en").size());
		assertTrue(AppHost.texts(foods).contains("White rice, boiled"));
	}

	@Test
	public void answerCutOffMidwayKeepsTheStoredListAndStillOpensActiFood() throws Exception {
		// This server reads the request, starts a chunked 200 answer, writes the start of a JSON
		// object and then abandons the exchange.
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"version\":4,".getBytes());
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		cut.start();
		MainActivity home = AppHost.launch().get();
		// The URL is switched only after the launch, so only the food download reaches the broken
		// server.
		HttpRequester.baseUrl = "http://127.0.0.1:" + cut.getAddress().getPort() + "/";
		ActiFood foods = openFoods(home);
		cut.stop(0);
		// Version 0 shows nothing from the broken answer was stored; the single adapter row is the
		// header, and the screen still opens.
		assertEquals(0, GlucoseDatabase.getInstance(home).getVersion("en"));
		assertEquals(1, ((ListView) foods.findViewById(R.id.listKhauPhanAn)).getAdapter().getCount());
	}

	@Test
	public void vietnameseListAndTheHeadersHelpAndFoodPlacesLinks() {
		MainActivity home = AppHost.launch().get();
		// The language is switched through the top-bar popup menu's Vietnamese item before the
		// foods are opened.
		home.findViewById(R.id.topbar_menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.popup_menu_vi).performClick();

		ActiFood foods = openFoods(home);
		GlucoseDatabase db = GlucoseDatabase.getInstance(home);
		// Only the chosen language is downloaded: Vietnamese gets version 2 and English stays at
		// 0.
		assertEquals(2, db.getVersion("vi"));
		assertEquals(0, db.getVersion("en"));
		List<String> texts = AppHost.texts(foods);
		assertTrue(texts.toString(), texts.containsAll(List.of("Địa điểm ăn uống lành mạnh", "Cơm trắng", "73")));

		foods.findViewById(R.id.btnHelpKhauPhan).performClick();
		// The help button starts its screen directly, so the next started activity is checked
		// without skipping any.
		assertEquals(HelpKhauPhan.class.getName(),
				shadowOf(foods).getNextStartedActivity().getComponent().getClassName());

		foods.findViewById(R.id.kpa_tv_place).performClick();
		// The food-places link loads deals from the server before starting ActiDealList, so
		// started waits for it.
		ActiDealList deals = Robolectric.buildActivity(ActiDealList.class,
				started(foods, ActiDealList.class)).setup().get();
		assertEquals(3, ((ListView) deals.findViewById(R.id.categorydetail_lv)).getAdapter().getCount());
		assertTrue(AppHost.texts(deals).toString(), AppHost.texts(deals).contains("Quán salad Green Bowl"));
	}
}
