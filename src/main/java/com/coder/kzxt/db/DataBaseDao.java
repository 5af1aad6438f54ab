/*
 * Keeps download records in an SQLite file through a shared instance whose public methods are all
 * synchronized. Course videos are inserted by initDownloadData and listed per course or column by
 * column. query_Wait_Download picks the next one to download, and updata_DownStatus moves a video
 * between states and records the size of its local file. Service videos live in a second table
 * with a composite key, and this class only reads them. Every read closes its cursor and returns
 * strings, with null cells replaced by "".
 */
package com.coder.kzxt.db;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.coder.kzxt.utils.FileUtil;

/**
 * 本地数据库：下载的课程视频和服务视频的记录。
 * 下载状态 downloadStatus：0 等待/暂停，1 下载中，2 已完成
 */
public class DataBaseDao {

	private static final String DB_NAME = "kzxt_download.db";
	private static final int DB_VERSION = 1;

	/** 课程视频下载表 */
	private static final String TABLE_DOWNLOAD = "download";
	/** 服务视频下载表 */
	private static final String TABLE_SERVICE = "service_download";

	private static DataBaseDao instance;

	private DBHelper helper;
	private Context context;

	private DataBaseDao(Context context) {
		// Holding the application context keeps the long-lived instance from retaining an
		// Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		helper = new DBHelper(this.context);
	}

