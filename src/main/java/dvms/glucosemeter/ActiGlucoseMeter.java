/*
 * Reads a glucose value and its unit from a form and saves it as a diary entry through
 * GlucoseDatabase. The value is stored in mmol/l and the unit as typed goes into the entry's
 * notice. Other buttons open the diary and a help screen. The ad view follows the activity's
 * lifecycle.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.model.GlycemicEntry;

/**
 * Glucose meter screen: a reading typed in mg/dl or mmol/l is saved to the diary, its value kept
 * in mmol/l and its notice ending with the reading as typed, e.g. "13-12-2026 08:30 (95 mg/dl)".
 */
public class ActiGlucoseMeter extends Activity {
	// the factor GlucoseDatabase's upgrade divides mg/dl readings by
	private static final double MGDL_PER_MMOL = 18.018018;

	private EditText valueText;
	private RadioButton mgdlButton;
	private AdView adView;

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveReading();
		}
	};

	private View.OnClickListener diaryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ActiGlucoseMeter.this, ActiDiary.class));
		}
	};

	private View.OnClickListener helpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(ActiGlucoseMeter.this, HelpDoDuong.class));
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// An empty or non-numeric reading is refused with a message and nothing is saved.
	private void saveReading() {
		// Trimming lets " 5.5 " parse, and the trimmed text is what the notice shows.
		String text = valueText.getText().toString().trim();
		double value;
		try {
			// Double.parseDouble throws NumberFormatException on an empty string or on text such
			// as "abc", which leads to the refusal below.
			value = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.msg_invalid_reading, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean mgdl = mgdlButton.isChecked();
		GlycemicEntry entry = new GlycemicEntry();
		entry.setTime(System.currentTimeMillis());
		// Values in mg/dl are converted so every stored value is in mmol/l. For example, 95 mg/dl
		// / 18.018018 ≈ 5.27 mmol/l, while 5.5 entered in mmol/l is stored as 5.5.
		entry.setGlycemicIndex(mgdl ? value / MGDL_PER_MMOL : value);
		// The notice keeps the value and unit the user entered, so the diary can show them even
		// though only mmol/l is stored.
		entry.setNotice(entry.getFormattedTime() + " (" + text + " "
				+ getString(mgdl ? R.string.unit_mgdl : R.string.unit_mmol) + ")");
		GlucoseDatabase database = GlucoseDatabase.getInstance(this);
		// The database is opened for writing before the insert and closed straight after, so no
		// connection is left open between saves.
		database.openWritable();
		database.insertDiary(entry);
		database.close();
		// Clearing the field only after a save keeps a refused entry in view so it can be
		// corrected.
		valueText.setText("");
		Toast.makeText(this, R.string.msg_reading_saved, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initLanguage(this);
		setContentView(R.layout.layout_glucosemeter);
		valueText = (EditText) findViewById(R.id.meter_value);
		mgdlButton = (RadioButton) findViewById(R.id.meter_unit_mgdl);
		findViewById(R.id.meter_btn_save).setOnClickListener(saveClickListener);
		findViewById(R.id.meter_btn_diary).setOnClickListener(diaryClickListener);
		findViewById(R.id.meter_btn_help).setOnClickListener(helpClickListener);

		ImageView backButton = (ImageView) findViewById(R.id.topbar_back);
		backButton.setOnClickListener(backClickListener);
		findViewById(R.id.topbar_menu).setVisibility(View.GONE);

		// setupAdView's result may be null, so the lifecycle methods check adView before using it.
		adView = AppUtils.setupAdView(this, findViewById(R.id.adView), findViewById(R.id.scroll));
		AppUtils.showSmallAds(this, (AdsSmall) findViewById(R.id.ads_small),
				(Button) findViewById(R.id.ad_btn_close));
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
}
