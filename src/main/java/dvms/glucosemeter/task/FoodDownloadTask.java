/*
 * Downloads the food list for the device language and then opens the food screen. A progress
 * dialog is shown before the background work starts, and the local list version is sent with the
 * request. When the server returns at least one usable food, the stored table is cleared, refilled
 * and given the new version. onPostExecute closes the dialog and starts ActiFood whatever the
 * result was.
 */
package dvms.glucosemeter.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import dvms.glucosemeter.ActiFood;
import dvms.glucosemeter.R;
import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.http.HttpRequester;
import dvms.glucosemeter.model.Food;
import dvms.glucosemeter.model.HttpResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDownloadTask extends AsyncTask<Void,Void,Void>{
	private GlucoseDatabase database;
	private ProgressDialog progressDialog;
	private Context context;
	public FoodDownloadTask(Context ctx){
		context = ctx;
		// Uses its own GlucoseDatabase object, not the shared instance; every call it makes opens
		// and closes the database itself.
		database = new GlucoseDatabase(context);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(context.getString(R.string.msg_wait));
		progressDialog.show();
	}
	@Override
	protected Void doInBackground(Void... params) {
		JSONObject json = new JSONObject();
		try{
			json.put("flag", "YOUR_API_FLAG");
			json.put("idtag", "DVMS_Glucosemeter_foods");
			json.put("language",AppUtils.getLocaleCode());
			String language = Locale.getDefault().getLanguage();
			// The version comes from the table for Locale.getDefault().getLanguage(); any language
			// other than en or vi sends "-1".
			json.put("version", database.getVersion(language)+"");
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String input = json.toString();
		AppUtils.logError(input);
		String encoded = AppUtils.encodeBase64(input);
		encoded = AppUtils.encodeBase64(encoded);
		encoded = AppUtils.encodeBase64(encoded);
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("glucose", encoded);
		// The request is the JSON Base64-encoded three times under the field "glucose"; a null
		// response or any status other than 200 skips all database changes.
		HttpResponse response = HttpRequester.post(HttpRequester.baseUrl,postData);
		if(response!=null && response.getStatusCode() == HttpURLConnection.HTTP_OK){
			input = response.getBody();
			JSONObject jsonResponse = null;
			try{
				jsonResponse = new JSONObject(input);
				List<Food> foods = new ArrayList<Food>();
				int version = jsonResponse.getInt("version");
				// A null "foods" array leaves the stored list and version untouched.
				if(jsonResponse.isNull("foods")){
					return null;
				}
				JSONArray jsonArray = jsonResponse.getJSONArray("foods");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject obFood = jsonArray.getJSONObject(i);
					Food f = new Food();
					// Entries missing id, name or gi are skipped instead of failing the whole
					// list.
					if(obFood.isNull("id") || obFood.isNull("name") || obFood.isNull("gi")){
						continue;
					}
					f.setId(obFood.getInt("id"));
					f.setName(obFood.getString("name"));
					f.setGi(obFood.getInt("gi"));
					foods.add(f);
				}
				String language = Locale.getDefault().getLanguage();
				AppUtils.logError("Version data["+version+"]");
				// Runs clear, insert and version update in that order, each as its own open and
				// close, and only when at least one food was parsed; an empty list keeps the old
				// data and version.
				if(foods.size()>0){
					database.clearFoodTable(language);
					database.insertFoods(language, foods);
					database.updateVersion(language, version);
				}

			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}	
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// Runs after every outcome, including failed downloads, so ActiFood shows whatever list is
		// already stored.
		Intent i = new Intent(context,ActiFood.class);
		context.startActivity(i);
	}
}
