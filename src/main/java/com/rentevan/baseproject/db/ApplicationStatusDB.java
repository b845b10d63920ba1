/*
 * Keeps per-package scan results in an SQLite database with five tables: scan results, a second
 * table with the same layout, a queue of pending packages, a catalogue of event types, and links
 * from packages to events. Each public method takes the shared static lock, opens a writable
 * database, does its work and closes it again, so callers on different threads run one at a time.
 * Inserts into the two scan tables become partial updates when the package already has a row. On
 * creation the event catalogue is seeded from two parallel string-array resources, and any version
 * increase drops every table and recreates it. Statuses are matched against localized string
 * resources for safe, malicious, processing and queue.
 */
package com.rentevan.baseproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.rentevan.baseproject.R;
import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.customtypes.Events;
import com.rentevan.baseproject.util.AppUtil;
import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances are cheap and short-lived because getAppdb builds a new one on every call.
 * Serialisation therefore comes from the static MyLock, not from the instance's own monitor.
 */
public class ApplicationStatusDB extends SQLiteOpenHelper {
	/**
	 * Marks a package without a rank. It equals the rank column default, so rows inserted without
	 * a rank read back as unranked. getAvgPrivacyscore skips it, updatePackageInfo leaves the
	 * stored rank alone when given it, and getrank returns it when there is no single matching
	 * row.
	 */
	public static int DEFAULT_RANK = -2;
	/**
	 * A static field, so every instance serialises on the same object. Helper methods that take a
	 * SQLiteDatabase argument do not lock on it; their callers must already hold it.
	 */
	public static String MyLock="Lock";
	private Context mContext;

	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "rentevan.db";

	private static final String TABLE_NAME_SCAN_DEVICE = "scandevice";

	private static final String TABLE_NAME_PENDING_ITEMS = "pending_items";

	private static final String TABLE_NAME_TEMP_SCAN_DEVICE = "temp_scandevice";

	private static final String TABLE_NAME_EVENTS = "events";
	private static final String TABLE_NAME_APP_EVENTS = "app_events";

	/**
	 * These are reassigned on each insert call from the database opened for that call. They are
	 * only usable until closeDb closes that database.
	 */
	public SQLiteStatement insertInScanDevice, insertInTempScanDevice, insertInPendingitems,insertInEvents,insertInAppEvents;

	/**
	 * Parameter positions 1 to 8 follow the column list, which is what the bind indexes 2 to 8 in
	 * the insert methods rely on.
	 */
	private static final String INSERT_SCAN_DEVICE = "insert into "
			+ TABLE_NAME_SCAN_DEVICE
			+ "(id,package,status,date,malware,advlink,summary,rank) "
			+ "values (?,?,?,?,?,?,?,?)";

	private static final String INSERT_TEMP_SCAN_DEVICE = "insert into "
			+ TABLE_NAME_TEMP_SCAN_DEVICE
			+ "(id,package,status,date,malware,advlink,summary,rank) "
			+ "values (?,?,?,?,?,?,?,?)";

	/**
	 * Only position 2 is ever bound, so the id is left NULL and SQLite assigns the key.
	 */
	private static final String INSERT_PENDING = "insert into "
			+ TABLE_NAME_PENDING_ITEMS + "(id,package) " + "values (?,?)";
	
	private static final String INSERT_EVENTS = "insert into "
			+ TABLE_NAME_EVENTS + "(id,eventname,eventdetails) " + "values (?,?,?)";
	
	private static final String INSERT_APP_EVENTS = "insert into "
			+ TABLE_NAME_APP_EVENTS + "(id,package,eid) " + "values (?,?,?)";

	/**
	 * The synchronized modifier only covers building the object. Two threads still get separate
	 * helpers, so they must go through MyLock, which every public method takes.
	 */
	public static synchronized ApplicationStatusDB getAppdb(Context context) {
		return new ApplicationStatusDB(context);
	}

	public ApplicationStatusDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Every public operation calls this and then closes the result with closeDb under the same
	 * lock, so an open and its close are never interleaved with another thread's.
	 */
	public SQLiteDatabase getsqldb() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.setLockingEnabled(true);
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Both scan tables share one schema. Its rank default of -2 is the same value as
		// DEFAULT_RANK.
		db.execSQL("CREATE TABLE IF NOT EXISTS  "
				+ TABLE_NAME_SCAN_DEVICE
				+ " ( id integer primary key autoincrement, package text, status text, date text, malware text , advlink text, summary text, rank integer DEFAULT -2)");
		Logs.id("scandevice Table created");

		db.execSQL("CREATE TABLE IF NOT EXISTS  "
				+ TABLE_NAME_TEMP_SCAN_DEVICE
				+ " ( id integer primary key autoincrement, package text, status text, date text, malware text , advlink text, summary text, rank integer DEFAULT -2)");
		Logs.id("temp_scandevice Table created");

