/*
 * Shows the glucose diary as a list: onCreate reads the stored readings from the GlucoseDatabase
 * instance, puts a placeholder entry GlycemicEntry(0) in front of them and hands that combined
 * list to DiaryAdapter. The store, the list view, the readings in entries and diaryListener are
 * public, and diaryListener refreshes the adapter when a ChartDialog is dismissed. Ads are set up
 * like the about screen, with the banner following the activity lifecycle, and the options menu
 * opens About.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.adapter.DiaryAdapter;
import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.dialog.ChartDialog;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.model.GlycemicEntry;

import java.util.ArrayList;
import java.util.List;

public class ActiDiary extends FragmentActivity {

	/**
	 * Taken from GlucoseDatabase.getInstance in onCreate; null before that.
	 */
	private GlucoseDatabase diaryStore;
	private ListView diaryList;

	/**
	 * Both getters return null until onCreate has run.
	 */
	public GlucoseDatabase getDiaryStore() {
		return diaryStore;
	}

	public ListView getDiaryList() {
		return diaryList;
	}

	/**
	 * Holds tempList, which is separate from entries: the placeholder at position 0 and the
	 * readings from position 1. With 3 stored readings it gets 4 items while entries has 3.
	 */
	private DiaryAdapter diaryAdapter;
	// The stored readings, without the placeholder row; the chart shows them.
	public List<GlycemicEntry> entries;
	
	private AdsSmall mAdsSmall;
	private Button btnCloseAd;
	private AdView adView;
	private ImageView backButton, menuButton;
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Same close-button flow as About: the button appears only after the small ad loads, and
	 * closing slides the ad out and sets it GONE when the animation ends.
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
						v.setVisibility(View.GONE);
						final Animation disableAnim = AnimationUtils.loadAnimation(ActiDiary.this,
								R.anim.anim_bottom_out);
						disableAnim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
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
		AppUtils.initLanguage(this);
		setContentView(R.layout.layout_nhatki);
		diaryStore = GlucoseDatabase.getInstance(this);
		diaryList = (ListView) findViewById(R.id.listNhatKi);
		List<GlycemicEntry> tempList = new ArrayList<GlycemicEntry>();
		// placeholder entry at the top of the list
		tempList.add(new GlycemicEntry(0));
		// getDiaries must not return null, since its size is read below.
		List<GlycemicEntry> diaries = diaryStore.getDiaries();
		// entries is the very list from the store, not tempList, so it never includes the
		// placeholder.
		entries = diaries;
		// Only skips addAll on an empty result; the placeholder is in the list either way.
		if (diaries.size() > 0) {
			tempList.addAll(diaries);
		}
		diaryAdapter = new DiaryAdapter(this, tempList);
		diaryList.setAdapter(diaryAdapter);
		
		View scrollChild = findViewById(R.id.scroll);
		// The returned AdView is kept for pause, resume and destroy; it may be null, hence the
		// checks there.
		adView = AppUtils.setupAdView(this, findViewById(R.id.adView), scrollChild);
		// Runs after setContentView, since it looks the ad views up by id.
		initAds();
		backButton = (ImageView) findViewById(R.id.topbar_back);
		menuButton = (ImageView) findViewById(R.id.topbar_menu);
		menuButton.setVisibility(View.GONE);
		backButton.setOnClickListener(backClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The about item opens the About screen and consumes the event; other items go to super.
		case R.id.about:
			startActivity(new Intent(this, About.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Refreshes the adapter after a chart dialog closes. Any exception, such as a null adapter
	 * before onCreate, is printed and swallowed.
	 */
	public ChartDialog.DismissListener diaryListener = new ChartDialog.DismissListener() {
		@Override
		public void onDismissed() {
			try {
				diaryAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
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
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
