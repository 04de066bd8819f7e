/*
 * Drives the map screen end to end. setUp stores a last location, opens ActiMap with the intent
 * that the home popup starts, and keeps the GoogleMap of its map fragment. The tests feed in
 * search words, suggestion rows and simulated GPS fixes. They tap markers and info windows by
 * calling the listeners the screen set on the map. Intents to the already open ActiMap go through
 * controller.newIntent. Screens it opens are taken from the application's started-activity queue,
 * skipping the ad activity.
 */
package dvms.glucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.searchview.PlaceJsonParser;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Kept so the offline test can click the home popup again after the map screen has finished.
	 */
	private MainActivity main;
	private PopupWindow popup;
	/**
	 * Held so later search and suggestion intents reach the same ActiMap instance through
	 * onNewIntent.
	 */
	private ActivityController<ActiMap> controller;
	private ActiMap activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		Application app = AppHost.prepare();
		// Stored as strings; the own-position marker is expected to start at exactly 10.78,
		// 106.69.
		AppUtils.saveGlucosePref(app, "currlat", "10.78");
		AppUtils.saveGlucosePref(app, "currlng", "106.69");
		main = AppHost.launch().get();
		main.findViewById(R.id.topbar_menu).performClick();
		AppHost.idle();
		popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.popup_menu_map).performClick();
		Intent open = nextStarted();
		// deliver depends on this launch mode: a repeated intent to the top ActiMap reaches
		// onNewIntent instead of creating a second screen.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
				app.getPackageManager().getActivityInfo(open.getComponent(), 0).launchMode);
		controller = Robolectric.buildActivity(ActiMap.class, open).setup();
		activity = controller.get();
		AppHost.idle();
		// The map is read only after idling, once the fragment is attached.
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void searchShowsPlacesAndMarkerClicksDrawOneRouteAndInfoWindowOpensThePlace() {
		// Index 0 is taken to be the user's own marker, which exists before any search adds
		// results.
		Marker me = map.getMarkers().get(0);
		assertEquals(activity.getString(R.string.label_title_mymarker), me.getTitle());
		assertEquals(new LatLng(10.78, 106.69), me.getPosition());
		// a new position of the device reaches the marker through the bound location service
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(10.7769);
		fix.setLongitude(106.7009);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppHost.idle();
		// The same Marker object has moved; no second own-position marker was added.
		assertEquals(new LatLng(10.7769, 106.7009), me.getPosition());

		search("pharmacy");
		// Five markers means the own marker plus four search results, two of which are named
		// below.
		AppHost.waitFor(() -> map.getMarkers().size() == 5);
		Marker corner = marker("Corner Pharmacy");
		tap(marker("City Pharmacy"));
		AppHost.waitFor(() -> map.getPolylines().size() == 1);
		// Tapping a second marker must replace the route, not add one: the polyline count stays at
		// one while its last point moves to the newly tapped marker.
		tap(corner);
		AppHost.waitFor(() -> last(map.getPolylines().get(0)).equals(corner.getPosition()));
		assertEquals(1, map.getPolylines().size());

		openInfo(corner);
		List<String> texts = AppHost.texts(follow(ActiPlaceDetail.class));
		assertTrue(texts.toString(), texts.contains("Corner Pharmacy"));
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.label_place_address)
				+ " 88 Trần Hưng Đạo, Phường 7, Quận 5, Hồ Chí Minh, Vietnam"));
		// No field of the detail screen may fall back to the -NA- text.
		assertFalse(texts.toString(), texts.toString().contains("-NA-"));
	}

	@Test
	public void suggestionsShowTheirPlaceOrTheServersDeals() {
		Cursor rows = suggestions("hospital");
		// Two suggestion rows come back for "hospital"; the second one is the named hospital.
		assertEquals(2, rows.getCount());
		rows.moveToPosition(1);
		assertEquals("Red River Hospital", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		choose(rows);
		// Choosing a single place adds only its marker next to the own marker, giving two.
		AppHost.waitFor(() -> map.getMarkers().size() == 2);
		openInfo(marker("Red River Hospital"));
		List<String> texts = AppHost.texts(follow(ActiPlaceDetail.class));
		assertTrue(texts.toString(), texts.contains(activity.getString(R.string.label_place_phone) + " 024 3900 2006"));

		// A deal suggestion works differently. It yields markers for the server's deals: three in
		// all, counting the own marker. Its info window opens the deal screen, not the place
		// screen.
		rows = suggestions("brown rice");
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("Deals: brown rice", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		choose(rows);
		AppHost.waitFor(() -> map.getMarkers().size() == 3);
		// Called only for its built-in check that this marker is present.
		marker("Brown Rice Café");
		openInfo(marker("Green Bowl Salad Bar"));
		texts = AppHost.texts(follow(ActiCategoryDetailDeal.class));
		assertTrue(texts.toString(), texts.containsAll(List.of("Green Bowl Salad Bar", "20% off low-GI lunch bowls")));
	}

	@Test
	public void unknownWordGivesPlaceNotFoundAndUpFinishesAndNoNetworkKeepsTheMapClosed()
			throws Exception {
		// a reply without results parses to no place
		assertTrue(new PlaceJsonParser().parseResults(new JSONObject("{\"status\":\"ZERO_RESULTS\"}"))
				.isEmpty());
		search("dentist");
		// The not-found notice is a dialog fragment added under the tag msgnotice once the empty
		// reply is parsed.
		AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("msgnotice") != null);
		DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("msgnotice");
		assertEquals(activity.getString(R.string.msg_notice_placenotfound),
				((TextView) notice.getDialog().findViewById(android.R.id.message)).getText().toString());
		// The failed search leaves only the own marker on the map.
		assertEquals(1, map.getMarkers().size());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		// With the network off, the same popup item must show the failure toast and start no
		// screen. nextStarted returns null once only ads, or nothing, are queued.
		AppHost.setNetwork(false);
		popup.getContentView().findViewById(R.id.popup_menu_map).performClick();
		assertEquals(main.getString(R.string.msg_network_faile), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	/** Types the word into the action bar's search box and submits it; the system hands it back. */
	private void search(String word) {
		// search_src_text is the platform SearchView's text field. It is looked up from the decor
		// view because the search box lives in the action bar.
		EditText box = (EditText) activity.getWindow().getDecorView().findViewById(R.id.search_src_text);
		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Robolectric only records the ACTION_SEARCH start, so the intent is taken from the queue
		// and delivered by hand.
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		deliver(intent);
	}

	/** The search dialog's query (searchable.xml: the suggest authority, selection " ?"). */
	private Cursor suggestions(String word) {
		Uri uri = Uri.parse("content://dvms.glucosemeter.searchview.PlaceProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		// The projection is null, and the word is the only argument for the " ?" selection.
		return activity.getContentResolver().query(uri, null, " ?", new String[] { word }, null);
	}

	/** The search dialog opens a chosen suggestion with its action and extra data. */
	private void choose(Cursor row) {
		Intent intent = new Intent(Intent.ACTION_VIEW).setComponent(activity.getComponentName());
		// The row's intent-extra-data column becomes EXTRA_DATA_KEY. The cursor is closed right
		// after, so the row must be read first.
		intent.putExtra(SearchManager.EXTRA_DATA_KEY, row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
		row.close();
		deliver(intent);
	}

	/** ActiMap is singleTop and on top, so the intent arrives through onNewIntent. */
	private void deliver(Intent intent) {
		// newIntent hands any intent to the controller's activity, so the target is checked first.
		assertEquals(ActiMap.class.getName(), intent.getComponent().getClassName());
		controller.newIntent(intent);
	}

	private Marker marker(String title) {
		for (Marker marker : map.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		// Failing with the title makes a missing place plain in the test report.
		throw new AssertionError(title + " not on the map");
	}

	/** What the map does when the user taps a marker. */
	private void tap(Marker marker) {
		((GoogleMap.OnMarkerClickListener) ReflectionHelpers.getField(map, "markerClickListener")).onMarkerClick(marker);
	}

	/** What the map does when the user taps a marker's info window. */
	private void openInfo(Marker marker) {
		((GoogleMap.OnInfoWindowClickListener) ReflectionHelpers.getField(map, "infoWindowClickListener"))
				.onInfoWindowClick(marker);
	}

	private static LatLng last(Polyline polyline) {
		List<LatLng> points = polyline.getPoints();
		// Returns the route's final point; it throws if the polyline has no points.
		return points.get(points.size() - 1);
	}

	private <T extends Activity> T follow(Class<T> screen) {
		// A one-element array lets the lambda keep the intent it found, because locals captured by
		// a lambda must be effectively final.
		Intent[] next = new Intent[1];
		AppHost.waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		// Fully sets up the started screen so its view texts can be read.
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** The next screen started, passing over the home screen's full-screen ad (it comes any time). */
	private static Intent nextStarted() {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && next.getComponent().getClassName().equals("ads.lib.AdsActivity"));
		return next;
	}
}
