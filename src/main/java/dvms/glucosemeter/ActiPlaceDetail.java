/*
 * Shows the details of one place handed over by another screen. onCreate sets the language,
 * inflates the detail layout and action bar, then initViews binds the views and starts both ad
 * areas before any field is filled. All place data arrives as strings in a bundle extra named
 * "place_detail": the coordinates are parsed to numbers, optional fields are either labelled or
 * hidden, and the rating is capped for the rating bar. The action bar home arrow closes the
 * screen.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.http.AppUtils;

public class ActiPlaceDetail extends AppCompatActivity {

	private ImageView iconView;
	private TextView nameView;
	private TextView addressView;
	private TextView vicinityView;
	private TextView locationView;
	private TextView phoneView;
	private TextView internationalPhoneView;
	private TextView websiteView;
	private TextView urlView;
	private RatingBar ratingBar;
	
	
	private ScrollView scrollView;
	private AdsSmall smallAds;
	private Button closeButton;	
	private AdView adView;
	
	/**
	 * Looks up every view in the inflated layout, so it must run after setContentView. The banner
	 * setup is given the scroll view, and the small ad is given its own close button.
	 */
	private void initViews() {
		scrollView = (ScrollView)findViewById(R.id.placedetail_scroll);
		nameView = (TextView)findViewById(R.id.placedetail_name);
		addressView = (TextView)findViewById(R.id.placedetail_address);
		vicinityView = (TextView)findViewById(R.id.placedetail_vinicity);
		locationView = (TextView)findViewById(R.id.placedetail_loc);
		phoneView = (TextView)findViewById(R.id.placedetail_phone);
		internationalPhoneView = (TextView)findViewById(R.id.placedetail_international_phone);
		websiteView = (TextView)findViewById(R.id.placedetail_website);
		urlView = (TextView)findViewById(R.id.placedetail_url);
		ratingBar = (RatingBar)findViewById(R.id.placedetail_rate);
		iconView = (ImageView)findViewById(R.id.placedetail_icon);
		
		adView = (AdView)findViewById(R.id.adView);
		AppUtils.setupAdView(this, adView, scrollView);
		
		smallAds = (AdsSmall)findViewById(R.id.ads_small);
		closeButton = (Button)findViewById(R.id.ad_btn_close);	
		AppUtils.showSmallAds(this, smallAds, closeButton);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initLanguage(this);
		
		setContentView(R.layout.layout_place_detail);
		AppUtils.setupActionBar(this, getSupportActionBar(), R.string.label_place_title );
		initViews();
		
		// The bundle holds every value as a string. lat and lng must be present and numeric,
		// because Double.parseDouble throws on null or unparsable text and would stop onCreate.
		Bundle b = getIntent().getBundleExtra("place_detail");
		String name = b.getString("name");
		String vicinity = b.getString("vicinity");
		double lat = Double.parseDouble(b.getString("lat"));
		double lng = Double.parseDouble(b.getString("lng"));
		String address = b.getString("formatted_address");
		String phone = b.getString("formatted_phone");
		String website = b.getString("website");
		// The rating falls back to 0 when the value is missing or not a number, because the parse
		// failure is caught and only logged.
		float rate = 0f;
		try {
			rate = Float.parseFloat(b.getString("user_ratings_total"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String iPhone = b.getString("international_phone_number");
		String url = b.getString("url");
		
		nameView.setText(name);		
		vicinityView.setText(vicinity);
		// Shown as the label followed by the parsed coordinates; for example, lat 10.5 and lng
		// 106.7 give " (10.5,106.7)" after the label.
		locationView.setText(getString(R.string.label_place_loc) + " (" + lat + "," + lng + ")");
		// "-NA-" marks a field that the place does not have
		if (!address.equals("-NA-"))
			addressView.setText(getString(R.string.label_place_address) + " " + address);
		else
			addressView.setVisibility(View.GONE);
		// As with the address, the phone, international phone, website and url keys must be
		// present, since equals is called on each value. A hidden field uses GONE, so it takes no
		// space in the layout.
		if (!phone.equals("-NA-"))
			phoneView.setText(getString(R.string.label_place_phone) + " " + phone);
		else
			phoneView.setVisibility(View.GONE);
		if (!iPhone.equals("-NA-"))
			internationalPhoneView.setText(getString(R.string.label_place_international_phone) + " " + iPhone);
		else 
			internationalPhoneView.setVisibility(View.GONE);
		if (!website.equals("-NA-"))
			websiteView.setText(getString(R.string.label_place_website) + " " + website);
		else
			websiteView.setVisibility(View.GONE);
		if (!url.equals("-NA-"))
			urlView.setText(getString(R.string.label_place_url) + " " + url);
		else
			urlView.setVisibility(View.GONE);
		
		// Values above 5 are capped at 5 for the rating bar; for example, 12 becomes 5 while 3.5
		// stays 3.5.
		float rating = rate > 5 ? 5 : rate;
		ratingBar.setRating(rating);
		// The icon view is never filled here and is always hidden.
		iconView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow finishes the activity, and the item is still passed on to the superclass.
		int _id = item.getItemId();
		if (_id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
