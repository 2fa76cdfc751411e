/*
 * Defines the local SQLite database "ONEMOVI": movie records, the downloaded material tables
 * (music, prop, role, scene), version and label lookups, radio stations and audio reading history.
 * Android calls onCreate when the database file does not exist yet. It calls onUpgrade when the
 * stored version is below VERSION; both run on the first getReadableDatabase or
 * getWritableDatabase call. onCreate builds the whole current schema and seeds four labels.
 * onUpgrade brings older files to the same shape through cumulative steps chosen by the old
 * version number. Other code refers to tables through the public TABLE_ constants.
 */
package com.solmedex.omsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solmedex.omsdk.utils.LogUtil;

public class DataBaseHelper extends SQLiteOpenHelper {

	// 定义常量
	private static final String DB_NAME = "ONEMOVI";
	/**
	 * Raising this makes Android call onUpgrade with the stored number. A schema change must go
	 * both into the CREATE string and into a new oldVersion block, so fresh and upgraded databases
	 * match.
	 */
	private static final int VERSION = 8;

	/**
	 * rid is the only key; sc_id is NOT NULL but not unique, so the same material can be stored
	 * twice. Among the material tables, only this one has the duration column.
	 */
	private static final String CREATE_SC_MUSIC_SQL = "CREATE TABLE  IF NOT EXISTS \"sc_music\" ("
			+ "rid integer primary key autoincrement,"
			+ "\"sc_id\" CHAR(32) NOT NULL ,"
			+ "\"name\" VARCHAR(100),"
			+ "\"lx_code\" VARCHAR(20),"
			+ "\"classify_sub_code\" VARCHAR(100),"
			+ "\"classify_sub_name\" VARCHAR(100),"
			+ "\"download_base_url\" VARCHAR(200),"
			+ "\"download_path\" VARCHAR(200),"
			+ "\"download_thumbnail_path\" VARCHAR(200),"
			+ "\"download_time\" DATETIME,"
			+ "\"size\" INTEGER," + "\"duration\" INTEGER DEFAULT 0,"
			+ "\"version\" VARCHAR(200))";

	private static final String CREATE_SC_PROP_SQL = "CREATE TABLE  IF NOT EXISTS \"sc_prop\" ("
			+ "rid integer primary key autoincrement,"
			+ "\"sc_id\" CHAR(32) NOT NULL ,"
			+ "\"name\" VARCHAR(100),"
			+ "\"lx_code\" VARCHAR(20),"
			+ "\"classify_sub_code\" VARCHAR(100),"
			+ "\"classify_sub_name\" VARCHAR(100),"
			+ "\"download_base_url\" VARCHAR(200),"
			+ "\"download_path\" VARCHAR(200),"
			+ "\"download_thumbnail_path\" VARCHAR(200),"
			+ "\"download_time\" DATETIME," + "\"size\" INTEGER,"
			+ "\"version\" VARCHAR(200))";

	/**
	 * Carries the shared material columns plus role-only columns for sex, direction and posture
	 * counts, and the head parts.
	 */
	private static final String CREATE_SC_ROLE_SQL = "CREATE TABLE  IF NOT EXISTS \"sc_role\" ("
			+ "rid integer primary key autoincrement,"
			+ "\"sc_id\" CHAR(32) NOT NULL ,"
			+ "\"name\" VARCHAR(100)," + "\"sex\" CHAR(1),"
			+ "\"direction_num\" INTEGER,"
			+ "\"posture_num\" INTEGER,"
			+ "\"posture_list\" VARCHAR(200),"
			+ "\"lx_code\" VARCHAR(20),"
			+ "\"classify_sub_code\" VARCHAR(100),"
			+ "\"classify_sub_name\" VARCHAR(100),"
			+ "\"download_base_url\" VARCHAR(200),"
			+ "\"download_path\" VARCHAR(200),"
			+ "\"download_thumbnail_path\" VARCHAR(200),"
			+ "\"download_time\" DATETIME," + "\"size\" INTEGER,"
			+ "\"version\" VARCHAR(200),"
			+ "\"type\" CHAR(32),"//type 类别
			+ "\"head_id\" VARCHAR(50)," //头部id
			+ "\"head_url\" VARCHAR(200)," // 头部url
			+ "\"head_gear_id\" VARCHAR(200)," // 头饰id
			+ "\"head_gear_face\" VARCHAR(200)," // 面部id
			+ "\"head_merge\" VARCHAR(200)," // 拼接后的文件
			+ "\"role_img\" VARCHAR(200))"; // 预览图地址