	public static synchronized DataBaseDao getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new instance, with its own helper, replaces the stored one when the application
		// context differs from the one it holds.
		if (instance == null || instance.context != appContext) {
			instance = new DataBaseDao(context);
		}
		return instance;
	}

	/**
	 * 打开（或创建、升级）数据库
	 */
	public synchronized SQLiteDatabase getConnection() {
		// SQLiteOpenHelper returns the same open database on repeated calls and runs onCreate or
		// onUpgrade when it first opens it.
		return helper.getWritableDatabase();
	}

	// ---------------------------------------------------------------
	// 课程视频
	// ---------------------------------------------------------------

	/**
	 * 记下一个要下载的课程视频（已有同一视频时不变）
	 */
	public synchronized void initDownloadData(String id, String tid, String name, String url, String pic,
			String taskname, int downloadStatus, int percent, int treeid, String treeName, String treePicUrl,
			int randid, int sort) {
		SQLiteDatabase db = getConnection();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("tid", tid);
		values.put("name", name);
		values.put("url", url);
		values.put("pic", pic);
		values.put("taskname", taskname);
		values.put("downloadStatus", downloadStatus);
		values.put("percent", percent);
		values.put("downloadedSize", 0);
		// treeid is stored as text, matching the TEXT column and the String arguments used when
		// querying by course.
		values.put("treeid", String.valueOf(treeid));
		values.put("treename", treeName);
		values.put("treepicture", treePicUrl);
		values.put("randid", randid);
		values.put("sort", sort);
		// The local file path is fixed at insert time from the course id and video id.
		values.put("filename", FileUtil.getVideoFile(context, String.valueOf(treeid), id).getPath());
		// id is the primary key, so inserting a video already recorded is ignored, and its status,
		// percent and size stay as they were.
		db.insertWithOnConflict(TABLE_DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 视频的本地文件名，没有记录时为""
	 */
	public synchronized String query_item_filename(String id) {
		Cursor c = getConnection().query(TABLE_DOWNLOAD, new String[] { "filename" }, "id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			// "" covers both a missing row and a null filename.
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/**
	 * 已记录下载的全部视频id
	 */
	public synchronized ArrayList<String> getVideoIds() {
		// This method, query_All_DownStatus and query_All_DownPercent all order by rowid, so their
		// lists line up index by index as long as no row is added or removed between the calls.
		return queryColumn(TABLE_DOWNLOAD, "id");
	}

	/**
	 * 全部视频的下载状态
	 */
	public synchronized ArrayList<String> query_All_DownStatus() {
		return queryColumn(TABLE_DOWNLOAD, "downloadStatus");
	}

	/**
	 * 全部视频的下载百分比
	 */
	public synchronized ArrayList<String> query_All_DownPercent() {
		return queryColumn(TABLE_DOWNLOAD, "percent");
	}

	/**
	 * 有下载视频的课程（treeid, treename, treepicture）
	 */
	public synchronized ArrayList<HashMap<String, String>> queryAllDownLoadCourse() {
		// GROUP BY gives one row per course, and ordering by MIN(rowid) lists courses by when
		// their first video was recorded.
		Cursor c = getConnection().rawQuery("SELECT treeid, treename, treepicture FROM " + TABLE_DOWNLOAD
				+ " GROUP BY treeid ORDER BY MIN(rowid)", null);
		return toList(c);
	}

	/**
	 * 某课程下的全部下载视频
	 */
	public synchronized ArrayList<HashMap<String, String>> query_All_videoId(String treeid) {
		Cursor c = getConnection().query(TABLE_DOWNLOAD, null, "treeid=?", new String[] { String.valueOf(treeid) },
				null, null, "sort, rowid");
		return toList(c);
	}

	/**
	 * 正在下载的视频记录，没有时为空
	 */
	public synchronized HashMap<String, String> query_Downing_Download() {
		// If several rows have status 1, only the earliest inserted one is returned.
		Cursor c = getConnection().query(TABLE_DOWNLOAD, null, "downloadStatus=1", null, null, null, "rowid", "1");
		ArrayList<HashMap<String, String>> list = toList(c);
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	/**
	 * 下一个等待下载的视频记录，没有时为空
	 */
	public synchronized HashMap<String, String> query_Wait_Download() {
		// Takes the lowest sort value, then the earliest insert; the caller gets an empty map,
		// never null, when nothing is waiting.
		Cursor c = getConnection().query(TABLE_DOWNLOAD, null, "downloadStatus=0", null, null, null, "sort, rowid",
				"1");
		ArrayList<HashMap<String, String>> list = toList(c);
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	/**
	 * 修改视频的下载状态，并按本地文件记下已下载的大小（完成时百分比为100）
	 */
	public synchronized void updata_DownStatus(String id, int downloadStatus) {
		// An empty id leaves the table untouched, and an id with no row simply matches nothing in
		// the update.
		if (TextUtils.isEmpty(id)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("downloadStatus", downloadStatus);
		String filename = query_item_filename(id);
		if (!TextUtils.isEmpty(filename)) {
			File file = new File(filename);
			// The size comes from the file on disk, or 0 when the path is not a regular file; with
			// no filename recorded the column keeps its old value.
			values.put("downloadedSize", file.isFile() ? file.length() : 0);
		}
		// Only the finished state forces percent to 100; other states leave percent as stored.
		if (downloadStatus == 2) {
			values.put("percent", 100);
		}
		getConnection().update(TABLE_DOWNLOAD, values, "id=?", new String[] { id });
	}

	// ---------------------------------------------------------------
	// 服务视频
	// ---------------------------------------------------------------

	/**
	 * 有下载视频的服务（service_id, service_name, service_picture）
	 */
	public synchronized ArrayList<HashMap<String, String>> queryAllDownLoadService() {
		Cursor c = getConnection().rawQuery("SELECT service_id, service_name, service_picture FROM "
				+ TABLE_SERVICE + " GROUP BY service_id ORDER BY MIN(rowid)", null);
		return toList(c);
	}

	/**
	 * 某服务下的全部下载视频（含 downloadedSize, downloadStatus）
	 */
	public synchronized ArrayList<HashMap<String, String>> queryServiceVideoSize(String serviceId) {
		Cursor c = getConnection().query(TABLE_SERVICE, null, "service_id=?",
				new String[] { String.valueOf(serviceId) }, null, null, "rowid");
		return toList(c);
	}

	/**
	 * 服务视频下载后的本地地址，没有时为""
	 */
	public synchronized String quaryServiceOfflineUrl(String serviceId, String videoId) {
		Cursor c = getConnection().query(TABLE_SERVICE, new String[] { "offline_url" },
				"service_id=? AND video_id=?", new String[] { String.valueOf(serviceId), String.valueOf(videoId) },
				null, null, null);
		try {
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------

	private ArrayList<String> queryColumn(String table, String column) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = getConnection().query(table, new String[] { column }, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ArrayList<HashMap<String, String>> toList(Cursor c) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					String value = c.getString(i);
					// Cells are read as text and null becomes "", so callers can test with
					// isEmpty, but parsing an empty cell as a number throws NumberFormatException.
					map.put(names[i], value == null ? "" : value);
				}
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (" + "id TEXT PRIMARY KEY, " + "tid TEXT, "
					+ "name TEXT, " + "url TEXT, " + "pic TEXT, " + "taskname TEXT, "
					+ "downloadStatus INTEGER DEFAULT 0, " + "percent INTEGER DEFAULT 0, "
					+ "downloadedSize INTEGER DEFAULT 0, " + "treeid TEXT, " + "treename TEXT, "
					+ "treepicture TEXT, " + "randid INTEGER DEFAULT 0, " + "sort INTEGER DEFAULT 0, "
					+ "filename TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_SERVICE + " (" + "service_id TEXT, " + "video_id TEXT, "
					+ "service_name TEXT, " + "service_picture TEXT, " + "video_name TEXT, " + "url TEXT, "
					+ "offline_url TEXT, " + "downloadStatus INTEGER DEFAULT 0, "
					+ "downloadedSize INTEGER DEFAULT 0, " + "PRIMARY KEY (service_id, video_id))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any change to DB_VERSION drops both tables and recreates them empty, so all download
			// records are lost.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICE);
			onCreate(db);
		}
	}
}
