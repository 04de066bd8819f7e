/*
 * Wraps the app's SQLite file, which holds two per-language food lists (food_en, food_vi), a
 * one-row table of their download versions and a glucose diary. Most public methods open the
 * database, do one query or write, and close the helper again. insertDiary and the drop/create
 * diary methods use the handle as it stands, so an earlier open is required. The inner helper
 * builds the version 3 schema on a fresh install and otherwise runs each upgrade step in turn. One
 * step moves old encoded diary rows into the new table, and a later step reads a glucose value out
 * of each note.
 */
package dvms.glucosemeter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.model.Food;
import dvms.glucosemeter.model.GlycemicEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GlucoseDatabase {
	private DatabaseHelper helper;
	/**
	 * Static, so every GlucoseDatabase object shares the last handle returned by openWritable or
	 * openReadable.
	 */
	private static SQLiteDatabase database;
	private static GlucoseDatabase instance;
	private DatabaseListener listener;
	/**
	 * Notified just before and just after the version 3 diary step, on whichever thread opens the
	 * database and so triggers the upgrade.
	 */
	public interface DatabaseListener{
		public void onBeforeUpgrade();
		public void onAfterUpgrade();
	}
	private String createFoodEnSql = "CREATE TABLE IF NOT EXISTS food_en("
			+ "_id INTEGER PRIMARY KEY," + "name TEXT, gi INTEGER);";
	private String createFoodViSql = "CREATE TABLE IF NOT EXISTS food_vi("
			+ "_id INTEGER PRIMARY KEY," + "name TEXT, gi INTEGER);";
	private String createVersionSql = "CREATE TABLE IF NOT EXISTS versiondata("
			+ "_id INTEGER PRIMARY KEY," + "version_food_en INTEGER" + ", version_food_vi INTEGER);";
	/**
	 * Full version 3 diary layout; the row id is AUTOINCREMENT, time is stored as epoch
	 * milliseconds and the glucose value as REAL.
	 */
	private String createDiarySql = "CREATE TABLE IF NOT EXISTS diary(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "diary_name TEXT,diary_time INTEGER,"
			+ "diary_glycemic_index REAL);";
	public GlucoseDatabase(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Lazily creates one shared object under the class lock; code that calls the constructor
	 * directly gets a separate object with its own helper.
	 */
	static public synchronized GlucoseDatabase getInstance(Context ctx) {
		if (instance == null) {
			GlucoseDatabase ins = new GlucoseDatabase(ctx);
			instance = ins;
		}
		return instance;
	}

	public void openWritable() {
		database = helper.getWritableDatabase();
	}
	public void setListener(DatabaseListener listener) {
		this.listener = listener;
	}

	/**
	 * Old tables: the diary table is copied and then dropped during the v2 step, and the meal
	 * table is dropped without copying.
	 */
	private static String mealTableName = "KhauPhanAn";
	private static String diaryTableName = "nhatki";

	/**
	 * Does not open or close anything, so openWritable must have been called and the handle left
	 * open; the id is assigned by the table.
	 */
	public void insertDiary(GlycemicEntry entry) {
		

		ContentValues cv = new ContentValues();
		cv.put("diary_name", entry.getNotice());
		cv.put("diary_time", entry.getTime());
		cv.put("diary_glycemic_index",entry.getGlycemicIndex());
		AppUtils.logError("Luc insert: "+entry.toString());
		database.insert("diary", null, cv);
	}

	/**
	 * Only "en" and "vi" map to a table; any other code returns before the database is opened.
	 */
	public void clearFoodTable(String language) {
		
		String table = "";
		if (language.equals("en")) {
			table = "food_en";
		} else {
			if (language.equals("vi")) {
				table = "food_vi";
			} else {
				return;
			}
		}
		openWritable();
		database.delete(table, null, null);
		close();
	}
	public void updateVersion(String language,int version){
		
		String clmn = "";
		if (language.equals("en")) {
			clmn = "version_food_en";
		} else {
			if (language.equals("vi")) {
				clmn = "version_food_vi";
			} else {
				return;
			}
		}
		ContentValues cv = new ContentValues();
		cv.put(clmn, version);
		openWritable();
		// Updates the row with _id 1 that onCreate or upgradeToV2 inserts; if that row is
		// absent, zero rows change and nothing is inserted.
		int id = database.update("versiondata", cv, "_id=1", null);
		AppUtils.logError("insert version DATA FOOD = " + id);
		close();
	}
	/**
	 * Each row keeps the server id as its _id. A row whose _id is already present is not inserted,
	 * which is why the download clears the table first.
	 */
	public void insertFoods(String language, List<Food> foods) {
		openWritable();
		String table = "";
		if (language.equals("en")) {
			table = "food_en";
		} else {
			if (language.equals("vi")) {
				table = "food_vi";
			} else {
				return;
			}
		}
		for (int i = 0; i < foods.size(); i++) {
			Food tmp = foods.get(i);
			ContentValues cv = new ContentValues();
			cv.put("_id", tmp.getId());
			cv.put("name", tmp.getName());
			cv.put("gi", tmp.getGi());
			database.insert(table, null, cv);
		}
		close();
	}

	/**
	 * Reads by column position (0 _id, 1 name, 2 gi), matching the order in the CREATE statements;
	 * an unknown language gives an empty list.
	 */
	public List<Food> getFoods(String language) {
		List<Food> dataFoods = new ArrayList<Food>();
		String languageTable = "";
		if (language.equals("en")) {
			languageTable = "food_en";
		} else {
			if (language.equals("vi")) {
				languageTable = "food_vi";
			} else {
				return dataFoods;
			}
		}
		String sql = "SELECT * FROM " + languageTable + ";";
		openReadable();
		Cursor c = database.rawQuery(sql, null);
		while (c.moveToNext()) {
			Food f = new Food();
			f.setPortion(0);
			f.setId(c.getInt(0));
			f.setName(c.getString(1));
			f.setGi(c.getInt(2));
			dataFoods.add(f);
		}
		c.close();
		close();
		return dataFoods;
	}

	public void openReadable() {
		database = helper.getReadableDatabase();
	}

	/**
	 * Returns -1 for a language without a table, and 0 when row 1 is missing, so both count as "no
	 * data" to the server request.
	 */
	public int getVersion(String language) {
		String clName = "";
		if (language.equals("en")) {
			clName = "version_food_en";
		} else {
			if (language.equals("vi")) {
				clName = "version_food_vi";
			} else {
				return -1;
			}
		}
		String sql = "SELECT " + clName + " FROM versiondata WHERE _id =?;";
		openReadable();
		Cursor c = database.rawQuery(sql, new String[] { "1" });
		int result = 0;
		if (c.moveToNext()) {
			result = c.getInt(0);
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Closing the helper closes the handle it last opened, which is the one the static field
	 * points to.
	 */
	public void close() {
		helper.close();
	}

	/**
	 * Columns are found by name except _id, which is taken from position 0.
	 */
	public List<GlycemicEntry> getDiaries() {
		List<GlycemicEntry> entries = new ArrayList<GlycemicEntry>();
		openReadable();
		Cursor c = database.rawQuery("SELECT * FROM diary", null);
		while (c.moveToNext()) {
			GlycemicEntry entry = new GlycemicEntry();
			entry.setNotice(c.getString(c
					.getColumnIndex("diary_name")));
			entry.setTime(c.getLong(c.getColumnIndex("diary_time")));
			entry.setGlycemicIndex(c.getDouble(c.getColumnIndex("diary_glycemic_index")));
			entry.setId(c.getInt(0));
			AppUtils.logError("Get DB diary:"+entry.toString());
			entries.add(entry);
		}
		c.close();
		close();
		return entries;
	}
	/**
	 * Both diary methods run on the current shared handle and need it to be open.
	 */
	public void dropDiaryTable(){
		database.execSQL("DROP TABLE IF EXISTS diary");
	}
	public void createDiaryTable(){
		database.execSQL(createDiarySql);
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// Raising this number from an older installed value makes the helper call onUpgrade
			// with the old and new numbers.
			super(context, "DB_GlocoseMeter", null, 3);
		}

		/**
		 * Counts entries for that name in sqlite_master; the name is pasted into the SQL text, so
		 * it must be a plain table name.
		 */
		private boolean tableExists(SQLiteDatabase db, String tableName) {
			Cursor cursor = db
					.rawQuery(
							"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
									+ tableName + "'", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
				cursor.close();
			}
			return false;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createFoodEnSql);
			db.execSQL(createFoodViSql);
			db.execSQL(createVersionSql);
			db.execSQL(createDiarySql);
			insertDefaultVersion(db);
		}

		private void insertDefaultVersion(SQLiteDatabase db) {

			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("version_food_en", 0);
			cv.put("version_food_vi", 0);
			db.insert("versiondata", null, cv);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			AppUtils.logError("updgrade Database");
			int tempVersion = oldVersion;
			// Applies each step after the old version in order; for example, old 1 and new 3 runs
			// the v2 step and then the v3 step, while old 2 runs only the v3 step.
			while (++tempVersion <= newVersion) {
				AppUtils.logError("version upgrade to: " + tempVersion);
				switch (tempVersion) {
				case 2:
					upgradeToV2(db);
					break;
				case 3:
					upgradeDiaryTable(db);
					break;
				default:
					break;
				}
			}
			
		}

		/**
		 * Creates the full table if it is missing. Otherwise it adds the value column with default
		 * 0 and then writes a parsed value into each existing row.
		 */
		private void upgradeDiaryTable(SQLiteDatabase db) {
			if(listener!=null){
				listener.onBeforeUpgrade();
			}
			if (!tableExists(db, "diary")) {
				db.execSQL(createDiarySql);
			} else {
				db.execSQL("ALTER TABLE diary ADD COLUMN diary_glycemic_index REAL DEFAULT 0");
				Cursor cursor = db.rawQuery("SELECT diary_name,_id FROM diary", null);
				AppUtils.logError("cusor: "+cursor.getCount());
				while (cursor.moveToNext()) {
					String s = cursor.getString(cursor.getColumnIndex("diary_name"));
					double value = 0;
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					try {
					// Takes the text from the last "(" on. For example, "Lunch (90 mg/dl)" gives
					// "(90 mg/dl)"; removing letters, brackets and "/" leaves "90", which becomes
					// 90 / 18.018018 ≈ 4.995. "(5.5 mmol/l)" gives 5.5 as parsed.
					String ss = s.substring(s.lastIndexOf("(")	, s.length());
					ss = ss.trim();
					AppUtils.logError("String ss: "+ss);
					if (ss.contains("mg/dl")) {
						value = Double.parseDouble(ss.replaceAll("[a-z]", "")
								.replace("(", "").replace(")", "").replace("/", "").trim());
						value = value / 18.018018;
					} else {
						if(ss.contains("mmol/l")){
							value = Double.parseDouble(ss.replaceAll("[a-z]", "")
								.replace("(", "").replace(")", "").replace("/", "").trim());
						}
					}
					AppUtils.logError("Value do duong huyet: "+value);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					ContentValues cv = new ContentValues();
					cv.put("diary_glycemic_index", value);
					db.update("diary",cv, "_id=?", new String[]{id+""});
				}
				cursor.close();
			}
			if(listener!=null){
				listener.onAfterUpgrade();
			}
		}

		private void upgradeToV2(SQLiteDatabase db) {
			db.execSQL(createFoodEnSql);
			db.execSQL(createFoodViSql);
			db.execSQL(createVersionSql);
			// The diary is created in its version 2 form; the v3 step that follows adds
			// diary_glycemic_index and fills it from the copied notices.
			db.execSQL("CREATE TABLE IF NOT EXISTS diary(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "diary_name TEXT,diary_time INTEGER);");
			insertDefaultVersion(db);
			migrateOldDiary(db);
			// The meal table is dropped only after the diary copy, so both happen inside the same
			// upgrade.
			if (tableExists(db, mealTableName)) {
				AppUtils.logError("khau phan an table ton tai");
				db.execSQL("DROP TABLE IF EXISTS " + mealTableName);
			}
		}

		/**
		 * Copies each old row into the v2 diary and then drops the old table, so running it again
		 * finds nothing to copy.
		 */
		public void migrateOldDiary(SQLiteDatabase db) {
			if (tableExists(db, diaryTableName)) {
				AppUtils.logError("nhat ki table ton tai");
				Cursor c = db.rawQuery("SELECT * FROM " + diaryTableName + ";",
						null);
				while (c.moveToNext()) {
					AppUtils.logError("Chep du lieu");
					// In the old table, column 1 holds the time text and column 2 holds the note.
					String s = c.getString(1);
					String encodedNotice = c.getString(2);

					// old rows are Base64-encoded twice
					byte[] bs = Base64.decode(s, Base64.CRLF);
					bs = Base64.decode(bs, Base64.CRLF);
					byte[] buff = Base64.decode(encodedNotice, Base64.CRLF);
					buff = Base64.decode(buff, Base64.CRLF);

					String strTime = new String(bs);
					String notice = new String(buff);
					AppUtils.logError("strTime [" + strTime + "]");
					AppUtils.logError("notice [" + notice + "]");
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm");
					// The time must read as day-month-year hour:minute; a row whose time fails to
					// parse is skipped, and it is still lost when the old table is dropped.
					try {
						Date d = sdf.parse(strTime);
						ContentValues cv = new ContentValues();
						cv.put("diary_name", notice);
						cv.put("diary_time", d.getTime());
						db.insert("diary", null, cv);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				c.close();
				db.execSQL("DROP TABLE IF EXISTS " + diaryTableName);
			}
		}

	}

}