	/**
	 * Repeats the path, thumbnail and size columns with a _kp suffix, so each scene can hold a
	 * second downloaded variant.
	 */
	private static final String CREATE_SC_SCENE_SQL = "CREATE TABLE  IF NOT EXISTS \"sc_scene\" ("
			+ "rid integer primary key autoincrement,"
			+ "\"sc_id\" CHAR(32) NOT NULL , "
			+ "\"name\" VARCHAR(100), "
			+ "\"lx_code\" VARCHAR(20), "
			+ "\"classify_sub_code\" VARCHAR(100),"
			+ "\"classify_sub_name\" VARCHAR(100), "
			+ "\"download_base_url\" VARCHAR(200), "
			+ "\"download_path\" VARCHAR(200), "
			+ "\"download_path_kp\" VARCHAR(200), "
			+ "\"download_thumbnail_path\" VARCHAR(200), "
			+ "\"download_thumbnail_path_kp\" VARCHAR(200), "
			+ "\"download_time\" DATETIME, "
			+ "\"size\" INTEGER, "
			+ "\"size_kp\" INTEGER,"
			+ "\"version\" VARCHAR(200))";

	/**
	 * Neither ver nor label has a key or unique constraint, so each insert adds a row even when
	 * the values already exist.
	 */
	private static final String CREATE_VER_SQL = "CREATE TABLE   IF NOT EXISTS \"ver\" (\n\"item\" VARCHAR(20) NOT NULL,\n\"ver\"  VARCHAR(20) NOT NULL \n)";

	private static final String CREATE_LABEL_SQL = "CREATE TABLE   IF NOT EXISTS \"label\" (\n\"label_id\" VARCHAR(20) NOT NULL,\n\"label_name\"  VARCHAR(20) NOT NULL \n)";

	/**
	 * SQLite does not enforce VARCHAR lengths, so the 10000 on history documents intent rather
	 * than a limit.
	 */
	private static final String CREATE_AUDIO_READING_HISTORY_SQL = "CREATE TABLE   IF NOT EXISTS \"audio_reading_history\" (\n\"id\" VARCHAR(20) NOT NULL,\n\"type\"  INTEGER , \n\"update_time\"  DATETIME , \n\"path\"   VARCHAR(200) , \n\"history\"  VARCHAR(10000)  \n)";

	/**
	 * The CREATE strings spell out their table names literally, so renaming a constant here does
	 * not rename the table.
	 */
	public static final String TABLE_MOVIE = "movie";
	public static final String TABLE_SC_ROLE = "sc_role";
	public static final String TABLE_SC_PROP = "sc_prop";
	public static final String TABLE_SC_SCENE = "sc_scene";
	public static final String TABLE_SC_MUSIC = "sc_music";
	public static final String TABLE_RADIO_STATION = "radio_station";
	public static final String TABLE_VER = "ver";
	public static final String TABLE_LABEL = "label";
	public static final String TABLE_AUDIO_READING_HISTORY = "audio_reading_history";

	/**
	 * For databases at version 5 or earlier, onUpgrade adds the label column here afterwards.
	 */
	private static final String CREATE_MOVIE_TABLE_SQL = "CREATE TABLE  IF NOT EXISTS \"movie\" ("
			+ "rid integer primary key autoincrement,"
			+ "\"movie_id\" VARCHAR(36) NOT NULL , "
			+ "\"movie_name\" VARCHAR(200), "
			+ "\"created_time\" VARCHAR(20), "
			+ "\"upload_count\" INTEGER DEFAULT 0,"
			+ "\"share_url\" VARCHAR(200),"
			+ "\"label\" VARCHAR(200),"
			+ "\"type\" VARCHAR(32)"
			+ ") ";

