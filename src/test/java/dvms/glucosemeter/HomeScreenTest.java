/*
 * Checks the launcher screen under Robolectric: the three home tiles show their labels, and
 * launching schedules a repeating alarm. It also checks that picking a language from the top-bar
 * popup relabels the open screen at once and stores the choice, so that a later launch comes up in
 * that language.
 */
package dvms.glucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import dvms.glucosemeter.http.AppUtils;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Runs before each test, so every launch starts from the same prepared host state.
	 */
	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@Test
	public void launcherShowsTheThreeLabelledTilesAndStartsTheLocationAlarm() {
		MainActivity activity = AppHost.launch().get();
		List<String> texts = AppHost.texts(activity);
		assertTrue(texts.toString(), texts.containsAll(List.of("Blood Glucose", "Food Portions", "About")));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// peekNextScheduledAlarm returns the earliest pending alarm without removing it; the test
		// expects that alarm to repeat every 120000 ms, which is two minutes.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(120000L, alarm.getIntervalMs());
	}

	@Test
	public void languageChoiceReloadsTheLabelsAndIsKeptForTheNextStart() {
		MainActivity activity = AppHost.launch().get();
		activity.findViewById(R.id.topbar_menu).performClick();
		// The popup window is only registered after the main looper runs, so the looper is idled
		// before the latest popup is read.
		AppHost.idle();
		TextView vietnamese = (TextView) activity.findViewById(R.id.main_txt_doduong);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.popup_menu_vi).performClick();
		assertEquals(activity.getString(R.string.doduong), vietnamese.getText().toString());
		assertEquals("vi", AppUtils.loadSetting(activity, "language"));
		// This guards the first assertion: the label must really differ from the English tile
		// text, so it cannot pass just because nothing was reloaded.
		assertTrue(vietnamese.getText().toString(), !vietnamese.getText().toString().equals("Blood Glucose"));

		// The second launch has no menu action, so the "vi" locale here can only come from the
		// saved language setting.
		MainActivity next = AppHost.launch().get();
		TextView label = (TextView) next.findViewById(R.id.main_txt_about);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_about),
				label.getText().toString());
		assertEquals("vi", next.getResources().getConfiguration().locale.getLanguage());
	}
}
