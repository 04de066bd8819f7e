package dvms.glucosemeter.task;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import dvms.glucosemeter.MainActivity;
import dvms.glucosemeter.R;
import dvms.glucosemeter.adapter.SimpleItemAdapter;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;
import dvms.glucosemeter.model.HttpResponse;
import dvms.glucosemeter.model.NamedItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the place categories from the server and offers them in a list dialog; choosing one loads
 * its deals with FoodCategoryLoadTask. A toast tells when the server gives none.
 */
public class CategoryLoadTask extends AsyncTask<Void, Void, List<NamedItem>> {
	private MainActivity activity;
	private AppCompatDialog progressDialog;
	/**
	 * The server's answer, kept for MainActivity together with the categories read from it.
	 */
	private String body;

	public CategoryLoadTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = AppUtils.showProgressDialog(activity);
	}

	/**
	 * The categories (id, name, image URL as description), or null when the server gives none.
	 */
	@Override
	protected List<NamedItem> doInBackground(Void... params) {
		try {
			JSONObject json = new JSONObject();
			json.put("flag", "YOUR_API_FLAG");
			json.put("idtag", "DVMS_Glucosemeter_Category");
			json.put("language", AppUtils.getLocaleCode());
			AppUtils.logInfo(json.toString());
			HttpResponse response = HttpRequester.postJson(json);
			if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				// Kept only on an HTTP 200, so that onPostExecute can hand the raw answer to
				// MainActivity next to the parsed list.
				body = response.getBody();
				JSONObject jsonBody = new JSONObject(body);
				// isNull is true for a missing key as well as a JSON null. Both give null and so
				// the toast.
				if (jsonBody.isNull("categories")) {
					return null;
				}
				JSONArray categories = jsonBody.getJSONArray("categories");
				List<NamedItem> items = new ArrayList<NamedItem>();
				for (int i = 0; i < categories.length(); i++) {
					JSONObject category = categories.getJSONObject(i);
					// A category without "id" or "name" throws, and the catch drops the whole
					// list. A missing "image" only gives an empty description.
					items.add(new NamedItem(category.getInt("id"), category.getString("name"),
							category.optString("image")));
				}
				// An empty array counts as no data, so the dialog never opens empty.
				return items.size() > 0 ? items : null;
			}
		} catch (Exception e) {
			// Network and parse failures alike end in null and the "no data" toast.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<NamedItem> items) {
		super.onPostExecute(items);
		AppUtils.dismissDialog(progressDialog);
		if (items == null) {
			Toast.makeText(activity, R.string.msg_server_no_data, Toast.LENGTH_SHORT).show();
			return;
		}
		// The records and the answer are stored before the finishing check, so the activity gets
		// them even when no dialog is shown.
		activity.setRecords(items);
		activity.setData(body);
		// A dialog cannot be shown on an activity that is finishing.
		if (activity.isFinishing()) {
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.popup_tv_place)
				.setAdapter(new SimpleItemAdapter(activity, items), null).create();
		// setAdapter got no click listener, so the dialog neither reports a choice nor closes by
		// itself. This listener does both.
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// SimpleItemAdapter keeps the category id on the row's name view.
				int categoryId = (Integer) view.findViewById(R.id.item_category_name).getTag(
						R.id.TAG_ID);
				// Closed before the next task starts, since that task shows its own progress
				// dialog.
				dialog.dismiss();
				new FoodCategoryLoadTask(activity, categoryId).execute();
			}
		});
		dialog.show();
	}
}
