/*
 * Builds a JSON click report carrying the ad id given as the first task parameter, Base64-encodes
 * it three times through AdsHttp, and posts it as one form field off the main thread, returning
 * the server's reply.
 */
package ads.lib;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports a click on an ad (params[0], the ad id) to the ad server.
 */
public class ClickReportTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		try {
			JSONObject baseJsonObj = new JSONObject();
			baseJsonObj.put("flag", "YOUR_AD_FLAG");
			baseJsonObj.put("idtag", "YOUR_AD_CLICK_TAG");
			// A missing or non-numeric id throws here, so nothing is posted and the task returns
			// null.
			baseJsonObj.put("id", Integer.parseInt(params[0]));
			String code = AdsHttp.base64Encode(baseJsonObj.toString());
			code = AdsHttp.base64Encode(code);
			code = AdsHttp.base64Encode(code);
			Map<String, String> postdata = new HashMap<String, String>();
			postdata.put("glucose", code);
			return AdsHttp.postForm(postdata);
		} catch (Exception e) {
			Log.i("Error", "click report " + e.getMessage());
		}
		return null;
	}
}
