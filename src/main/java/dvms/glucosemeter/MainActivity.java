/*
 * Main menu screen. On creation it asks for location permissions and, only if all are granted,
 * schedules a repeating alarm that starts a location service about every two minutes. It opens the
 * database once so any structure upgrade runs behind a progress dialog. It then wires the tiles
 * and a popup menu whose entries switch the language, load places or open the map. updateTexts
 * re-applies localized labels and tile sizes after a language change and on every focus change.
 * The popup is created on first use and then toggled, and the ad views and location alarm follow
 * the activity lifecycle.
 */
package dvms.glucosemeter;

import ads.lib.AdsLauncher;
import ads.lib.AdsSmall;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.model.AppData;
import dvms.glucosemeter.model.NamedItem;
import dvms.glucosemeter.service.GetCurrentLocation;
import dvms.glucosemeter.task.CategoryLoadTask;
import dvms.glucosemeter.task.FoodDownloadTask;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private boolean firstRun = true;

	private AdView adView;
	private ScrollView scrollView;
	private TextView sugarText, foodText, aboutText, enText, viText, placeText, mapText;
	private ImageView sugarIcon, foodIcon, aboutIcon;
	private ImageView backButton, menuButton;

	/**
	 * Reassigned by each navigation listener just before startActivity, so it only ever holds the
	 * intent most recently launched.
	 */
	private Intent intent;
	private SharedPreferences prefs;

	private AppData appData;
	private AlarmManager alarmManager;
	/**
	 * Created in startLocationAlarm and handed back to cancel in stopLocationAlarm, which needs
	 * this same PendingIntent; it stays null when permissions were never granted.
	 */
	private PendingIntent locationIntent;

	private View popupView;
	/**
	 * Built on the first menu request and reused afterwards; its content is popupView, inflated
	 * once in initViews, so updateTexts can relabel the popup entries in place.
	 */
	private PopupWindow popupMenu;

	/**
	 * Shown by onBeforeUpgrade and dismissed by onAfterUpgrade; it is only set when the database
	 * actually upgrades.
	 */
	private AppCompatDialog loadingDialog;

	private List<NamedItem> records;

	private Button closeAdButton;
	private AdsSmall smallAd;
	
	/**
	 * Restored from the saved instance state in onCreate and written back in onSaveInstanceState
	 * only when non-null.
	 */
	private String data;

	// Initialize all view of this Activity
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scroll);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it becomes the popup's content view rather than part
		// of the activity layout; its entry listeners are attached here, once.
		popupView = inflater.inflate(R.layout.layout_popup_menu, null);
		placeText = (TextView) popupView.findViewById(R.id.popup_menu_place);
		enText = (TextView) popupView.findViewById(R.id.popup_menu_en);
		viText = (TextView) popupView.findViewById(R.id.popup_menu_vi);
		mapText = (TextView) popupView.findViewById(R.id.popup_menu_map);
		placeText.setOnClickListener(placeClickListener);
		viText.setOnClickListener(vietnameseClickListener);
		enText.setOnClickListener(englishClickListener);
		mapText.setOnClickListener(mapClickListener);
		backButton = (ImageView) findViewById(R.id.topbar_back);
		backButton.setOnClickListener(backClickListener);
		menuButton = (ImageView) findViewById(R.id.topbar_menu);
		menuButton.setOnClickListener(menuClickListener);
		aboutIcon = (ImageView) findViewById(R.id.about);
		sugarIcon = (ImageView) findViewById(R.id.doduong);
		foodIcon = (ImageView) findViewById(R.id.khauphanan);
		aboutText = (TextView) findViewById(R.id.main_txt_about);
		sugarText = (TextView) findViewById(R.id.main_txt_doduong);
		foodText = (TextView) findViewById(R.id.main_txt_khauphanan);
		// 128 of 255 makes each label background roughly half transparent.
		aboutText.getBackground().setAlpha(128);
		sugarText.getBackground().setAlpha(128);
		foodText.getBackground().setAlpha(128);

		((View) sugarIcon.getParent()).setOnClickListener(sugarClickListener);
		((View) aboutIcon.getParent()).setOnClickListener(aboutClickListener);
		((View) foodIcon.getParent()).setOnClickListener(fetchDataClickListener);
	}

	// update text resources (English/Vietnamese) and adjust the sizes of views
	// inside layout
	private void updateTexts() {
		aboutText.setText(R.string.title_about);
		sugarText.setText(R.string.doduong);
		foodText.setText(R.string.kpa);
		enText.setText(R.string.popup_tv_en);
		viText.setText(R.string.popup_tv_vn);
		placeText.setText(R.string.popup_tv_place);
		mapText.setText(R.string.popup_tv_map);
		adjustLayoutSizes();
	}

	// Resize the menu icons and labels from the smaller screen dimension,
	// using different ratios for landscape and portrait orientation
	private void adjustLayoutSizes() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the smaller side so the result does not depend on rotation. Example: a 1080x1920
		// portrait screen gives 1080 / 3 = 360, so the side icons are 375 wide and the about icon
		// is 360, all 360 high. In landscape 1920x1080 it gives 1080 / 4 = 270, so the icons are
		// 270 square with labels 300, 330 and 320 wide.
		int value = metrics.widthPixels;
		if (value > metrics.heightPixels)
			value = metrics.heightPixels;
		LinearLayout.LayoutParams sugarIconParams = (LinearLayout.LayoutParams) sugarIcon.getLayoutParams();
		LinearLayout.LayoutParams foodIconParams = (LinearLayout.LayoutParams) foodIcon.getLayoutParams();
		LinearLayout.LayoutParams aboutIconParams = (LinearLayout.LayoutParams) aboutIcon.getLayoutParams();
		LinearLayout.LayoutParams aboutTextParams = (LinearLayout.LayoutParams) aboutText.getLayoutParams();
		LinearLayout.LayoutParams sugarTextParams = (LinearLayout.LayoutParams) sugarText.getLayoutParams();
		LinearLayout.LayoutParams foodTextParams = (LinearLayout.LayoutParams) foodText.getLayoutParams();
		// The orientation comes from the current resource configuration, so the ratio changes
		// whenever this runs after a rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			value /= 4;
			foodIconParams.width = value;
			aboutIconParams.width = value;
			sugarIconParams.width = value;
			foodIconParams.height = value;
			aboutIconParams.height = value;
			sugarIconParams.height = value;
			aboutTextParams.width = value + 30;
			sugarTextParams.width = value + 60;
			foodTextParams.width = value + 50;
		} else {
			value /= 3;
			foodIconParams.width = value + 15;
			aboutIconParams.width = value;
			sugarIconParams.width = value + 15;
			foodIconParams.height = value;
			aboutIconParams.height = value;
			sugarIconParams.height = value;
			aboutTextParams.width = value + 25;
			sugarTextParams.width = value + 30;
			foodTextParams.width = value + 20;
		}
	}

	// Store the data kept across instance state changes
	public void setData(String data) {
		this.data = data;
	}

	// Store the loaded records
	public void setRecords(List<NamedItem> records) {
		this.records = records;
	}

	// Show the PopupMenu window
	private void showPopupMenu() {
		// Called only when popupMenu is null (menu button or menu key), so at most one window
		// wraps popupView.
		popupMenu = new PopupWindow(this);
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs whenever the popup closes, whatever closed it.
				menuButton.setEnabled(true);
			}
		});

		// Below API 23 the single-argument getDrawable is used; from then on, the overload with a
		// theme parameter, passed null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			popupMenu.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_white_stroke_orange));
		} else {
			popupMenu.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_white_stroke_orange, null));
		}
		popupMenu.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupMenu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupMenu.setContentView(popupView);
		// Outside touches do not close it. It closes through the menu toggle, back, a language
		// choice, a started place load, pause or a configuration change.
		popupMenu.setOutsideTouchable(false);
		// Anchored under the menu button, offset 45 pixels left and 5 pixels down; the offsets are
		// raw pixels, not dp.
		popupMenu.showAsDropDown(menuButton, -45, 5);
	}

	// Start the food loading task
	private void fetchData() {
		new FoodDownloadTask(this).execute();
	}

	// Start a repeating alarm that runs the location service
	private void startLocationAlarm() {
		AppUtils.logError(
				"Start AlrmManager Location ===============-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, GetCurrentLocation.class);
		// Request code 0 and no flags; stopLocationAlarm cancels using this exact object.
		locationIntent = PendingIntent.getService(this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		// Adding zero seconds leaves the first trigger at the current time. The interval of 120000
		// ms is two minutes, inexact so the system may shift it, and RTC_WAKEUP wakes the device
		// to fire it.
		calendar.add(Calendar.SECOND, 0);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				120000L, locationIntent);
	}

	// Stop the alarm task and the location service
	public void stopLocationAlarm() {
		try {
			// alarmManager is non-null only after startLocationAlarm ran, meaning the permissions
			// were granted; otherwise nothing is cancelled or stopped. Any exception is printed
			// and swallowed.
			if (alarmManager != null) {
				alarmManager.cancel(locationIntent);
				stopService(new Intent(this, GetCurrentLocation.class));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	View.OnClickListener aboutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(MainActivity.this, About.class);
			MainActivity.this.startActivity(intent);
		}
	};

	// Start the loading web data task
	View.OnClickListener fetchDataClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			fetchData();
		}
	};

	// Open the ActiGlucoseMeter activity
	View.OnClickListener sugarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(MainActivity.this, ActiGlucoseMeter.class);
			MainActivity.this.startActivity(intent);
		}
	};

	// Show or close the PopupMenu window
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The first tap builds and shows the popup; later taps toggle the same window,
			// anchored to the clicked menu button.
			if (popupMenu == null) {
				showPopupMenu();
			} else {
				if (popupMenu.isShowing()) {
					popupMenu.dismiss();
				} else {
					popupMenu.showAsDropDown(view, -45, 5);
				}
			}
		}
	};

	// Handle the top bar back button like the system back key
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.this.onBackPressed();
		}
	};

	// Set the application's language to Vietnamese with code "vi"
	private View.OnClickListener vietnameseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The locale is applied before updateTexts so the string resources resolve in the new
			// language; the setting is stored under "language".
			AppUtils.setLanguage(MainActivity.this, "vi");
			AppUtils.saveSetting(MainActivity.this, "language",
					"vi");
			updateTexts();
			AppUtils.logError("result [" + AppUtils.getLocaleCode() + "]");
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
		}
	};

	// Set the application's language into ENGLISH (ISO 639-1) with code "en"
	private View.OnClickListener englishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppUtils.setLanguage(MainActivity.this, "en");
			AppUtils.saveSetting(MainActivity.this, "language",
					"en");
			updateTexts();
			AppUtils.logError("result [" + AppUtils.getLocaleCode() + "]");
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
		}
	};

	// Start the place loading task when the network is available
	private View.OnClickListener placeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When offline, the popup stays open and only a toast is shown; when online, the task
			// starts and the popup closes.
			if (AppUtils.isNetworkAvailable(MainActivity.this)) {
				new CategoryLoadTask(MainActivity.this)
						.execute();
				if (popupMenu != null && popupMenu.isShowing()) {
					popupMenu.dismiss();
				}
			} else {
				Toast.makeText(MainActivity.this,
						MainActivity.this.getString(R.string.msg_network_faile), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	// Start the ActiMap activity when the network is available
	private View.OnClickListener mapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AppUtils.isNetworkAvailable(MainActivity.this)) {
				Intent intent = new Intent(MainActivity.this, ActiMap.class);
				MainActivity.this.startActivity(intent);
			} else {
				Toast.makeText(MainActivity.this,
						MainActivity.this.getString(R.string.msg_network_faile),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Store the request count in the default preferences
	public void saveCount(int count) {
		// commit writes synchronously; its boolean result is ignored.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("count", count);
		editor.commit();
	}
	
	// Initialize the small ad banner and its close button
	public void initAds() {
		closeAdButton = (Button) findViewById(R.id.ad_btn_close);
		smallAd = (AdsSmall) findViewById(R.id.ads_small);
		// The ad's language follows the current locale code at the time this runs.
		smallAd.setLang(AppUtils.getLocaleCode());
        smallAd.loadAd();
        smallAd.setAdsLoaded(new AdsSmall.AdLoadedListener() {
			@Override
			public void onAdLoaded() {
				// The close button appears only once an ad has loaded, so no close control shows
				// over an empty banner.
				closeAdButton.setVisibility(View.VISIBLE);
				closeAdButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick (View v)
					{
						// The button hides at once, while the banner stays visible until the
						// slide-out animation ends and onAnimationEnd sets it GONE.
						v.setVisibility(View.GONE);
						Animation animation = AnimationUtils.loadAnimation(
								MainActivity.this, R.anim.anim_bottom_out);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
				            }
							
				            @Override
							public void onAnimationRepeat(Animation animation) {
				            }
							
				            @Override
							public void onAnimationEnd(Animation animation) {
				            	smallAd.setVisibility(View.GONE);
				            }
				        });
						smallAd.startAnimation(animation);
					}
				});
			}
		});
	}
	
	// Initialize all resources inside this Activity
	// And display the ad-banner at the bottom
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The permission check completes asynchronously; the alarm starts only if every requested
		// permission is granted, and the rationale callback does nothing.
		Dexter.withActivity(this)
				.withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION)
				.withListener(new MultiplePermissionsListener() {
					@Override
					public void onPermissionsChecked(MultiplePermissionsReport report) {
						if (report.areAllPermissionsGranted()) {
							startLocationAlarm();
						}
					}

					@Override
					public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
							PermissionToken token) {}
				}).check();
		// remove the title ui
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// set current language
		AppUtils.initLanguage(this);
		// This runs after the title feature request and language setup; window features must be
		// requested before content is set, and the layout's strings resolve in the locale current
		// at inflation.
		setContentView(R.layout.activity_main);
		
		System.out.println("onCreate [][][][][][][][][][][][][]");
		// create database structures
		GlucoseDatabase db = GlucoseDatabase.getInstance(this);
		// The listener is attached before opening so an upgrade triggered by the open shows the
		// progress dialog; the database is opened and closed only to create or upgrade its
		// structure.
		db.setListener(upgradeListener);
		db.openReadable();
		db.close();
		if (savedInstanceState != null) {
			// It is stored with putSerializable and read back with getString, which works because
			// the value is a String.
			data = savedInstanceState.getString("data");
		}
		// The application object is cast to AppData, which holds the analytics trackers used
		// below.
		appData = (AppData) getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Needs prefs assigned on the line above; the stored count is reset to 0 every time the
		// activity is created.
		saveCount(0);
		initViews();
		
		// scrollView must already be found by initViews, so this runs after it.
		adView = AppUtils.setupAdView(this, findViewById(R.id.adView), scrollView);
		appData.getTracker(AppData.TrackerType.APP_TRACKER);
		new AdsLauncher(this, AppUtils.getLocaleCode(), "Full").launch(false);
		// Initialize ads SDK banner
		initAds();
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("onStart [][][][][][][][][][][][][][");
		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu; the menu key opens the popup in onKeyDown
		// instead.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null value is skipped, so after a restore data stays null in that case.
		if (data != null)
			outState.putSerializable("data", data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume [][][][][][][][][][][][][]");
		if (adView != null) {
			adView.resume();
		}
	}

	// Show a progress dialog while the database is being upgraded
	private GlucoseDatabase.DatabaseListener upgradeListener = new GlucoseDatabase.DatabaseListener() {
		@Override
		public void onBeforeUpgrade() {
			loadingDialog = AppUtils.showProgressDialog(MainActivity.this);
		}

		@Override
		public void onAfterUpgrade() {
			AppUtils.dismissDialog(loadingDialog);
			// The listener is cleared after the upgrade so the database singleton holds no
			// reference to this activity.
			GlucoseDatabase.getInstance(MainActivity.this).setListener(null);
		}
	};

	@Override
	public void onClick(View v) {
		// Maps the icon ids to screens; any other id falls back to the About screen.
		switch (v.getId()) {
		case R.id.about:
			intent = new Intent(MainActivity.this, About.class);
			break;

		case R.id.doduong:
			intent = new Intent(MainActivity.this, ActiGlucoseMeter.class);
			break;

		case R.id.khauphanan:
			intent = new Intent(MainActivity.this, ActiFood.class);
			break;

		default:
			intent = new Intent(MainActivity.this, About.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new orientation invalidates the popup's position, so it is closed and reopens under
		// the menu button on the next tap.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.d("Test", "Home button pressed!");
		}
		// The menu key follows the same create-or-toggle path as the menu button, and the event is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (popupMenu == null) {
				showPopupMenu();
			} else {
				if (popupMenu.isShowing()) {
					popupMenu.dismiss();
				} else {
					popupMenu.showAsDropDown(menuButton, -45, 5);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open popup; the next one goes to the default
		// handling.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		} else {
			super.onBackPressed();
			AppUtils.logError("Shutdown app");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause [][][][][][][][][][][][][]");
		if (adView != null) {
			adView.pause();
		}
		// Closing here keeps the popup from staying attached to an activity that has left the
		// foreground.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy [][][][][][][][][][][][][]");
		if (adView != null) {
			adView.destroy();
		}
		try {
			// The location alarm and service are stopped when the activity is destroyed, so
			// scheduled location work does not outlive it.
			this.stopLocationAlarm();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop [][][][][][][][][][][][][][");
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies texts and recomputes tile sizes on every focus change, including returning
		// from another screen, so labels follow a language change and sizes follow the current
		// orientation.
		updateTexts();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart [][][][][][][][][][][][][]");
	}

}
