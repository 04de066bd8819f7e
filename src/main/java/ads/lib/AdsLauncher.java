/*
 * Fetches an interstitial ad once per instance and opens AdsActivity with it. launch either reuses
 * the cached adJson or starts AdsFetchTask, which posts a triple Base64-encoded JSON request on a
 * background thread. Back on the UI thread, the task caches the reply and starts AdsActivity. The
 * loading flag makes repeated launch calls return at once while a fetch runs. isNotInstalled
 * decides whether the ad is shown, and finishOnDone lets the caller's activity close afterwards.
 */
package ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsLauncher {

	private Activity activity;
	private String language;
	private String type;
	private String typeDevice = "Android";
	private String adJson;
	/**
	 * Set before the task starts and cleared in handleResult.
	 */
	private boolean loading = false;

	public AdsLauncher(Activity activity, String lang, String type) {
		this.activity = activity;
		this.language = lang;
		this.type = type;
	}

	/**
	 * With finishOnDone true, the calling activity is finished after the ad starts, or straight
	 * away if the ad is skipped.
	 */
	public void launch(boolean finishOnDone) {
		if (loading) {
			return;
		}

		if (adJson != null) {
			if (isNotInstalled(adJson)) {
				Intent intent = new Intent(activity, AdsActivity.class);
				intent.putExtra("data", adJson);
				activity.startActivity(intent);
				if (finishOnDone) {
					activity.finish();
				}
			}
			if (finishOnDone) {
				activity.finish();
			}
		} else {
			loading = true;
			new AdsFetchTask(finishOnDone).execute();
		}
	}

	/**
	 * Returns false only when PackageManager finds a package named by the ad's "link". Every other
	 * path returns true: the inner catch returns true when "showinstalled" is an int whatever its
	 * value, and the outer catch returns true for bad JSON or a missing key.
	 */
	private boolean isNotInstalled(String adJson) {
		PackageManager pkMng = activity.getPackageManager();
		try {
			JSONObject obj = new JSONObject(adJson);
			String link = obj.isNull("link") ? "" : obj.getString("link");
			// the result of this check is not used
			link.startsWith("http://");
			try {
				pkMng.getPackageInfo(
						obj.getString("link"), PackageManager.GET_ACTIVITIES);
				return false;
			} catch (Exception exxx) {
				// a missing "showinstalled" value is handled by the outer catch
				obj.getInt("showinstalled");
				return true;
			}

		} catch (Exception e) {
			Log.i("Error", e.getMessage());
			return true;
		}

	}

	/**
	 * Runs fetchAdJson off the UI thread and handleResult on it.
	 */
	private class AdsFetchTask extends AsyncTask<Void, Void, String> {

		private boolean finishOnDone;

		public AdsFetchTask(boolean finishOnDone) {
			this.finishOnDone = finishOnDone;
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchAdJson(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			// Cleared first, so a later launch can fetch again even if this reply was null.
			loading = false;
			if (result != null) {

				// A non-null reply is kept, so the next launch skips the network.
				adJson = result;
				if (isNotInstalled(adJson)) {
					Intent intent = new Intent(activity, AdsActivity.class);
					intent.putExtra("data", result);
					// Only this path adds the "type" extra; the cached path in launch sends just
					// "data".
					intent.putExtra("type", type);
					activity.startActivity(intent);

				}
			}
			if (finishOnDone) {
				activity.finish();
			}
		}

		protected String fetchAdJson(Void... params) {
			String adsBanner = null;
			JSONObject baseJsonObj = new JSONObject();
			try {
				baseJsonObj.put("flag", "YOUR_AD_FLAG");
				baseJsonObj.put("idtag", "YOUR_AD_ID_TAG");
				baseJsonObj.put("language", language);
				baseJsonObj.put("type", type);
				baseJsonObj.put("typedevice",typeDevice);
				// liet ke ls ung dung da cai de troc do
				JSONArray array = new JSONArray();
				// Each installed package name becomes an object {"packagename": name} in a JSON
				// array.
				List<String> list = PackageUtils.getInstalledPackages(activity);
				Log.w("warning", "danh sach apps dda cai roi = " + list.size());
				for (int i = 0; i < list.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put("packagename", list.get(i));
					array.put(obj);

				}
				baseJsonObj.put("installed", array);
				// This second put replaces the array under the same key, so the request carries an
				// empty string there.
				baseJsonObj.put("installed", "");
				String encode1 = baseJsonObj.toString();
				Log.i("iiiiiiiii", encode1);
				// The JSON is Base64-encoded three times, each pass encoding the previous output,
				// line breaks included, and then sent as the "glucose" field.
				String ecode2 = AdsHttp.base64Encode(encode1);
				String code3 = AdsHttp.base64Encode(ecode2);
				String code4 = AdsHttp.base64Encode(code3);
				Map<String, String> postdata = new HashMap<String, String>();
				postdata.put("glucose", code4);
				adsBanner = AdsHttp.postForm(postdata);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null on any failure, which handleResult treats as no ad.
			return adsBanner;
		}

	}
}
