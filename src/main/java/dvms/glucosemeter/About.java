/*
 * Shows a fixed about screen whose title and body come from string resources, with the top bar
 * reduced to a back button. onCreate applies the language setting, inflates the layout, fills the
 * texts, sets up a banner ad and then the small ad. The banner AdView kept in a field is paused,
 * resumed and destroyed along with the activity. The small ad gets a close button only after it
 * has loaded, and closing it slides the ad out before removing it.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.http.AppUtils;

public class About extends Activity {

	private ImageView backButton, menuButton;

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	private AdsSmall mAdsSmall;
	private Button btnCloseAd;
	private ScrollView scroll;
	private AdView adView;

	/**
	 * Must run after setContentView because it looks views up by id. The close button stays in its
	 * layout state until the ad reports it loaded, so it cannot be tapped on an empty ad.
	 */
	public void initAds() {
		btnCloseAd = (Button) findViewById(R.id.ad_btn_close);
		mAdsSmall = (AdsSmall) findViewById(R.id.ads_small);
		mAdsSmall.setLang(AppUtils.getLocaleCode());
		mAdsSmall.loadAd();
		mAdsSmall.setAdsLoaded(new AdsSmall.AdLoadedListener() {

			@Override
			public void onAdLoaded() {
				btnCloseAd.setVisibility(View.VISIBLE);
				btnCloseAd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button hides at once while the ad itself slides out with the
						// bottom-out animation.
						v.setVisibility(View.GONE);
						final Animation disableAnim = AnimationUtils
								.loadAnimation(About.this, R.anim.anim_bottom_out);
						disableAnim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The ad is set GONE only when the animation ends; setting it
								// before startAnimation would skip the visible slide-out.
								mAdsSmall.setVisibility(View.GONE);

							}
						});
						mAdsSmall.startAnimation(disableAnim);
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is inflated and before the strings below are read.
		AppUtils.initLanguage(this);
		setContentView(R.layout.info);
		scroll = (ScrollView) findViewById(R.id.scroll);
		TextView info_title = (TextView) findViewById(R.id.info_title);
		TextView info_content = (TextView) findViewById(R.id.info_content);
		info_title.setText(getString(R.string.title_about));
		info_content.setText(getString(R.string.content_about));
		
		// The returned AdView is stored so the lifecycle methods can pause, resume and destroy it;
		// it may be null, hence the checks there.
		adView = AppUtils.setupAdView(this, findViewById(R.id.adView), scroll);
		
		backButton = (ImageView) findViewById(R.id.topbar_back);
		menuButton = (ImageView) findViewById(R.id.topbar_menu);
		// The about screen has no popup menu, so only back remains in the top bar.
		menuButton.setVisibility(View.GONE);
		backButton.setOnClickListener(backClickListener);
		initAds();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Guards the case where setupAdView returned null.
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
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