		db.execSQL("CREATE TABLE IF NOT EXISTS  "
				+ TABLE_NAME_PENDING_ITEMS
				+ " ( id integer primary key autoincrement, package text)");
		Logs.id("pending_items Table created");

		db.execSQL("CREATE TABLE IF NOT EXISTS  "
				+ TABLE_NAME_EVENTS
				+ " ( id integer primary key autoincrement, eventname text,eventdetails text)");
		Logs.id("events Table created");

		db.execSQL("CREATE TABLE IF NOT EXISTS  "
				+ TABLE_NAME_APP_EVENTS
				+ " ( id integer primary key autoincrement, package text,eid integer)");
		Logs.id("app_events Table created");

		// The seed inserts go through the db handed to onCreate rather than getsqldb. While
		// onCreate runs the helper is still opening the database, and a nested getWritableDatabase
		// call would throw.
		postfill(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is kept. Any version increase, for example 2 to 3, discards all stored
		// rows. The tables are then recreated empty, except for the seeded event catalogue.
		if (newVersion > oldVersion) {
			Logs.id("onUpgrade() from " + oldVersion + " to "
					+ newVersion);
			// remove prev. release
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SCAN_DEVICE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PENDING_ITEMS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TEMP_SCAN_DEVICE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_APP_EVENTS);
			AppUtil.removeprivacypercentile(mContext);
			onCreate(db);
		}
	}

	/**
	 * Pairs event names with descriptions by index. events_des must have at least as many entries
	 * as events_name, or the array read throws and aborts table creation; extra descriptions are
	 * ignored. No duplicate check is needed because the events table has just been created.
	 */
	private void postfill(SQLiteDatabase db) {
		String[] enames = mContext.getResources().getStringArray(R.array.events_name);
		String[] edes = mContext.getResources().getStringArray(R.array.events_des);
		for(int i=0;i<enames.length;i++){
			insertEventDes(enames[i], edes[i],db);
		}
		Logs.id("--------------Inserted event info into database--------");
	}

	/**
	 * Works as an upsert keyed on package. A null statusInfo only opens and closes the database.
	 */
	public void insertIntoScanDevice(CApplicationsStatus statusInfo) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			insertInScanDevice = db.compileStatement(INSERT_SCAN_DEVICE);
			if (statusInfo != null) {
				// An existing package is updated rather than inserted. Only its non-null fields,
				// and its rank when it is not -2, overwrite the stored row.
				if (isPackageExistInDb(statusInfo.getPackage(), db)) {
					updatePackageInfo(statusInfo, db);
				} else {
					try {
						// The id is never bound, so it stays NULL and SQLite assigns the
						// autoincrement key. Any other parameter that is not bound below is also
						// inserted as NULL; the rank is always bound, -2 when there is none.
						insertInScanDevice.bindString(2, statusInfo.getPackage());
						// SQLiteStatement.bindString rejects null with an
						// IllegalArgumentException, which is why each optional field is bound only
						// when present. A null package at position 2 throws; the catch below logs
						// it and no row is written.
						if (statusInfo.getStatus() != null) {
							insertInScanDevice.bindString(3, statusInfo.getStatus());
						}

						if (statusInfo.getDate() != null) {
							insertInScanDevice.bindString(4, statusInfo.getDate());
						}

						if (statusInfo.getMalware() != null) {
							insertInScanDevice.bindString(5, statusInfo.getMalware());
						}

						if (statusInfo.getAdvLink() != null) {
							insertInScanDevice.bindString(6, statusInfo.getAdvLink());
						}

						if (statusInfo.getSummary() != null) {
							insertInScanDevice.bindString(7, statusInfo.getSummary());
						}
						// The rank is bound even when it is -2, which matches the column default
						// anyway.
						insertInScanDevice.bindLong(8, statusInfo.getRank());

						insertInScanDevice.executeInsert();
						Logs.id("Inserted package " + statusInfo.getPackage()
								+ " status " + statusInfo.getStatus() + " date "
								+ statusInfo.getDate() + " malware "
								+ statusInfo.getMalware() + " advlink "
								+ statusInfo.getAdvLink() + " summary "
								+ statusInfo.getSummary() + " rank " +statusInfo.getRank());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Closing happens inside the synchronized block so that the next caller's getsqldb
			// cannot interleave with this close.
			closeDb(db);
		}

	}

	/**
	 * Upsert for the second scan table. statusInfo must not be null: getPackage is called before
	 * the try block, so a null argument throws out of the method. The update path uses
	 * updateTempPackageInfo, which never writes rank, so a row keeps the rank it was first
	 * inserted with.
	 */
	public void insertIntoTempScanDevice(CApplicationsStatus statusInfo) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			insertInTempScanDevice = db.compileStatement(INSERT_TEMP_SCAN_DEVICE);
			if (isPackageExistInTempDb(statusInfo.getPackage(), db)) {
				updateTempPackageInfo(statusInfo, db);
			} else {
				try {

					insertInTempScanDevice.bindString(2, statusInfo.getPackage());
					if (statusInfo.getStatus() != null) {
						insertInTempScanDevice.bindString(3, statusInfo.getStatus());
					}

					if (statusInfo.getDate() != null) {
						insertInTempScanDevice.bindString(4, statusInfo.getDate());
					}

					if (statusInfo.getMalware() != null) {
						insertInTempScanDevice.bindString(5, statusInfo.getMalware());
					}

					if (statusInfo.getAdvLink() != null) {
						insertInTempScanDevice.bindString(6, statusInfo.getAdvLink());
					}

					if (statusInfo.getSummary() != null) {
						insertInTempScanDevice.bindString(7, statusInfo.getSummary());
					}
					insertInTempScanDevice.bindLong(8, statusInfo.getRank());
					insertInTempScanDevice.executeInsert();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			closeDb(db);
		}
	}

	/**
	 * There is no duplicate check, so queueing the same package twice creates two rows. Both are
	 * counted by gettotalpendingapps and removed together by deletePendingPackage.
	 */
	public void insertintopending(String mpackage) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			insertInPendingitems = db.compileStatement(INSERT_PENDING);
			try {

				insertInPendingitems.bindString(2, mpackage);
				insertInPendingitems.executeInsert();
				Logs.ib("Inserted in pending items " + mpackage);
			} catch (Exception e) {
				e.printStackTrace();
			}

			closeDb(db);
		}
	}

	/**
	 * Insert-only variant for scandevice. When the package already has a row, that row is left
	 * untouched rather than updated as in insertIntoScanDevice. The existence check goes through
	 * istempPackageExistInDb, which queries scandevice.
	 */
	public void insertoldpackages(CApplicationsStatus statusInfo) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			insertInScanDevice = db.compileStatement(INSERT_SCAN_DEVICE);
			if (statusInfo != null) {
				if (istempPackageExistInDb(statusInfo.getPackage(), db)) {
					// The early return closes the database directly. This has the same effect as
					// closeDb.
					db.close();
					return;
				} else {
					try {
						insertInScanDevice.bindString(2, statusInfo.getPackage());
						if (statusInfo.getStatus() != null) {
							insertInScanDevice.bindString(3, statusInfo.getStatus());
						}

						if (statusInfo.getDate() != null) {
							insertInScanDevice.bindString(4, statusInfo.getDate());
						}

						if (statusInfo.getMalware() != null) {
							insertInScanDevice.bindString(5, statusInfo.getMalware());
						}

						if (statusInfo.getAdvLink() != null) {
							insertInScanDevice.bindString(6, statusInfo.getAdvLink());
						}

						if (statusInfo.getSummary() != null) {
							insertInScanDevice.bindString(7, statusInfo.getSummary());
						}
						insertInScanDevice.bindLong(8, statusInfo.getRank());
						insertInScanDevice.executeInsert();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			closeDb(db);
		}

	}
	//insert events and their descriptions for a package into db
	public void insertEventInfo(String pkg,Map<String, String> list){
		// This method takes no lock itself. Each insertEventDes and insertPkgEvents call locks,
		// opens and closes the database on its own, so a map with n usable entries opens it 2n
		// times and other threads may run between the steps.
		if(list == null){
			Logs.is("Event des is null ");
			return;
		}

		Set<String> keylist = list.keySet();
		for(String eventname:keylist){
			// TextUtils.isEmpty is true for null or zero-length text, so an entry missing either
			// its name or its description is skipped without touching the database.
			if(TextUtils.isEmpty(eventname)){
				continue;
			}
			String des = list.get(eventname);
			if(TextUtils.isEmpty(des)){
				continue;
			}
			// The returned id comes from the existing event row or from a fresh insert. If
			// db.insert fails it returns -1, and that value is passed on as the eid.
			long eid = insertEventDes(eventname,des);

			insertPkgEvents(pkg,eid);
		}

	}

	/**
	 * Find-or-create for an event type, keyed on name. When the name already exists its stored
	 * description is kept, and the new des is ignored.
	 */
	private long insertEventDes(String eventname,String des){
		synchronized (MyLock) {

			SQLiteDatabase db = getsqldb();
			insertInEvents = db.compileStatement(INSERT_EVENTS);
			long eid = iseventexist(eventname,db);
			if(eid == -1){
				Logs.id("Event "+eventname +" not exist in db before");
				ContentValues values = new ContentValues();
				values.put("eventname", eventname);
				values.put("eventdetails", des);
				eid = db.insert(
						TABLE_NAME_EVENTS, null, values);
				Logs.id("Event "+eventname +" id is " + eid);
			}else{
				Logs.id("Event "+eventname +" id is " + eid);
			}
			db.close();
			return eid;
		}
	}

	/**
	 * Used by postfill during onCreate. It takes no lock, does no existence check and does not
	 * close the database, because the open helper owns that db while creating it.
	 */
	private void insertEventDes(String eventname,String des,SQLiteDatabase db){
		insertInEvents = db.compileStatement(INSERT_EVENTS);
		Logs.id("Event "+eventname +" not exist in db before");
		ContentValues values = new ContentValues();
		values.put("eventname", eventname);
		values.put("eventdetails", des);
		db.insert(
				TABLE_NAME_EVENTS, null, values);
		Logs.id("Event "+eventname +" Des is "  + des);
	}

	/**
	 * Links a package to an event at most once. A matching package and eid pair that is already
	 * stored is skipped, so repeated reports of the same event for a package do not inflate
	 * counts.
	 */
	private void insertPkgEvents(String pkg,long eid){
		synchronized (MyLock) {

			SQLiteDatabase db = getsqldb();
			insertInAppEvents = db.compileStatement(INSERT_APP_EVENTS);
			long id = isPkgeventexist(pkg,eid,db);
			if(id == -1){
				Logs.id("Package not exist in eventtable" + pkg);
				ContentValues values = new ContentValues();
				values.put("package", pkg);
				values.put("eid", eid);
				db.insert(TABLE_NAME_APP_EVENTS, null, values);
			}else{
				Logs.id("Package already exist in eventtable");
			}
			db.close();
		}
	}

	/**
	 * Returns the id of the first row with this name, or -1 when there is none. The schema does
	 * not make eventname unique; only insertEventDes(String, String) checks before inserting.
	 */
	private long iseventexist(String event,SQLiteDatabase db){
		long id = -1;
		Cursor cursor;
		cursor = db.query(TABLE_NAME_EVENTS, new String[]{"id"}
		, "eventname=?", new String[]{event}, null, null, null);
		if(cursor != null && cursor.moveToFirst()){
			id = cursor.getLong(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return id;
	}

	/**
	 * The package is bound as an argument, while the numeric eid is written into the SQL. For
	 * example, package a.b with eid 3 runs SELECT id FROM app_events WHERE package=? AND eid =3
	 * with the argument a.b. The method returns -1 when there is no match.
	 */
	private long isPkgeventexist(String mPkg,long eid, SQLiteDatabase db) {
		long id = -1;
		Cursor cursor = db.rawQuery("SELECT id FROM "
				+ TABLE_NAME_APP_EVENTS + " WHERE  package=?"
				+ " AND eid =" + eid, whereArgs(mPkg));

		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getLong(0);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return id;
	}

	/**
	 * Reads the oldest queued package, since ascending id gives first-in, first-out order. It
	 * returns null when the queue is empty. The row is not removed; a caller must call
	 * deletePendingPackage to move on to the next one.
	 */
	public String getpendingpackage() {
		String mPackage = null;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = null;
			cursor = db.query(TABLE_NAME_PENDING_ITEMS,
					new String[] { "package" }, null, null, null, null,
					"id ASC");

			if (cursor.moveToFirst()) {
				mPackage = cursor.getString(0);
			}
			Logs.i("Pending package is ", mPackage + "");
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return mPackage;
	}

	/**
	 * The count is taken from the cursor, so duplicate queue entries are counted individually.
	 */
	public int gettotalpendingapps() {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			int count = 0;
			Cursor cursor = db.rawQuery(
					"SELECT package FROM " + TABLE_NAME_PENDING_ITEMS, null);
			count = cursor.getCount();
			Logs.ic("Total Pending items" + count);
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
			return count;
		}
	}

	/**
	 * Collects packages whose status text equals either the processing or the queue resource
	 * string. Stored statuses must therefore be written with those same resource strings to be
	 * found here.
	 */
	public List<String> getprocessingpkgs() {
		List<String> list = new ArrayList<String>();
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.rawQuery("SELECT package FROM "
					+ TABLE_NAME_SCAN_DEVICE + " WHERE status='"
					+ getcontext().getString(R.string.s_processing)
					+ "' OR status='" + getcontext().getString(R.string.s_queue)
					+ "'", null);
			if (cursor.moveToFirst()) {
				do {
					list.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return list;
	}

	/**
	 * Integer mean of the ranks of safe or malicious rows, skipping rows at -2. For example, ranks
	 * 100, 45 and -2 give 145 over 2 apps, so 72 after integer division. When no ranked row exists
	 * the result stays -2.
	 */
	public int getAvgPrivacyscore() {
		int ret = -2;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.rawQuery(
					"SELECT rank,package FROM " + TABLE_NAME_SCAN_DEVICE + " WHERE status='"
							+ getcontext().getString(R.string.s_safe) + "' OR status='"
							+ getcontext().getString(R.string.s_malicious) + "'",null);
			int avgscor = 0;
			int total = 0;
			if(cursor.moveToFirst()){
				do{
					long value = cursor.getLong(0);
					if (value != DEFAULT_RANK) {
						String pkg = cursor.getString(1);
						Logs.ic("Pkg " + pkg + " Rank is " + value);
						avgscor += value;
						total += 1;
					}
				}while(cursor.moveToNext());
			}

			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}

			closeDb(db);
			if(total != 0){
				Logs.ic("Total apps score is " + avgscor);
				Logs.ic("Total Raned apps is " + total);
				ret = avgscor/total;
			}
		}
		return ret;
	}

	/**
	 * A rank is read only when exactly one row matches. Zero rows, or two or more rows for the
	 * package, both yield -2.
	 */
	public int getrank(String mPackage) {
		int rank = ApplicationStatusDB.DEFAULT_RANK;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { "rank" }, "package=?",
					whereArgs(mPackage), null, null, "id desc");

			int rows = cursor.getCount();
			if (rows == 1) {
				cursor.moveToFirst();
				rank = (int) cursor.getLong(0);
				Log.i("Rentevan rank",rank+"");
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		Log.i("Rentevan", "package "+mPackage + " has rank is "+rank);
		return rank;
	}

	/**
	 * No ordering is given, so with several rows for the package the row read is whichever SQLite
	 * returns first. The result is null when no row exists or when the column is NULL.
	 */
	public String getadvlink(String mPackage) {
		String advlink = null;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { "advlink" }, "package=?",
					whereArgs(mPackage), null, null, null);
			if (cursor.moveToFirst()) {
				advlink = cursor.getString(0);
			}

			Log.d("Rentevan DB advlink ", advlink + "");
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return advlink;
	}
	
	/**
	 * Counts distinct packages that have at least one event link, however many events each has.
	 */
	public int gettotalAppsWithIssues(){
		synchronized (MyLock) {
			int count = 0;
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.rawQuery("SELECT DISTINCT package FROM "
					+ TABLE_NAME_APP_EVENTS , null);
			count = cursor.getCount();

			// A count of -1 is treated as zero.
			if(count == -1){
				count = 0;
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
            
			closeDb(db);
			return count;
		}
	}

	/**
	 * True when at least one scandevice row has a rank from 20 to 39 inclusive. Unranked rows at
	 * -2 never match.
	 */
	public boolean isDgradesApps(){
		synchronized (MyLock) {
			boolean isDgradeApps = false;
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.rawQuery("SELECT rank FROM "
					+ TABLE_NAME_SCAN_DEVICE + " WHERE rank >= 20 AND rank <= 39" , null);
			if(cursor.getCount() > 0){
				isDgradeApps = true;
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
            
			closeDb(db);
			return isDgradeApps;
		}
	}
	
	/**
	 * Only the processing status is counted here. Queued rows are not included, unlike
	 * getprocessingpkgs, which returns both.
	 */
	public int gettotalappsinprocessing() {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			int count = 0;
			Cursor cursor = db.rawQuery("SELECT status FROM "
					+ TABLE_NAME_SCAN_DEVICE + " WHERE status='"
					+ getcontext().getString(R.string.s_processing) + "'", null);
			count = cursor.getCount();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
			return count;
		}
	}

	/**
	 * Builds a map from package to its stored fields. Rows are read newest first and each put
	 * replaces the earlier one, so when a package has several rows the oldest row's values end up
	 * in the map. Rows with a null package are left out.
	 */
	public HashMap<String, CApplicationsStatus> getStatusRecord() {
		HashMap<String, CApplicationsStatus> values = new HashMap<String, CApplicationsStatus>();
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();

			CApplicationsStatus value = null;
			// The projection is a single comma-joined string. The query builder places it verbatim
			// in the SELECT list, giving the seven columns read by index below.
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE, new String[] {
					"package, status, date, malware, advlink ,summary,rank" }, null,
					null, null, null, "id desc");
			if (cursor.moveToFirst()) {
				do {
					value = new CApplicationsStatus();
					String pkg = cursor.getString(0);
					String status = cursor.getString(1);
					String date = cursor.getString(2);
					String malware = cursor.getString(3);
					String advlink = cursor.getString(4);
					String summary = cursor.getString(5);
					int rank = (int) cursor.getLong(6);

					if(status != null && status.equals(getcontext().getString(R.string.s_malicious))){
						Logs.id("package " + pkg + " Advlink " + advlink);
					}
					
					if(pkg != null){
						// The object is put into the map before its setters run. The map holds the
						// reference, so callers still see the filled-in values.
						values.put(pkg, value);
						value.setPackge(pkg);
						value.setStatus(status);
						value.setDate(date);
						value.setMalware(malware);
						value.setAdvLink(advlink);
						value.setSummary(summary);
						value.setRank(rank);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
			return values;
		}
	}
	/**
	 * Newest rows come first. A package is returned only when PackageUtil.getPackagePath yields a
	 * non-null ApplicationInfo, so rows for packages it cannot resolve are dropped.
	 */
	public List<ApplicationInfo> getMaliciousPackages() {
		List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { "package"},
					"status='" + getcontext().getString(R.string.s_malicious) + "'", null, null,
					null, "id desc");

			if(cursor.moveToFirst()){
				do{
					String pkg = cursor.getString(0);
					if(pkg !=null){
						ApplicationInfo info = PackageUtil.getPackagePath(getcontext(), pkg);
						if(info != null){
							Logs.id("Mal Package is " + pkg);
							list.add(info);
						}
					}
				}while(cursor.moveToNext());
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
			closeDb(db);
		}
		return list;
	}

	/**
	 * Reads the newest row for the package, or returns null when there is none. The package field
	 * of the returned object is not set; only the six columns read here are.
	 */
	public CApplicationsStatus getStatusRecord(String mPackage) {
		CApplicationsStatus appStatus = new CApplicationsStatus();
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE, new String[] {
					"status,date, malware, advlink ,summary,rank" }, "package=?",
					whereArgs(mPackage), null, null, "id desc");
			if (cursor.moveToFirst()) {
				String status = cursor.getString(0);
				String date = cursor.getString(1);
				String malware = cursor.getString(2);
				String advlink = cursor.getString(3);
				String summary = cursor.getString(4);
				int rank = (int) cursor.getLong(5);
				appStatus.setStatus(status);
				appStatus.setDate(date);
				appStatus.setMalware(malware);
				appStatus.setAdvLink(advlink);
				appStatus.setSummary(summary);
				appStatus.setRank(rank);
				Logs.id("getStatusRecord  advlink " + appStatus.getAdvLink());
			} else {
				appStatus = null;
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			closeDb(db);
		}
		return appStatus;
	}

	/**
	 * Same lookup as getStatusRecord(String), but on temp_scandevice: the newest row or null, with
	 * the package field left unset.
	 */
	public CApplicationsStatus getTempStatusRecord(String mPackage) {
		CApplicationsStatus appStatus = new CApplicationsStatus();
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_TEMP_SCAN_DEVICE,
					new String[] { "status,date, malware, advlink ,summary,rank" }, "package=?",
							whereArgs(mPackage), null, null, "id desc");
			if (cursor.moveToFirst()) {
				String status = cursor.getString(0);
				String date = cursor.getString(1);
				String malware = cursor.getString(2);
				String advlink = cursor.getString(3);
				String summary = cursor.getString(4);
				int rank = (int) cursor.getLong(5);
				appStatus.setStatus(status);
				appStatus.setDate(date);
				appStatus.setMalware(malware);
				appStatus.setAdvLink(advlink);
				appStatus.setSummary(summary);
				appStatus.setRank(rank);
				Logs.id("getStatusRecord  advlink " + appStatus.getAdvLink());
			} else {
				appStatus = null;
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return appStatus;
	}

	/**
	 * The loop keeps overwriting status, so with rows in descending id order the value returned
	 * comes from the oldest row. For example, rows id 9 processing and id 5 safe return safe. The
	 * result is null when there is no row.
	 */
	public String getStatus(String mPackage) {
		String status = null;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { "status" }, "package=?",
					whereArgs(mPackage), null, null, "id desc");
			if (cursor.moveToFirst()) {
				do {
					status = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return status;
	}

	/**
	 * Returns the argument's stored value when at least one row has it, otherwise null. This makes
	 * it usable as a presence test.
	 */
	public String getPackage(String pckg) {
		String mPackage = null;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { "package" }, "package=?", whereArgs(pckg),
					null, null, "id desc");
			if (cursor.moveToFirst()) {
				do {
					mPackage = cursor.getString(0);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return mPackage;
	}

	/**
	 * command is used as the column name in the projection, so any scandevice column can be read
	 * as text from the package's newest row. The result is null when the package has no row.
	 */
	public String getStatusRecord(String command, String mPackage) {
		String status = null;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { command }, "package=?",
					whereArgs(mPackage), null, null, "id desc");
			if (cursor.moveToFirst()) {
				status = cursor.getString(0);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return status;
	}

	/**
	 * command is passed as the raw WHERE clause, for example status='x'. A null command counts
	 * every row.
	 */
	public int totalscannedapps(String command) {
		int totalscannedapps = 0;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { "status" }, command , null, null,
					null, "id desc");
			if (cursor != null) {
				totalscannedapps = cursor.getCount();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return totalscannedapps;
	}

	/**
	 * Lists all event types newest first, each with the number of packages linked to it. The count
	 * reuses the open db while this method holds the lock. With a null projection, indexes 0, 1
	 * and 2 follow the table's column order: id, eventname, eventdetails.
	 */
	public List<Events> getEvents(){
		List<Events> list = new ArrayList<Events>();
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_EVENTS, null,null,null,null,null,"id desc");
			if(cursor.moveToFirst()){
				do{
					Events event = new Events();
					long id = cursor.getLong(0);
					event.setid(id);
					event.eventName(cursor.getString(1));
					event.eventdes(cursor.getString(2));
					event.setCount(gettotalEvents(id,db));
					list.add(event);
				}while(cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return list;
	}

	//get number of packages recorded for an event
	public int gettotalEvents(long id,SQLiteDatabase db){
		// Runs on the caller's database without locking or closing it, so the caller must hold
		// MyLock and keep db open, as getEvents does. The count is of link rows, which equals the
		// distinct packages as long as links are added only through insertPkgEvents, since it
		// skips duplicates.
		Cursor cursor = db.query(TABLE_NAME_APP_EVENTS,new String[]{"package"},"eid=" + id, null, null, null, "id desc");
		int total = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return total;
	}

	//get app list for particular event 
	public List<ApplicationInfo> getPkgEvents(long id){
		// Returns packages linked to the event, newest link first, resolved through
		// PackageUtil.getPackagePath. Packages that do not resolve are left out.
		List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_APP_EVENTS,new String[]{"package"},"eid=" + id, null, null, null, "id desc");
			if(cursor.moveToFirst()){
				do{
					String pkg = cursor.getString(0);
					if(pkg !=null){
						ApplicationInfo info = PackageUtil.getPackagePath(getcontext(), pkg);
						if(info != null){
							list.add(info);
						}
					}
				}while(cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return list;
	}

	/**
	 * Lock-free presence test on scandevice for callers that already hold MyLock and an open db.
	 */
	public boolean isPackageExistInDb(String mPackage, SQLiteDatabase db) {
		boolean isExist = false;
		Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
				new String[] { "package" }, "package=?", whereArgs(mPackage),
				null, null, null);
		if (cursor.getCount() > 0) {
			isExist = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Standalone form of the presence test: it takes the lock and opens and closes its own
	 * database.
	 */
	public boolean isPackageExistInDb(String mPackage) {
		boolean isExist = false;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
					new String[] { "package" }, "package=?", whereArgs(mPackage),
					null, null, null);
			if (cursor.getCount() > 0) {
				isExist = true;
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
			return isExist;
		}
	}

	/**
	 * Lock-free presence test on temp_scandevice. The caller holds MyLock and owns db.
	 */
	public boolean isPackageExistInTempDb(String mPackage, SQLiteDatabase db) {
		boolean isExist = false;
		Cursor cursor = db.query(TABLE_NAME_TEMP_SCAN_DEVICE,
				new String[] { "package" }, "package=?", whereArgs(mPackage),
				null, null, null);
		if (cursor.getCount() > 0) {
			isExist = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Locked form of the temp_scandevice presence test. It opens and closes its own database.
	 */
	public boolean isPackageExistInTempDb(String mPackage) {
		boolean isExist = false;
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(TABLE_NAME_TEMP_SCAN_DEVICE,
					new String[] { "package" }, "package=?",
					whereArgs(mPackage), null, null, null);
			if (cursor.getCount() > 0) {
				isExist = true;
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
		return isExist;
	}

	/**
	 * Queries scandevice with the same condition as isPackageExistInDb(String, SQLiteDatabase), so
	 * it returns the same answer.
	 */
	public boolean istempPackageExistInDb(String mPackage, SQLiteDatabase db) {
		boolean isExist = false;
		Cursor cursor = db.query(TABLE_NAME_SCAN_DEVICE,
				new String[] { "package" }, "package=?", whereArgs(mPackage),
				null, null, null);
		if (cursor.getCount() > 0) {
			isExist = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Sets the rank on every scandevice row for the package. When the package has no row, nothing
	 * is inserted and the update changes zero rows.
	 */
	public void updateranking(String mPackage, int rank) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			ContentValues values = new ContentValues();
			values.put("package", mPackage);
			values.put("rank", rank);
			try {
				db.update(TABLE_NAME_SCAN_DEVICE, values, "package=?",
						whereArgs(mPackage));
				Logs.id("updated rank " + rank);
			} catch (Exception e) {
				Logs.id("Unable to update Record");
				e.printStackTrace();
			}
			closeDb(db);
		}
	}

	/**
	 * Settles rows left in processing or queue according to PackageUtil.getPckgInfoPref. With no
	 * stored value the row becomes safe, ranked 100 and dated now. A safe value sets status safe
	 * and passes -2, so the stored rank is kept. A malicious value sets status malicious. Any
	 * other value leaves the row unchanged.
	 */
	public void resetstatus() {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			Cursor cursor = db.query(
					TABLE_NAME_SCAN_DEVICE,
					new String[] { "package, status" },
					"status='" + getcontext().getString(R.string.s_processing) + "' OR status='"
							+ getcontext().getString(R.string.s_queue) + "'", null,
					null, null, "id desc");
			Log.v("DB", "Total rows " + cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					String mPackage = cursor.getString(0);
					String status = PackageUtil.getPckgInfoPref(getcontext(),
							mPackage);
					CApplicationsStatus statusinfo = new CApplicationsStatus();
					statusinfo.setPackge(mPackage);
					if (status == null) {
						statusinfo.setRank(100);
						statusinfo.setDate(AppUtil.getDateTime(mContext));
						statusinfo.setStatus(mContext.getString(R.string.s_safe));
						updatePackageInfo(statusinfo, db);
					} else {
						if (status.compareToIgnoreCase(mContext.getString(R.string.s_safe)) == 0) {
							statusinfo.setRank(DEFAULT_RANK);
							statusinfo.setStatus(mContext.getString(R.string.s_safe));
							updatePackageInfo(statusinfo, db);
						} else if (status.compareToIgnoreCase(mContext.getString(R.string.s_malicious)) == 0) {
							statusinfo.setStatus(mContext.getString(R.string.s_malicious));
							updatePackageInfo(statusinfo, db);
						}
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			closeDb(db);
		}
	}

	/**
	 * Partial update applied to every row of the package. Null fields are left out of the
	 * ContentValues and rank -2 is skipped, so those columns keep their stored values. For
	 * example, status safe with rank -2 writes only package and status.
	 */
	private void updatePackageInfo(CApplicationsStatus statusInfo,
			SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("package", statusInfo.getPackage());
		if (statusInfo.getStatus() != null) {
			values.put("status", statusInfo.getStatus());
		}
		if (statusInfo.getDate() != null) {
			values.put("date", statusInfo.getDate());
		}
		if (statusInfo.getMalware() != null) {
			values.put("malware", statusInfo.getMalware());
		}
		if (statusInfo.getAdvLink() != null) {
			values.put("advlink", statusInfo.getAdvLink());
		}

		if (statusInfo.getSummary() != null) {
			values.put("summary", statusInfo.getSummary());
		}

		if(statusInfo.getRank() != DEFAULT_RANK){
			values.put("rank", statusInfo.getRank());
		}

		try {
			db.update(TABLE_NAME_SCAN_DEVICE, values, "package=?",
					whereArgs(statusInfo.getPackage()));
		} catch (Exception e) {
			Logs.id("Unable to update Record");
			e.printStackTrace();
		}
	}

	/**
	 * Same partial update on temp_scandevice, except that rank is never written.
	 */
	private void updateTempPackageInfo(CApplicationsStatus statusInfo,
			SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("package", statusInfo.getPackage());
		if (statusInfo.getStatus() != null) {
			values.put("status", statusInfo.getStatus());
		}
		if (statusInfo.getDate() != null) {
			values.put("date", statusInfo.getDate());
		}
		if (statusInfo.getMalware() != null) {
			values.put("malware", statusInfo.getMalware());
		}
		if (statusInfo.getAdvLink() != null) {
			values.put("advlink", statusInfo.getAdvLink());
		}

		if (statusInfo.getSummary() != null) {
			values.put("summary", statusInfo.getSummary());
		}

		try {
			db.update(TABLE_NAME_TEMP_SCAN_DEVICE, values, "package=?",
					whereArgs(statusInfo.getPackage()));
		} catch (Exception e) {
			Logs.id("Unable to update Record");
			e.printStackTrace();
		}
	}

	/**
	 * Only scandevice rows are removed. The temp, pending and event-link rows for the package need
	 * their own delete methods.
	 */
	public void deletePackageInfo(String mPackage) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			try {
				db.delete(TABLE_NAME_SCAN_DEVICE, "package=?",
						whereArgs(mPackage));
				Logs.id(mPackage + " Package info delete");
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDb(db);
		}
	}

	public void deleteTempPackageInfo(String mPackage) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			try {
				db.delete(TABLE_NAME_TEMP_SCAN_DEVICE, "package=?",
						whereArgs(mPackage));
				Logs.id(mPackage + " Package info delete");
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDb(db);
		}
	}

	/**
	 * Removes every queued copy of the package, so duplicates added by insertintopending all go at
	 * once.
	 */
	public void deletePendingPackage(String mPackage) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			try {
				db.delete(TABLE_NAME_PENDING_ITEMS, "package=?",
						whereArgs(mPackage));
				Logs.id(mPackage + " Package deleted from pending items "
						+ mPackage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDb(db);
		}
	}

	/**
	 * Only the package's links are removed. The event types stay in the catalogue, and their
	 * counts in getEvents drop accordingly.
	 */
	public void deletePkgFromEvent(String mPackage) {
		synchronized (MyLock) {
			SQLiteDatabase db = getsqldb();
			try {
				db.delete(TABLE_NAME_APP_EVENTS, "package=?",
						whereArgs(mPackage));
				Logs.id(mPackage + " Package deleted from " 
						+ TABLE_NAME_APP_EVENTS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDb(db);
		}
	}

	/**
	 * The next getsqldb call on this helper opens the database again, which is why every public
	 * method pairs one getsqldb with one close.
	 */
	public void closeDb(SQLiteDatabase db) {
		db.close();
	}

	/**
	 * Wraps one value as selection arguments. String.valueOf turns a null String into the text
	 * null, so a null package matches rows whose package is that text, not SQL NULL.
	 */
	private static String[] whereArgs(String value) {
		return new String[] { String.valueOf(value) };
	}

	/**
	 * The body is empty. Databases are closed per call through closeDb(SQLiteDatabase).
	 */
	public synchronized void closeDb() {
	}

	/**
	 * This is the context passed to the constructor. The status queries use it to read the status
	 * resource strings.
	 */
	public Context getcontext() {
		return mContext;
	}
}
