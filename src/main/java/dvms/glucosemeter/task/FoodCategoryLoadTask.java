package dvms.glucosemeter.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.Toast;

import dvms.glucosemeter.ActiDealList;
import dvms.glucosemeter.R;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;
import dvms.glucosemeter.model.HttpResponse;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the deals of one category from the server and lists them in ActiDealList; without a
 * category it asks for category 1, the food places. A toast tells when the server gives none.
 */
public class FoodCategoryLoadTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private int categoryId;
	private AppCompatDialog progressDialog;

	public FoodCategoryLoadTask(Context context) {
		this(context, 1);
	}

	public FoodCategoryLoadTask(Context context, int categoryId) {
		this.context = context;
		this.categoryId = categoryId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = AppUtils.showProgressDialog(context);
	}

	/**
	 * The deals as a JSON array string, or null when the server gives none.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONObject json = new JSONObject();
			json.put("flag", "YOUR_API_FLAG");
			json.put("idtag", "DVMS_Glucosemeter_Deal");
			json.put("language", AppUtils.getLocaleCode());
			// 1 unless the two-argument constructor gave another id.
			json.put("idcategory", categoryId);
			AppUtils.logInfo(json.toString());
			HttpResponse response = HttpRequester.postJson(json);
			if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				JSONObject body = new JSONObject(response.getBody());
				// A null or missing "deals", or an empty array, falls through to null, so
				// ActiDealList is only started with at least one deal.
				if (!body.isNull("deals")) {
					JSONArray deals = body.getJSONArray("deals");
					if (deals.length() > 0) {
						// Sent on as a string because a Bundle carries no JSONArray. ActiDealList
						// parses it again.
						return deals.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String deals) {
		super.onPostExecute(deals);
		AppUtils.dismissDialog(progressDialog);
		if (deals != null) {
			Intent intent = new Intent(context, ActiDealList.class);
			Bundle bundle = new Bundle();
			// ActiDealList looks for these two keys, the string inside the "packagedeal" bundle. A
			// renamed key here leaves it without deals.
			bundle.putString("buncontent", deals);
			intent.putExtra("packagedeal", bundle);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.msg_server_no_data, Toast.LENGTH_SHORT).show();
		}
	}
}
