package dvms.glucosemeter.searchview;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import dvms.glucosemeter.R;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;
import dvms.glucosemeter.model.Deal;
import dvms.glucosemeter.model.HttpResponse;
import dvms.glucosemeter.task.PlaceDetailTask;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Answers the map's search box: suggestions while typing, place search results (5 columns), and
 * for a chosen suggestion either the place (6 columns) or the app server's deals for the words
 * (14 columns). The query is selectionArgs[0]; nothing found gives an empty cursor.
 */
public class PlaceProvider extends ContentProvider {
	private static final String AUTHORITY = "dvms.glucosemeter.searchview.PlaceProvider";
	public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/search");
	public static final Uri DETAILS_URI = Uri.parse("content://" + AUTHORITY + "/details");

	/**
	 * The text search endpoint; searchPlaces appends the query and, when known, the location.
	 */
	public static String searchUrl = "https://maps.example/place/textsearch/json";
	/**
	 * The user's position as ActiMap last got it; empty until then. It biases the place search
	 * and goes with the deal search.
	 */
	public static String latitude = "";
	public static String longitude = "";

	private static final int SUGGESTIONS = 1;
	private static final int SEARCH = 2;
	private static final int DETAILS = 3;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// SUGGEST_URI_PATH_QUERY is the path the search framework asks for suggestions on.
		uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS);
		uriMatcher.addURI(AUTHORITY, "search", SEARCH);
		uriMatcher.addURI(AUTHORITY, "details", DETAILS);
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up; every query works from its arguments and the static position.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// A missing or empty query gives an empty cursor in each branch below.
		String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0]
				: null;
		switch (uriMatcher.match(uri)) {
		case SUGGESTIONS:
			return getSuggestions(query);
		case SEARCH:
			return getSearchResults(query);
		case DETAILS:
			return getDetails(query);
		default:
			// Unknown URIs get null rather than a cursor.
			return null;
		}
	}

	/**
	 * One row per place found, then one row for the deals when the server has some for the
	 * words. A row's extra data is what DETAILS_URI gets when it is chosen.
	 */
	private Cursor getSuggestions(String query) {
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA });
		if (isEmpty(query)) {
			return cursor;
		}
		// Ids count from 0, so every suggestion row has its own _ID.
		int id = 0;
		for (HashMap<String, String> place : searchPlaces(query)) {
			cursor.addRow(new Object[] { id++, place.get("place_name"),
					place.get("formatted_address"), place.get("place_id") });
		}
		// Asks the server only to decide whether to offer a deals row; choosing that row fetches
		// the deals again through getDetails.
		if (!searchDeals(query).isEmpty()) {
			// The extra data is the words themselves; getDetails falls back to the deal search
			// when parseDetails finds no place for them.
			cursor.addRow(new Object[] { id,
					getContext().getString(R.string.suggest_deals, query), null, query });
		}
		return cursor;
	}

	/**
	 * Columns: title, address, latitude, longitude, place id.
	 */
	private Cursor getSearchResults(String query) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "title", "description", "lat",
				"lng", "place_id" });
		if (isEmpty(query)) {
			return cursor;
		}
		for (HashMap<String, String> place : searchPlaces(query)) {
			// lat and lng go in as the strings the parser gave.
			cursor.addRow(new Object[] { place.get("place_name"),
					place.get("formatted_address"), place.get("lat"), place.get("lng"),
					place.get("place_id") });
		}
		return cursor;
	}

	/**
	 * The place with that id (name, address, latitude, longitude, place id, details JSON), or,
	 * when the details service does not know it, the server's deals for argument as words.
	 */
	private Cursor getDetails(String argument) {
		if (isEmpty(argument)) {
			return new MatrixCursor(new String[] { "name", "address", "lat", "lng", "place_id",
					"json" });
		}
		// These requests wait for the network, as do the searches below, so query belongs off the
		// main thread.
		String json = PlaceDetailTask.fetchDetails(argument);
		Bundle place = PlaceDetailTask.parseDetails(json);
		if (place != null) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "name", "address", "lat",
					"lng", "place_id", "json" });
			// The argument comes back as place_id, and json holds the raw details reply.
			cursor.addRow(new Object[] { place.getString("name"),
					place.getString("formatted_address"), place.getString("lat"),
					place.getString("lng"), argument, json });
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, "iddeal", "title",
				"hotdescription", "description", "latitude", "longitude", "hot", "image",
				"contact", "address", "phone", "link", "avatar" });
		// With no deals, the 14-column cursor stays empty.
		int id = 0;
		for (Deal deal : searchDeals(argument)) {
			cursor.addRow(new Object[] { id++, deal.getId(), deal.getTitle(),
					deal.getHotDescription(), deal.getDescription(), deal.getLatitude(),
					deal.getLongitude(), deal.getHot(), deal.getImage(), deal.getContact(),
					deal.getAddress(), deal.getPhone(), deal.getLink(), deal.getAvatar() });
		}
		return cursor;
	}

	/**
	 * Places of the text search, near the user when the position is known. Places without a
	 * position are left out.
	 */
	private List<HashMap<String, String>> searchPlaces(String query) {
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		try {
			String url = searchUrl + "?query=" + URLEncoder.encode(query, "UTF-8");
			if (!isEmpty(latitude) && !isEmpty(longitude)) {
				// The position is sent as one encoded "lat,lng" value: 10.77 and 106.69 become
				// 10.77%2C106.69.
				url += "&location=" + URLEncoder.encode(latitude + "," + longitude, "UTF-8");
			}
			JSONObject json = new JSONObject(HttpRequester.get(url));
			// Any other status, such as no results, gives an empty list.
			if (!"OK".equals(json.optString("status")) || json.isNull("results")) {
				return places;
			}
			for (HashMap<String, String> place : new PlaceJsonParser().parseResults(json)) {
				// Places without a position are left out, as result rows carry lat and lng.
				if (!isEmpty(place.get("lat")) && !isEmpty(place.get("lng"))) {
					places.add(place);
				}
			}
		} catch (Exception e) {
			// Failures are logged and give the places kept so far.
			AppUtils.logError("Place search failed " + e);
		}
		return places;
	}

	/**
	 * The app server's deals for the words, posted like the app's other requests.
	 */
	private List<Deal> searchDeals(String words) {
		try {
			JSONObject json = new JSONObject();
			json.put("flag", "YOUR_API_FLAG");
			json.put("idtag", "DVMS_Glucosemeter_SearchDeal");
			json.put("language", AppUtils.getLocaleCode());
			json.put("keyword", words);
			// The position is still empty strings if ActiMap has not got it yet.
			json.put("lat", latitude);
			json.put("lng", longitude);
			AppUtils.logInfo(json.toString());
			HttpResponse response = HttpRequester.postJson(json);
			// No response, a status other than 200, or no "deals" key all give an empty list.
			if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				JSONObject body = new JSONObject(response.getBody());
				if (!body.isNull("deals")) {
					return new DealJsonParser().parseDeals(body.getJSONArray("deals"));
				}
			}
		} catch (Exception e) {
			AppUtils.logError("Deal search failed " + e);
		}
		return new ArrayList<Deal>();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only: insert, delete and update change nothing.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
