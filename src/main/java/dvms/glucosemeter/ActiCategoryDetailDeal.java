/*
 * Shows one Deal taken from the "packagedeal" bundle under "buncatedetail" and offers sharing,
 * email and opening the deal on the map screen. onCreate picks the background for the current
 * orientation, then setupViews binds every view and listener and sets up the ads, and only then
 * are the text fields filled from the deal. A popup holding a single map item is built on first
 * use and then toggled by the top bar menu button or the hardware menu key. When the screen is
 * opened from the map, the menu button is hidden and the menu key no longer opens the popup. Back
 * and onPause close an open popup first.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.image.UrlImageLoader;
import dvms.glucosemeter.model.Deal;

public class ActiCategoryDetailDeal extends FragmentActivity {

	private TextView titleText, hotDescriptionText, descriptionText,
			contactText, addressText, phoneText, emailText, mapMenuItem;
	private ImageView avatarImage;
	private ImageView menuButton, backButton, facebookButton, googlePlusButton,
			twitterButton, shareEmailButton, shareSmsButton;
	/**
	 * Read from "buncatedetailonmap" in onCreate; when true the menu button is hidden and
	 * onKeyDown skips the popup toggle.
	 */
	private boolean openedFromMap = false;
	private ScrollView scrollView;

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	/**
	 * The first tap builds and shows the popup; later taps toggle it, using the same -45, 5 offset
	 * as showPopupMenu and onKeyDown.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (popupMenu == null) {
				showPopupMenu();
			} else {
				if (popupMenu.isShowing()) {
					popupMenu.dismiss();
				} else {
					popupMenu.showAsDropDown(v, -45, 5);
				}
			}
		}
	};

	private View.OnClickListener mapClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a network only a toast is shown; in both branches an open popup is dismissed
			// afterwards.
			if (AppUtils.isNetworkAvailable(ActiCategoryDetailDeal.this)) {

				if (deal != null) {
					Intent intent = new Intent(ActiCategoryDetailDeal.this,
							ActiMap.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("lat", deal.getLatitude());
					bundle.putDouble("lng", deal.getLongitude());
					bundle.putString("title", deal.getTitle());
					bundle.putString("address", deal.getAddress());
					bundle.putString("ic_marker", deal.getAvatar());
					// "hot" is false only for the exact string "NONE"; any other value, the empty
					// string included, gives true. getHot() must not be null here.
					if (deal.getHot().equals("NONE")) {
						bundle.putBoolean("hot", false);
					} else {
						bundle.putBoolean("hot", true);
					}

					bundle.putInt("googleormyserver", 1);

					// All map data travels in one nested bundle under the "packagesearch" key.
					intent.putExtra("packagesearch", bundle);
					startActivity(intent);
				}
			} else {
				Toast.makeText(ActiCategoryDetailDeal.this,
						getString(R.string.msg_network_faile),
						Toast.LENGTH_SHORT).show();
			}
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
		}
	};
	/**
	 * Set once in onCreate; stays null when the intent has no bundle or no deal in it.
	 */
	private Deal deal;
	private PopupWindow popupMenu;
	/**
	 * Inflated once in setupViews and reused as the popup content each time the popup is built.
	 */
	private View popupView;

	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps each button to a share type code: facebook 1, twitter 2, google plus 3, sms 4.
			// The email button has its own listener.
			if (v == facebookButton) {
				AppUtils.logError("Share facebook");
				share(deal.getLink(), deal.getTitle(), 1);
			} else if (v == googlePlusButton) {
				AppUtils.logError("Share Google Plus");
				share(deal.getLink(), deal.getTitle(), 3);
			} else if (v == twitterButton) {
				AppUtils.logError("Share Twitter");
				share(deal.getLink(), deal.getTitle(), 2);
			} else if (v == shareSmsButton) {
				share(deal.getLink(), deal.getTitle(), 4);
			}
		}
	};

	private AdsSmall smallAd;

	private Button closeAdButton;

	private AdView adView;

	private View.OnClickListener emailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendEmail(deal);
		}
	};

	/**
	 * Builds a mailto URI with an empty recipient, the title as subject and the hot description,
	 * address and phone on separate lines as body, each part passed through Uri.encode. For
	 * example, a title "Free strips" becomes subject=Free%20strips. Any exception, such as a null
	 * deal, ends in the toast instead of a chooser.
	 */
	private void sendEmail(Deal deal) {
		AppUtils.logError("Send mail");
		try {
			Uri uri = Uri.parse("mailto:" + Uri.encode("")
					+ "?subject="
					+ Uri.encode(deal.getTitle()) + "&body="
					+ Uri.encode(deal.getHotDescription() + "\n"
							+ deal.getAddress() + "\n" + deal.getPhone()));
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(Intent.createChooser(i, "Send email..."));

		} catch (Exception e) {
			Toast.makeText(this, "There are no data.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void setupViews() {
		// Inflated with a null parent so it can be handed to the PopupWindow on its own.
		popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_popup_menu_goto_map, null);
		mapMenuItem = (TextView) popupView.findViewById(R.id.popup_menu_map);

		mapMenuItem.setOnClickListener(mapClickListener);
		backButton = (ImageView) findViewById(R.id.topbar_back);
		backButton.setOnClickListener(backClickListener);
		menuButton = (ImageView) findViewById(R.id.topbar_menu);
		menuButton.setOnClickListener(menuClickListener);

		scrollView = (ScrollView) findViewById(R.id.item_deal_scroll);
		titleText = (TextView) findViewById(R.id.item_deal_title);
		hotDescriptionText = (TextView) findViewById(R.id.item_deal_hotdes);
		descriptionText = (TextView) findViewById(R.id.item_deal_des);
		contactText = (TextView) findViewById(R.id.item_deal_contact);
		addressText = (TextView) findViewById(R.id.item_deal_address);
		phoneText = (TextView) findViewById(R.id.item_deal_phone);
		emailText = (TextView) findViewById(R.id.item_deal_email);
		avatarImage = (ImageView) findViewById(R.id.item_deal_avatar);

		shareSmsButton = (ImageView) findViewById(R.id.deal_share_sms);
		facebookButton = (ImageView) findViewById(R.id.deal_share_facebook);
		googlePlusButton = (ImageView) findViewById(R.id.deal_share_googleplus);
		twitterButton = (ImageView) findViewById(R.id.deal_share_twitter);
		shareEmailButton = (ImageView) findViewById(R.id.deal_share_email);

		facebookButton.setOnClickListener(shareClickListener);
		googlePlusButton.setOnClickListener(shareClickListener);
		twitterButton.setOnClickListener(shareClickListener);
		shareEmailButton.setOnClickListener(emailClickListener);
		shareSmsButton.setOnClickListener(shareClickListener);
		
		scrollView = (ScrollView) findViewById(R.id.item_deal_scroll);
		
		smallAd = (AdsSmall) findViewById(R.id.ads_small);
		closeAdButton = (Button) findViewById(R.id.ad_btn_close);
		// The small ad and its close button are wired by AppUtils here, instead of an initAds
		// method like the other screens.
		AppUtils.showSmallAds(this, smallAd, closeAdButton);
		
		adView  = (AdView) findViewById(R.id.adView);
		// The return value is ignored; the adView field already holds the view found by id, and
		// the lifecycle methods use it.
		AppUtils.setupAdView(this, adView, scrollView);
	}

	/**
	 * Creates the popup and shows it below the menu button. The dismiss listener re-enables the
	 * menu button, and setOutsideTouchable(false) is set before the first show.
	 */
	private void showPopupMenu() {
		popupMenu = new PopupWindow(this);
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				menuButton.setEnabled(true);
			}
		});
		popupMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_white_stroke_orange));
		popupMenu.setWidth(LayoutParams.WRAP_CONTENT);
		popupMenu.setHeight(LayoutParams.WRAP_CONTENT);
		popupMenu.setContentView(popupView);
		popupMenu.setOutsideTouchable(false);

		popupMenu.showAsDropDown(menuButton, -45, 5);
	}

	public void share(String url, String title, int type) {

		Intent intent = null;
		switch (type) {
		case 1:// facebook
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/sharer.php?u=" + Uri.encode(url)
							+ "&t='" + Uri.encode(title) + "'"));
			startActivity(intent);
			break;
		case 2:// twitter
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/share?text=" + Uri.encode(url + " "
							+ title)));
			startActivity(intent);
			break;
		case 3:// google plus
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://plus.google.com/share?url=" + url));
			startActivity(intent);
			break;
		case 4:// sms
			// smsto: with no number leaves the recipient to the user; title and link go in the
			// sms_body extra.
			Uri uri = Uri.parse("smsto:");
			Intent i = new Intent(Intent.ACTION_SENDTO, uri);
			i.putExtra("sms_body", title + "\n" + url);
			startActivity(i);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		} else {
			super.onBackPressed();
			AppUtils.logError("Shutdown app");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppUtils.initLanguage(this);
		setContentView(R.layout.category_layout_deal_detail);
		View root = findViewById(R.id.rootview);
		// The background is chosen once, at creation, from the orientation in effect then.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			root.setBackgroundResource(R.drawable.home_land);
		} else {
			root.setBackgroundResource(R.drawable.home);
		}
		// Must come before reading the bundle, because hiding the menu button and filling the
		// texts use views bound there.
		setupViews();
		Bundle bundle = getIntent().getBundleExtra("packagedeal");
		if (bundle != null) {
			deal = (Deal) bundle.getSerializable("buncatedetail");
			openedFromMap = bundle.getBoolean("buncatedetailonmap", false);
			if (openedFromMap) {
				menuButton.setVisibility(View.GONE);
			}
			if (deal != null) {
				titleText.setText(deal.getTitle());
				hotDescriptionText.setText(deal.getHotDescription());
				descriptionText.setText(deal.getDescription());
				// Each line is a resource label, then ": ", then the value, so a label "Phone"
				// with "123" shows "Phone: 123".
				contactText.setText(getString(R.string.label_deal_contact)
						+ ": " + deal.getContact());
				addressText.setText(getString(R.string.label_deal_address)
						+ ": " + deal.getAddress());
				phoneText.setText(getString(R.string.label_deal_phone) + ": "
						+ deal.getPhone());

				UrlImageLoader imageLoader = new UrlImageLoader(this);
				imageLoader.displayImage(deal.getImage(), avatarImage);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home key is only logged; nothing else reacts to it.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.d("Test", "Home button pressed!");
		}

		// The hardware menu key toggles the popup just like the menu button, unless the menu is
		// hidden because the screen was opened from the map; the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_MENU && !openedFromMap) {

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

		// Every key, the menu key included, is still passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button finishes the activity, and the item is still passed on to super.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup is closed on pause, so it is not showing when the screen comes back.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		}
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
