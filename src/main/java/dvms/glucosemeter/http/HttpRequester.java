/*
 * Sends blocking HTTP requests with HttpURLConnection and reads whole response bodies as UTF-8
 * text, with line breaks dropped. post form-encodes a map, writes it as the request body and
 * returns the status code and body in an HttpResponse, or null if anything throws. postJson builds
 * that map from a JSON object and sends it to baseUrl. get reads a body only when the status is
 * 200. Every step logs through AppUtils, whose switch decides what is printed.
 */
package dvms.glucosemeter.http;

import dvms.glucosemeter.model.HttpResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequester {
	private static final String TAG = "dvms.glucosemeter.f.a";
	public static String baseUrl = "https://server.example/Glucosemeternew.php";
	/**
	 * Any exception, such as an unreachable host or a null params map, gives null, so callers must
	 * check for null before reading the status code.
	 */
	public static HttpResponse post(String Url, Map<String, String> params) {
		String resultStr = "";
		HttpResponse result = null;
		try {
			AppUtils.logDebug("url: " + Url);
			result = new HttpResponse();
			URL url = new URL(Url);
			String postData = encodeParams(params);
			// After URL-encoding the data is plain ASCII, so this byte count equals the string
			// length.
			byte[] postDataBytes = postData.getBytes("UTF-8");
			int postDataLength = postDataBytes.length;

			AppUtils.logInfo(url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			conn.setRequestProperty("Expect", "100-continue");
			conn.setRequestProperty("Accept-charset", "UTF-8");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Length",
					Integer.toString(postDataLength));
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Cache-Control", "no-cache");
			AppUtils.logDebug("Vao post data");

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(postDataBytes);
			dos.flush();
			dos.close();
			BufferedReader in;
			int responseCode = conn.getResponseCode();
			AppUtils.logDebug("Server send message ==> "
					+ conn.getResponseMessage());
			AppUtils.logDebug("Response code = " + responseCode);

			// A 200 response is read from the input stream; any other status is read from the
			// error stream, or from an empty stream when there is none. A failed request therefore
			// still returns its code with a possibly empty body.
			if (responseCode == HttpURLConnection.HTTP_OK) { // 200
				result.setStatusCode(conn.getResponseCode());
				in = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					// readLine strips line endings, so a body with several lines comes back joined
					// into one.
					resultStr += line;
				}
			} else {
				result.setStatusCode(conn.getResponseCode());
				AppUtils.logInfo("thong bao loi~~~~~~~~~~");
				InputStream error = conn.getErrorStream();
				in = new BufferedReader(new InputStreamReader(error != null ? error
						: new ByteArrayInputStream(new byte[0]), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					resultStr += line;
				}
			}
			in.close();
			conn.disconnect();

			result.setBody(resultStr);
			AppUtils.logInfo("response = " + resultStr);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Posts a request to the app's server as it reads them: the JSON, Base64-encoded three times,
	 * under "glucose".
	 */
	public static HttpResponse postJson(JSONObject json) {
		// Each pass also encodes the line breaks that Base64.DEFAULT added in the pass before;
		// every pass grows the text by about four thirds plus newlines.
		String data = AppUtils.encodeBase64(json.toString());
		data = AppUtils.encodeBase64(data);
		data = AppUtils.encodeBase64(data);
		Map<String, String> map = new HashMap<String, String>();
		map.put("glucose", data);
		return post(baseUrl, map);
	}

	/**
	 * The body of a GET on url, or null when the answer is not 200. Call it off the main thread.
	 */
	public static String get(String url) throws Exception {
		AppUtils.logInfo(url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Unlike post, exceptions reach the caller. The finally block disconnects on every path,
		// including the null return.
		try {
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// getResponseCode opens the connection and sends the request, so the timeouts must be
			// set before it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),
					"UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				body.append(line);
			}
			in.close();
			return body.toString();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Joins URL-encoded key=value pairs with &, in the map's iteration order; for example a=1 and
	 * b=x y give a=1&b=x+y. The trailing & is cut, and an empty map gives an empty string. A null
	 * value makes URLEncoder throw NullPointerException, which post turns into a null result.
	 */
	private static String encodeParams(Map<String, String> params) {
		String postParams = "";
		for (String key : params.keySet()) {
			try {
				postParams += URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(params.get(key), "UTF-8") + "&";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// cut "&" at the end
		postParams = postParams.substring(0, Math.max(postParams.length() - 1, 0));
		AppUtils.logError("**********postData = " + postParams);
		return postParams;
	}
}
