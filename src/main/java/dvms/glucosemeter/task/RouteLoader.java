package dvms.glucosemeter.task;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import dvms.glucosemeter.ActiMap;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the directions service for a route and draws it on the map in place of the screen's
 * previous route. When no route comes, the previous one stays.
 */
public class RouteLoader {
	/**
	 * Public and not final so that AppHost can point it at the stub server.
	 */
	public static String directionsUrl = "https://maps.example/directions/json";

	private GoogleMap map;
	private ActiMap activity;

	public RouteLoader(GoogleMap map, ActiMap activity) {
		this.map = map;
		this.activity = activity;
	}

	public void fetchDirections(final LatLng from, final LatLng to) {
		new AsyncTask<Void, Void, List<LatLng>>() {
			@Override
			protected List<LatLng> doInBackground(Void... params) {
				try {
					// Each end is sent as "lat,lng"; the encoding turns the comma into %2C.
					String url = directionsUrl + "?origin="
							+ URLEncoder.encode(from.latitude + "," + from.longitude, "UTF-8")
							+ "&destination="
							+ URLEncoder.encode(to.latitude + "," + to.longitude, "UTF-8");
					JSONObject json = new JSONObject(HttpRequester.get(url));
					if (!"OK".equals(json.optString("status"))) {
						return null;
					}
					// Only the first route and its overview line are drawn.
					String points = json.getJSONArray("routes").getJSONObject(0)
							.getJSONObject("overview_polyline").getString("points");
					return decodePolyline(points);
				} catch (Exception e) {
					AppUtils.logError("Route not loaded " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<LatLng> points) {
				// No route leaves the previous line on the map.
				if (points == null || points.isEmpty()) {
					return;
				}
				// The activity holds the single current route line. The old one is removed before
				// the new one is added, so two never show.
				Polyline previous = activity.getPolyline();
				if (previous != null) {
					previous.remove();
				}
				activity.setPolyline(map.addPolyline(new PolylineOptions().addAll(points)
						.width(8).color(Color.BLUE)));
			}
		}.execute();
	}

	/**
	 * Decodes an encoded polyline: per point, the latitude then the longitude change in 1e-5
	 * degrees, each a zigzag-signed number written in 5-bit groups (low first, 0x20 = more to
	 * come) plus 63.
	 */
	private static List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		// A string that ends in the middle of a number throws on charAt, and the caller's catch
		// returns null.
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int i = 0; i < 2; i++) {
				int b;
				int shift = 0;
				int result = 0;
				do {
					// Removing the 63 offset leaves 5 data bits, plus 0x20 when another group
					// follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zigzag: a set low bit means the value is negative. Result 3 gives ~1 = -2, and
				// result 4 gives 2.
				value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			// The values are changes from the previous point, summed in 1e-5 degrees; a sum of
			// 3850000 is 38.5.
			lat += value[0];
			lng += value[1];
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}
}
