/*
 * Covers the glucose-meter flow. Home tiles open the meter and About, the meter saves readings in
 * mg/dl or mmol/l to GlucoseDatabase, and the diary lists, charts and clears them. A screen is
 * followed by reading the intent the previous activity started and building that activity.
 * meterWithTwoReadings is the shared start: one reading per unit, saved in that order, and later
 * assertions index them by position.
 */
package dvms.glucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.dialog.ChartDialog;
import dvms.glucosemeter.model.GlycemicEntry;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeterDiaryTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	/**
	 * Only the next intent started by from is read; if none was started, next.getComponent()
	 * throws a NullPointerException.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static List<GlycemicEntry> diaries(Activity activity) {
		return GlucoseDatabase.getInstance(activity).getDiaries();
	}

	private static void save(ActiGlucoseMeter meter, String value, int unit) {
		// The unit button is clicked before typing, so the value is saved with that unit.
		meter.findViewById(unit).performClick();
		((EditText) meter.findViewById(R.id.meter_value)).setText(value);
		meter.findViewById(R.id.meter_btn_save).performClick();
		// Idles the main looper so the save and its toast finish before anything is checked.
		AppHost.idle();
	}

	private static ActiGlucoseMeter meterWithTwoReadings() {
		MainActivity main = AppHost.launch().get();
		((View) main.findViewById(R.id.doduong).getParent()).performClick();
		ActiGlucoseMeter meter = follow(main, ActiGlucoseMeter.class);
		save(meter, "95", R.id.meter_unit_mgdl);
		save(meter, "5.5", R.id.meter_unit_mmol);
		return meter;
	}

	private static void clickHeader(ListView list, int id) {
		AppHost.idle();
		// Child 0 is the list header. The looper is idled before the click so the rows are laid
		// out, and after it so the click's work runs.
		list.getChildAt(0).findViewById(id).performClick();
		AppHost.idle();
	}

	@Test
	public void aboutTileOpensTheAboutText() {
		MainActivity main = AppHost.launch().get();
		((View) main.findViewById(R.id.about).getParent()).performClick();
		About about = follow(main, About.class);
		assertTrue(AppHost.texts(about).containsAll(List.of(about.getString(R.string.title_about),
				about.getString(R.string.content_about))));
	}

	@Test
	public void helpScreensShowTheirTextGoBackAndOpenAbout() {
		// Both help screens get the same checks: their own title, the About menu item, and the
		// back button finishing the screen.
		for (Class<? extends Activity> help : List.of(HelpDoDuong.class, HelpKhauPhan.class)) {
			Activity screen = Robolectric.buildActivity(help).setup().get();
			int title = help == HelpDoDuong.class ? R.string.title_helpDoDuong : R.string.title_helpKhauPhan;
			assertTrue(AppHost.texts(screen).contains(screen.getString(title)));
			assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
			follow(screen, About.class);
			screen.findViewById(R.id.topbar_back).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void readingsInBothUnitsReachTheDiaryAndTheButtonsOpenDiaryAndHelp() {
		ActiGlucoseMeter meter = meterWithTwoReadings();
		assertEquals(meter.getString(R.string.msg_reading_saved), ShadowToast.getTextOfLatestToast());
		List<GlycemicEntry> saved = diaries(meter);
		assertEquals(2, saved.size());
		// An mg/dl value is stored divided by 18.018018, so 95 becomes about 5.2725; the mmol/l
		// reading 5.5 is stored unchanged.
		assertEquals(95 / 18.018018, saved.get(0).getGlycemicIndex(), 1e-9);
		// The notice is a date and time followed by the reading as typed, with its unit in
		// parentheses.
		assertTrue(saved.get(0).getNotice(), saved.get(0).getNotice().matches(
				"\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d \\(95 mg/dl\\)"));
		assertEquals(5.5, saved.get(1).getGlycemicIndex(), 1e-9);
		assertTrue(saved.get(1).getNotice(), saved.get(1).getNotice().endsWith(" (5.5 mmol/l)"));

		// An empty box and a lone dot are both rejected with the invalid-reading toast. The toast
		// is reset each time so the check sees this attempt's toast.
		for (String bad : new String[] { "", "." }) {
			ShadowToast.reset();
			save(meter, bad, R.id.meter_unit_mgdl);
			assertEquals(meter.getString(R.string.msg_invalid_reading), ShadowToast.getTextOfLatestToast());
		}
		// The two rejected attempts added no rows.
		assertEquals(2, diaries(meter).size());

		meter.findViewById(R.id.meter_btn_diary).performClick();
		follow(meter, ActiDiary.class);
		meter.findViewById(R.id.meter_btn_help).performClick();
		follow(meter, HelpDoDuong.class);
	}

	@Test
	public void diaryListsTheReadingsAndChartsThem() {
		ActiGlucoseMeter meter = meterWithTwoReadings();
		meter.findViewById(R.id.meter_btn_diary).performClick();
		ActiDiary diary = follow(meter, ActiDiary.class);
		ListView list = diary.getDiaryList();
		AppHost.idle();
		List<String> texts = AppHost.texts(list);
		// The header's texts come first, so the two readings' notices fall at indices 3 and 4, in
		// save order.
		assertEquals(texts.toString(), diary.getString(R.string.diary_title), texts.get(0));
		assertTrue(texts.get(3), texts.get(3).endsWith("(95 mg/dl)"));
		assertTrue(texts.get(4), texts.get(4).endsWith("(5.5 mmol/l)"));

		clickHeader(list, R.id.nhatki_btn_chart);
		// The chart button stays disabled while the chart dialog is open, and is enabled again
		// after the dialog's positive button closes it.
		assertFalse(list.getChildAt(0).findViewById(R.id.nhatki_btn_chart).isEnabled());
		ChartDialog chart = (ChartDialog) diary.getSupportFragmentManager().findFragmentByTag("dialogcharts");
		// The dialog's private entries list is read to compare the charted values in save order.
		List<GlycemicEntry> charted = ReflectionHelpers.getField(chart, "entries");
		assertEquals(List.of(95 / 18.018018, 5.5), charted.stream().map(GlycemicEntry::getGlycemicIndex).toList());
		((AlertDialog) chart.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(list.getChildAt(0).findViewById(R.id.nhatki_btn_chart).isEnabled());
	}

	@Test
	public void clearAsksAndOnlyOkEmptiesTheDiary() {
		ActiGlucoseMeter meter = meterWithTwoReadings();
		meter.findViewById(R.id.meter_btn_diary).performClick();
		ActiDiary diary = follow(meter, ActiDiary.class);
		ListView list = diary.getDiaryList();

		clickHeader(list, R.id.nhatki_btn_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertEquals(2, diaries(diary).size());
		// A count of 3 is the header plus two readings; Cancel left the database and the list
		// untouched.
		assertEquals(3, list.getAdapter().getCount());

		clickHeader(list, R.id.nhatki_btn_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(0, diaries(diary).size());
		// After OK, only the header row remains, both in the adapter and on screen.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, list.getChildCount());

		// with nothing left the chart button only tells so
		clickHeader(list, R.id.nhatki_btn_chart);
		assertEquals(diary.getString(R.string.diary_empty_data), ShadowToast.getTextOfLatestToast());
		// No chart dialog was added under its tag.
		assertNull(diary.getSupportFragmentManager().findFragmentByTag("dialogcharts"));
		assertTrue(list.getChildAt(0).findViewById(R.id.nhatki_btn_chart).isEnabled());
	}
}
