/*
 * Posts a request for one deal to the server in the background and, on HTTP 200, logs the integer
 * "result" field of the JSON reply.
 */
package dvms.glucosemeter.task;

import android.os.AsyncTask;

import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;
import dvms.glucosemeter.model.HttpResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DealDetailTask extends AsyncTask<String, Void, HttpResponse> {

	@Override
	protected HttpResponse doInBackground(String... params) {
		try {
			JSONObject json = new JSONObject();
			json.put("flag", "YOUR_API_FLAG");
			json.put("idtag", "DVMS_Glucosemeter_Dealdetail");
			// params[0] must be an integer string; a missing or non-numeric value throws, is
			// caught below, and the task yields null.
			json.put("iddeal", Integer.parseInt(params[0]));
			Map<String, String>map = new HashMap<String, String>();
			AppUtils.logInfo(json.toString());
			// The JSON text is Base64-encoded three times in a row and sent as the single form
			// field "glucose".
			String data = AppUtils.encodeBase64(json.toString());
			data =AppUtils.encodeBase64(data);
			data = AppUtils.encodeBase64(data);
			map.put("glucose", data);
			return HttpRequester.post(HttpRequester.baseUrl, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
		super.onPostExecute(result);
		try {
			// A null result (any failure in the background) ends here silently; non-200 replies
			// are ignored as well.
			if (result != null ) {
				if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
					JSONObject json = new JSONObject(result.getBody());
					int re = json.getInt("result");
					AppUtils.logError("One hit result[" + re + "]");
				}
			} else {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
