/*
 * Follows the places menu. The home popup loads categories from the server into a dialog, a
 * category opens its deal list, and a deal opens its detail screen with share buttons and a map
 * route. The second test checks two failure cases: no network, and a base URL with no useful
 * answer. In both, only a toast is shown and no dialog opens. FoodTest.started supplies the intent
 * a screen started, and StubServer counts views per deal id.
 */
package dvms.glucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	/**
	 * Serves both the home and detail screens; the popup is read from the application shadow right
	 * after the menu click.
	 */
	private static void clickPopupItem(android.app.Activity screen, int item) {
		screen.findViewById(R.id.topbar_menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	@Test
	public void placeCategoryDealDetailWithViewReportSharingAndMap() {
		MainActivity home = AppHost.launch().get();
		clickPopupItem(home, R.id.popup_menu_place);
		// The category dialog appears only after the server answers, so the test waits for it.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.idle();
		ListView rows = categories.getListView();
		assertEquals(List.of("Healthy eating", "Pharmacies", "Clinics and hospitals", "Fitness and sport"),
				AppHost.texts(rows));
		// each row's picture comes from the server through UrlImageLoader
		AppHost.waitFor(() -> ((ImageView) rows.getChildAt(3).findViewById(R.id.item_category_img))
				.getDrawable() instanceof BitmapDrawable);
		// Passes the row view, position 1 and that row's id, as a real tap on the second category
		// would.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getAdapter().getItemId(1));

		ActiDealList list = Robolectric.buildActivity(ActiDealList.class,
				FoodTest.started(home, ActiDealList.class)).setup().get();
		assertFalse(categories.isShowing());
		ListView deals = (ListView) list.findViewById(R.id.categorydetail_lv);
		assertEquals(List.of("An Tam Pharmacy", "Ha Thanh Pharmacy"), AppHost.texts(deals));

		// The view count for deal 202 is read before the click, so the increase can be checked
		// afterwards.
		int views = StubServer.viewCount(202);
		deals.getChildAt(1).findViewById(R.id.item_category_rela_info).performClick();
		Intent open = FoodTest.started(list, ActiCategoryDetailDeal.class);
		// Opening a detail reports a view to the server; the count must rise by exactly one.
		AppHost.waitFor(() -> StubServer.viewCount(202) == views + 1);
		ActiCategoryDetailDeal detail = Robolectric.buildActivity(ActiCategoryDetailDeal.class, open)
				.setup().get();
		assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(List.of(
				"Ha Thanh Pharmacy", "Free blood sugar test on Sundays",
				"Diabetes medicines and glucose meters, pharmacist advice in the evening.",
				"Contact: Vũ Quang Huy", "Address: 56 Tây Sơn, Đống Đa, Hà Nội", "Phone: 024 3900 1202")));

		String link = "http://hathanh.example", title = "Ha Thanh Pharmacy";
		// The first two share buttons start view intents whose URLs carry the encoded link and
		// title. The third passes the link as it is.
		assertEquals("https://www.facebook.com/sharer.php?u=" + Uri.encode(link) + "&t='"
				+ Uri.encode(title) + "'", click(detail, R.id.deal_share_facebook).getDataString());
		assertEquals("https://twitter.com/share?text=" + Uri.encode(link + " " + title),
				click(detail, R.id.deal_share_twitter).getDataString());
		assertEquals("https://plus.google.com/share?url=" + link,
				click(detail, R.id.deal_share_googleplus).getDataString());
		// SMS goes through ACTION_SENDTO with an empty smsto: address, and the title and link in
		// sms_body separated by a newline.
		Intent sms = click(detail, R.id.deal_share_sms);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(title + "\n" + link, sms.getStringExtra("sms_body"));
		// The email button's started intent wraps the mail intent under EXTRA_INTENT, and its
		// subject is percent-encoded.
		Intent email = click(detail, R.id.deal_share_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertTrue(email.getDataString(), email.getDataString().startsWith("mailto:?subject=Ha%20Thanh%20Pharmacy&body="));

		// the deal's map: with a known last location, its marker and a route to it come 3 s after
		// the map loads
		AppUtils.saveGlucosePref(detail, "currlat", "21.0285");
		AppUtils.saveGlucosePref(detail, "currlng", "105.8542");
		clickPopupItem(detail, R.id.popup_menu_map);
		ActiMap map = Robolectric.buildActivity(ActiMap.class,
				FoodTest.started(detail, ActiMap.class)).setup().get();
		GoogleMap markers = ((SupportMapFragment) map.getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		// Moves the main looper clock forward three seconds so the delayed marker and route step
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppHost.waitFor(() -> markers.getPolylines().size() == 1);
		// The deal's marker is the last one added, after the own-position marker.
		Marker deal = markers.getMarkers().get(markers.getMarkers().size() - 1);
		assertEquals(title, deal.getTitle());
		assertEquals(new LatLng(21.0170, 105.8290), deal.getPosition());
		List<LatLng> route = markers.getPolylines().get(0).getPoints();
		assertEquals(deal.getPosition(), route.get(route.size() - 1));
	}

	/**
	 * Returns the intent the button started, or null if it started none.
	 */
	private static Intent click(android.app.Activity screen, int button) {
		screen.findViewById(button).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void placeWithoutNetworkOrWithoutAnswerOnlyShowsAMessage() {
		MainActivity home = AppHost.launch().get();
		// The network is switched off before the click, so the popup item must stop at the toast.
		AppHost.setNetwork(false);
		clickPopupItem(home, R.id.popup_menu_place);
		assertEquals(home.getString(R.string.msg_network_faile), ShadowToast.getTextOfLatestToast());

		AppHost.setNetwork(true);
		// The network is back, but the base URL points at a path the server does not serve, so the
		// request gets no data.
		HttpRequester.baseUrl = StubServer.start() + "/no-such-page";
		// Reuses the popup from the first click and clicks its item directly.
		View place = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_menu_place);
		place.performClick();
		AppHost.waitFor(() -> home.getString(R.string.msg_server_no_data).equals(ShadowToast.getTextOfLatestToast()));
		// Only the no-data toast appears; no category dialog was shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
