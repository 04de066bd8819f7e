/*
 * Checks that starting the app over a database left by older versions upgrades it to version 3.
 * Each test writes a file with the old schema at the app's database path through oldDatabase,
 * closes it, and startOnIt launches the app on it and reads back the version and table names.
 * diary() then reads the entries through GlucoseDatabase, rounding values to six decimals so the
 * doubles compare equal.
 */
package dvms.glucosemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import dvms.glucosemeter.database.GlucoseDatabase;
import dvms.glucosemeter.model.GlycemicEntry;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
	private Application app;

	@Before
	public void setUp() {
		app = AppHost.prepare();
	}

	/**
	 * The version is stored as the file's SQLite user version, as an older app would have left it.
	 */
	private SQLiteDatabase oldDatabase(int version, String... schema) {
		File file = app.getDatabasePath("DB_GlocoseMeter");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.setVersion(version);
		for (String sql : schema) {
			db.execSQL(sql);
		}
		return db;
	}

	/**
	 * Version-1 rows here hold time and notice Base64-encoded twice, so the test writes them that
	 * way.
	 */
	private static String twice(String text) {
		return Base64.encodeToString(Base64.encode(text.getBytes(), Base64.DEFAULT), Base64.DEFAULT);
	}

	private List<String> startOnIt() throws Exception {
		AppHost.launch();
		// The latest dialog from the launch must already be closed once the upgrade is done.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DB_GlocoseMeter").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(3, db.getVersion());
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		db.close();
		return tables;
	}

	private List<Object> diary() {
		List<Object> rows = new ArrayList<Object>();
		for (GlycemicEntry e : GlucoseDatabase.getInstance(app).getDiaries()) {
			// Rounding to six decimals keeps small floating-point differences in the unit
			// conversion from failing the equality.
			rows.add(List.of(e.getNotice(), e.getTime(), Math.round(e.getGlycemicIndex() * 1e6) / 1e6));
		}
		return rows;
	}

	@Test
	public void version1DiaryIsCopiedWithValuesAndOldTablesGo() throws Exception {
		SQLiteDatabase db = oldDatabase(1, "CREATE TABLE nhatki(_id INTEGER PRIMARY KEY, time TEXT, notice TEXT)",
				"CREATE TABLE KhauPhanAn(_id INTEGER PRIMARY KEY, name TEXT, portion INTEGER)");
		// One row in mg/dl and one in mmol/l, so both unit paths of the upgrade are covered.
		String[][] rows = { { "13-12-2025 08:30", "(95 mg/dl)" }, { "14-12-2025 19:05", "(6.1 mmol/l)" } };
		for (String[] row : rows) {
			db.execSQL("INSERT INTO nhatki(time, notice) VALUES(?, ?)",
					new Object[] { twice(row[0]), twice(row[0] + " " + row[1]) });
		}
		db.close();

		List<String> tables = startOnIt();
		// The old tables must be gone and the new ones present after the upgrade.
		assertFalse(tables.toString(), tables.contains("nhatki") || tables.contains("KhauPhanAn"));
		assertTrue(tables.toString(), tables.containsAll(List.of("diary", "food_en", "food_vi", "versiondata")));
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		// Times come back as epoch milliseconds parsed from the text in the default time zone; 95
		// mg/dl becomes 95 / 18.018018, about 5.2725 mmol/l, while 6.1 mmol/l stays as it is.
		assertEquals(List.of(
				List.of("13-12-2025 08:30 (95 mg/dl)", format.parse("13-12-2025 08:30").getTime(),
						Math.round(95 / 18.018018 * 1e6) / 1e6),
				List.of("14-12-2025 19:05 (6.1 mmol/l)", format.parse("14-12-2025 19:05").getTime(), 6.1)),
				diary());
	}

	@Test
	public void version2DiaryGetsItsValueFromTheNotice() throws Exception {
		SQLiteDatabase db = oldDatabase(2, "CREATE TABLE diary(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "diary_name TEXT,diary_time INTEGER)");
		db.execSQL("INSERT INTO diary(diary_name, diary_time) VALUES('01-02-2026 07:15 (126 mg/dl)', 42)");
		db.close();

		startOnIt();
		// The stored time 42 is kept as it is, and the value comes from the notice: 126 /
		// 18.018018 is about 6.993.
		assertEquals(List.of(List.of("01-02-2026 07:15 (126 mg/dl)", 42L, Math.round(126 / 18.018018 * 1e6) / 1e6)),
				diary());
	}
}
