/*
 * Shows a list of foods and their glycemic index for the device language, with a header row first,
 * under a top bar whose back button closes the screen. Ad views follow the activity's lifecycle.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.adapter.DietAdapter;
import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.model.Food;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Foods of the current language with their glycemic index, under DietAdapter's header row.
 */
public class ActiFood extends Activity {

	private AdView adView;

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initLanguage(this);
		setContentView(R.layout.layout_food);
		List<Food> foods = new ArrayList<Food>();
		// header row (portion 1) with its own id, ahead of the foods
		Food header = new Food();
		header.setPortion(1);
		// The -1 id keeps the header apart from the foods, whose ids come from the database.
		header.setId(-1);
		foods.add(header);
		// Only foods stored under the current language code are listed. A language with no foods
		// leaves just the header row.
		foods.addAll(GlucoseDatabase.getInstance(this).getFoods(Locale.getDefault().getLanguage()));
		ListView foodList = (ListView) findViewById(R.id.listKhauPhanAn);
		foodList.setAdapter(new DietAdapter(this, foods));

		findViewById(R.id.topbar_back).setOnClickListener(backClickListener);
		findViewById(R.id.topbar_menu).setVisibility(View.GONE);
		// setupAdView's result may be null, which is why every lifecycle method checks adView
		// before using it.
		adView = AppUtils.setupAdView(this, findViewById(R.id.adView), findViewById(R.id.scroll));
		AppUtils.showSmallAds(this, (AdsSmall) findViewById(R.id.ads_small),
				(Button) findViewById(R.id.ad_btn_close));
	}

	/**
	 * Forwards pause, resume and destroy to the ad view so it stops its work while the screen is
	 * hidden or gone.
	 */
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
}
