package dvms.glucosemeter.task;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import dvms.glucosemeter.ActiPlaceDetail;
import dvms.glucosemeter.R;
import dvms.glucosemeter.dialog.MessageDialog;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Gets one place from the place details service by its id (params[0]), or, with setParseOnly,
 * reads params[0] as a details response already fetched. The place opens in ActiPlaceDetail; a
 * place that cannot be had shows the "place not found" dialog.
 */
public class PlaceDetailTask extends AsyncTask<String, Void, Bundle> {
	/**
	 * Public and not final so that AppHost can point it at the stub server.
	 */
	public static String detailsUrl = "https://maps.example/place/details/json";

	private Activity activity;
	private FragmentManager fragmentManager;
	private boolean parseOnly = false;

	public PlaceDetailTask(Activity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	public void setParseOnly(boolean parseOnly) {
		this.parseOnly = parseOnly;
	}

	@Override
	protected Bundle doInBackground(String... params) {
		// A null from fetchDetails makes parsing fail inside parseDetails. The result is null and
		// the not-found dialog shows.
		String json = parseOnly ? params[0] : fetchDetails(params[0]);
		return parseDetails(json);
	}

	@Override
	protected void onPostExecute(Bundle place) {
		super.onPostExecute(place);
		if (place != null) {
			Intent intent = new Intent(activity, ActiPlaceDetail.class);
			intent.putExtra("place_detail", place);
			activity.startActivity(intent);
		} else if (!activity.isFinishing()) {
			MessageDialog.newInstance(R.string.app_name, R.string.msg_notice_placenotfound)
					.show(fragmentManager, "msgnotice");
		}
	}

	/**
	 * The details service's response for placeId, or null when it could not be reached. Call it
	 * off the main thread.
	 */
	public static String fetchDetails(String placeId) {
		try {
			// The id is URL-encoded, so reserved characters in it stay inside the one query
			// parameter.
			return HttpRequester.get(detailsUrl + "?placeid=" + URLEncoder.encode(placeId, "UTF-8"));
		} catch (Exception e) {
			AppUtils.logError("Place details not loaded " + e);
			return null;
		}
	}

	/**
	 * The place of a details response, under the keys ActiPlaceDetail reads, with "-NA-" for a
	 * field the place lacks. Null when the status is not OK or the place has no position.
	 */
	public static Bundle parseDetails(String json) {
		try {
			JSONObject response = new JSONObject(json);
			// optString gives "" for a missing status, which counts the same as any status other
			// than OK.
			if (!"OK".equals(response.optString("status"))) {
				return null;
			}
			JSONObject result = response.getJSONObject("result");
			// A missing geometry or location throws and is caught, which is what makes a place
			// without a position come back null.
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			Bundle place = new Bundle();
			// getString turns the numeric coordinates into text, and ActiPlaceDetail reads them as
			// strings.
			place.putString("lat", location.getString("lat"));
			place.putString("lng", location.getString("lng"));
			place.putString("name", getString(result, "name"));
			place.putString("vicinity", getString(result, "vicinity"));
			place.putString("formatted_address", getString(result, "formatted_address"));
			// The bundle key differs from the response key "formatted_phone_number".
			place.putString("formatted_phone", getString(result, "formatted_phone_number"));
			place.putString("website", getString(result, "website"));
			place.putString("user_ratings_total", getString(result, "user_ratings_total"));
			place.putString("international_phone_number",
					getString(result, "international_phone_number"));
			place.putString("url", getString(result, "url"));
			return place;
		} catch (Exception e) {
			AppUtils.logError("Place details not parsed " + e);
			return null;
		}
	}

	private static String getString(JSONObject json, String key) {
		// isNull covers both a missing key and a JSON null. A number such as user_ratings_total
		// comes back as its text, e.g. "120".
		return json.isNull(key) ? "-NA-" : json.optString(key);
	}
}
