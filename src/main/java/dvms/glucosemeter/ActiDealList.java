/*
 * Lists deals parsed from a JSON array string passed in the "packagedeal" bundle under
 * "buncontent". onCreate picks the background for the current orientation, turns each array object
 * into a Deal, and then calls setupViews, which binds the list adapter, the back button and the
 * ads. The banner AdView is paused, resumed and destroyed with the activity.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.adapter.CategoryAdapter;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.model.Deal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiDealList extends Activity {

	private ImageView backButton;
	private ImageView menuButton;
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	private ListView dealListView;
	/**
	 * Stays null when there is no bundle or the string cannot be parsed as an array. If parsing
	 * fails partway, the deals added so far are kept: a third object missing "phone" leaves two
	 * deals.
	 */
	private List<Deal> deals;
	private AdsSmall smallAd;
	private Button closeAdButton;
	private AdView adView;

	private void setupViews() {
		backButton = (ImageView) findViewById(R.id.topbar_back);
		menuButton = (ImageView) findViewById(R.id.topbar_menu);
		// This screen has no popup menu, so the menu button is hidden.
		menuButton.setVisibility(View.GONE);
		backButton.setOnClickListener(backClickListener);
		dealListView = (ListView) findViewById(R.id.categorydetail_lv);
		// An adapter is set only for a non-empty list; otherwise the list view is left without
		// one.
		if (deals != null && deals.size() > 0) {
			CategoryAdapter adapter = new CategoryAdapter(this, deals);
			dealListView.setAdapter(adapter);
		}

		smallAd = (AdsSmall) findViewById(R.id.ads_small);
		closeAdButton = (Button) findViewById(R.id.ad_btn_close);
		AppUtils.showSmallAds(this, smallAd, closeAdButton);
		
		View v = findViewById(R.id.scroll);
		adView = (AdView) findViewById(R.id.adView);
		AppUtils.setupAdView(this, adView, v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_deal_list);
		View root = findViewById(R.id.rootview);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			root.setBackgroundResource(R.drawable.home_land);
		} else {
			root.setBackgroundResource(R.drawable.home);
		}
		// Without this bundle nothing is parsed and the list stays empty.
		Bundle bundle = getIntent().getBundleExtra("packagedeal");
		if (bundle != null) {
			String jsonString = bundle.getString("buncontent");
			try {
				// A null or malformed string throws here; the empty catch below swallows it and
				// leaves deals null.
				JSONArray jsonArray = new JSONArray(jsonString);
				deals = new ArrayList<Deal>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Deal deal = new Deal();
					// Every key is required: getInt, getString and getDouble throw JSONException
					// when the key is missing, which ends the loop.
					deal.setId(jsonObject.getInt("iddeal"));
					deal.setTitle(jsonObject.getString("title"));
					deal.setHotDescription(jsonObject
							.getString("hotdescription"));
					deal.setDescription(jsonObject.getString("description"));
					deal.setHot(jsonObject.getString("hot"));
					deal.setLatitude(jsonObject.getDouble("latitude"));
					deal.setLongitude(jsonObject.getDouble("longitude"));
					deal.setImage(jsonObject.getString("image"));
					deal.setContact(jsonObject.getString("contact"));
					deal.setAddress(jsonObject.getString("address"));
					deal.setPhone(jsonObject.getString("phone"));
					deal.setLink(jsonObject.getString("link"));
					deal.setAvatar(jsonObject.getString("avatar"));
					deals.add(deal);
					AppUtils.logError(deal.getTitle() + "===" + deal.getId()
							+ "=== location [" + deal.getLatitude() + ","
							+ deal.getLongitude() + "]");
				}
			} catch (Exception e) {
			}
		}
		// Must follow the parsing, because setupViews reads deals to build the adapter.
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