	/**
	 * Its last eight columns, from seq_no to browse_time, are exactly the ones onUpgrade adds for
	 * version 6 and below.
	 */
	private static final String CREATE_RADIO_STATION_SQL = "CREATE TABLE  IF NOT EXISTS \"radio_station\" ("
			+ "rid integer primary key autoincrement,"
			+ "\"rs_id\" CHAR(32) NOT NULL , "
			+ "\"rs_name\" VARCHAR(100), "
			+ "\"rs_url\" VARCHAR(1000), "
			+ "\"rs_logo_web_url\" VARCHAR(100),"
			+ "\"rs_logo_local_url\" VARCHAR(100), "
			+ "\"rs_intro\" VARCHAR(200), "
			+ "\"rs_follow_time\" DATETIME, "
			+ "\"rs_detail_url\" VARCHAR(200), "
			+ "\"rs_app_schema\" VARCHAR(200), "
			+ " \"rs_provider\" VARCHAR(200),"
			+ "\"rs_interface\" VARCHAR(200),"
			+ "\"ref_id\" VARCHAR(200),"
			+ "\"is_sj\" VARCHAR(200),"
			+ "\"type\" VARCHAR(200),"
			+ "\"status\" VARCHAR(200),"
			+ "\"can_upload\" VARCHAR(200),"
			+ "\"modify_time\" VARCHAR(200),"
			+ "\"seq_no\" INTEGER,"
			+ "\"classify\" VARCHAR(200),"
			+ "\"d_mode\" VARCHAR(200),"
			+ "\"tags\" VARCHAR(200),"
			+ "\"otherName\" VARCHAR(200),"
			+ "\"is_recommend\" VARCHAR(200),"
			+ "\"create_time\" VARCHAR(200),"
			+ "\"browse_time\" VARCHAR(50)"
			+ ")";

	/**
	 * Passing null uses the default cursor factory; no file is opened until the first
	 * get...Database call.
	 */
	public DataBaseHelper(Context context) {
		// 第三个参数null代表使用默认的游标工厂
		super(context, DB_NAME, null, VERSION);

	}

	/**
	 * 第一次创建数据库执行此方法
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.e("DBHelper", "onCreate");
		/** 执行建表语句 */
		db.execSQL(CREATE_MOVIE_TABLE_SQL);
		// Every statement uses IF NOT EXISTS, so their order is free, but the label table must
		// exist before the inserts below.
		db.execSQL(CREATE_SC_MUSIC_SQL);
		db.execSQL(CREATE_SC_PROP_SQL);
		db.execSQL(CREATE_SC_ROLE_SQL);
		db.execSQL(CREATE_SC_SCENE_SQL);
		db.execSQL(CREATE_VER_SQL);
		db.execSQL(CREATE_RADIO_STATION_SQL);
		db.execSQL(CREATE_LABEL_SQL);
		db.execSQL(CREATE_AUDIO_READING_HISTORY_SQL);

		// onUpgrade repeats these four rows, so fresh and upgraded databases start with the same
		// labels.
		db.execSQL("insert into label values ('xyfc','校园风采')");
		db.execSQL("insert into label values ('grcc','个人出彩')");
		db.execSQL("insert into label values ('yj','演讲')");
		db.execSQL("insert into label values ('ls','朗诵')");
	}

	/**
	 * Only oldVersion chooses the steps. The blocks are separate ifs, not else-ifs, so they stack.
	 * For example, a file at version 5 runs all three blocks (5<=5, 5<=6, 5<=7), while a file at
	 * version 7 runs only the last.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/** 版本改变执行这里，按旧版本号逐步补齐表结构 */
		if (oldVersion <= 5) {
			db.execSQL("alter table " + TABLE_MOVIE + " add label varchar(200) ");
			db.execSQL(CREATE_LABEL_SQL);
			db.execSQL("insert into label values ('xyfc','校园风采')");
			db.execSQL("insert into label values ('grcc','个人出彩')");
			db.execSQL("insert into label values ('yj','演讲')");
			db.execSQL("insert into label values ('ls','朗诵')");

			// Removes every stored movie row for users coming from version 5 or earlier; the label
			// rows just inserted are kept.
			db.execSQL("DELETE FROM " + TABLE_MOVIE);
		}

		if (oldVersion <= 6) {
			// Adds the same eight columns, in the same order, that end CREATE_RADIO_STATION_SQL,
			// so an upgraded table matches a freshly created one.
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add seq_no INTEGER ");
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add classify varchar(200) ");
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add d_mode varchar(200) ");
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add tags varchar(200) ");
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add otherName varchar(200) ");
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add is_recommend varchar(200) ");
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add create_time varchar(200) ");
			db.execSQL("alter table " + TABLE_RADIO_STATION + " add browse_time varchar(50) ");
		}

		if (oldVersion <= 7) {
			// IF NOT EXISTS leaves an existing table untouched, so this step is harmless when the
			// table is already there.
			db.execSQL(CREATE_AUDIO_READING_HISTORY_SQL);
		}
	}

}
