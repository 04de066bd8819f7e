/*
 * Posts a map of form fields to serverUrl as multipart/form-data and returns the response body as
 * one string. Each entry becomes one part named by its key, with the value written as UTF-8 bytes.
 * Returns null on a connection or I/O failure, and also when the server answers "[]".
 */
package ads.lib;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public class AdsHttp {

	/**
	 * Public and mutable, so the target can be changed before a request.
	 */
	public static String serverUrl = "http://ads.example/Glucosemeternew.php";

	public static String postForm(Map<String, String> postdata) {
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		String response = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Separates the parts: each part opens with "--" plus this value, and the body ends with
		// "--", this value and "--".
		String boundary = "---------------------------14737809831466499882746641449";

		URL url = null;
		try {
			url = new URL(serverUrl);
			connection = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Allow Inputs & Outputs
		connection.setDoInput(true);
		// Output must be enabled before getOutputStream so the request can carry a body.
		connection.setDoOutput(true);
		connection.setUseCaches(false);

		// Enable POST method

		try {
			// Method and header must be set before the stream is opened; once connected,
			// setRequestMethod throws ProtocolException.
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Content-Type",

			"multipart/form-data;" + "boundary=" + boundary);

			outputStream = new DataOutputStream(connection.getOutputStream());

		} catch (ProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		try {

			for (String key : postdata.keySet()) {
				// Keys go through writeBytes, which keeps only the low byte of each char, so they
				// must be ASCII; values go through toUtf8Bytes.
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\""
								+ key + "\"" + lineEnd + lineEnd);
				Log.i("Connect HTTP: ", "=====>" + key + ": "
						+ postdata.get(key));
				outputStream.write(toUtf8Bytes(postdata.get(key) + lineEnd));

			}
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			outputStream.flush();
			outputStream.close();

			// server response
			BufferedReader reader = null;
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			String line = "";
			String data = "";
			// readLine strips line breaks, so a multi-line reply is joined with no separator.
			while ((line = reader.readLine()) != null) {
				data += line;

			}
			Log.i("Connect HTTP: ", data);
			// A reply of "[]" means no ad and comes back as null.
			if (!data.equals("[]"))
				response = data;
			reader.close();

			return response;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, after the return value is fixed.
			connection.disconnect();
		}
		return response;

	}

	/**
	 * Falls back to the platform default charset if UTF-8 is unsupported.
	 */
	public static byte[] toUtf8Bytes(String s) {

		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return s.getBytes();
		}
	}

	/**
	 * Base64.DEFAULT wraps the output with line breaks; returns "" if UTF-8 encoding fails.
	 */
	public static String base64Encode(String data) {
		String base64 = "";
		try {

			base64 = Base64.encodeToString(data.getBytes("UTF-8"),
					Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return base64;
	}
}
