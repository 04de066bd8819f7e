/*
 * Shows a fixed help text in the shared info layout, with a bottom banner ad and a small ad the
 * user can close. onCreate applies the language before inflating, sets the title and message from
 * string resources, ties the banner to the scroll view and hooks up the back arrow, then setupAds
 * loads the small ad. The banner stored in adView follows the activity through pause, resume and
 * destroy, and the options menu leads to the About screen.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;
import ads.lib.AdsSmall.AdLoadedListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.http.AppUtils;

public class HelpKhauPhan extends Activity {

	private ImageView backButton;
	private ImageView menuButton;
	private AdsSmall smallAds;
	private Button closeButton;

	private ScrollView scrollView;
	private AdView adView;

	/**
	 * Pressing the top bar back arrow does the same as the system back key.
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * The locale is set before loadAd so the ad matches the app's language. The close button
	 * appears, with its click handler, only after the ad signals that it has loaded.
	 */
	public void setupAds() {
		closeButton = (Button) findViewById(R.id.ad_btn_close);
		smallAds = (AdsSmall) findViewById(R.id.ads_small);
		smallAds.setLang(AppUtils.getLocaleCode());
		smallAds.loadAd();
		smallAds.setAdsLoaded(new AdLoadedListener() {

			@Override
			public void onAdLoaded() {
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The close button disappears immediately, while the ad is set to GONE
						// only in onAnimationEnd, so the slide-out can finish on screen.
						v.setVisibility(View.GONE);
						Animation anim = AnimationUtils.loadAnimation(
								HelpKhauPhan.this, R.anim.anim_bottom_out);
						anim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								smallAds.setVisibility(View.GONE);
							}
						});
						smallAds.startAnimation(anim);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init multiple language
		AppUtils.initLanguage(this);

		setContentView(R.layout.info);

		// Bind control and show help message
		TextView title = (TextView) findViewById(R.id.info_title);
		TextView message = (TextView) findViewById(R.id.info_content);

		title.setText(getString(R.string.title_helpKhauPhan));
		message.setText(getString(R.string.content_helpKhauPhan));

		
		scrollView = (ScrollView) findViewById(R.id.scroll);
		// The banner returned by setupAdView is kept so that onPause, onResume and onDestroy can
		// drive it.
		adView = AppUtils.setupAdView(this, findViewById(R.id.adView),
				scrollView);

		backButton = (ImageView) findViewById(R.id.topbar_back);
		menuButton = (ImageView) findViewById(R.id.topbar_menu);
		// The menu button is not used on this screen and is hidden.
		menuButton.setVisibility(View.GONE);
		backButton.setOnClickListener(backClickListener);
		setupAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null-checked because adView holds whatever setupAdView returned.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The About item opens the About screen; other items fall through to the superclass.
		if (id == R.id.about) {
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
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
