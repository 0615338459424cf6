package com.synevel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's local store: likes, favourites, the call-post poll cache and the chat store. */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "sevencar.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The ids of the liked messages.
		db.execSQL("create table zan (msgid INTEGER)");
		// The favourite shops and the server's id of each favourite.
		db.execSQL("create table collection (shopid INTEGER, collectionid INTEGER)");
		// The messages of one call post, polled per post.
		db.execSQL("create table cl_Huhuanjiaotan (id INTEGER PRIMARY KEY, hisu INTEGER, myu INTEGER,"
				+ " msgrec TEXT, zt INTEGER, hhid INTEGER)");
		// The highest chat message id polled so far, in one row that is only ever updated.
		db.execSQL("create table cl_maxid (maxid INTEGER)");
		db.execSQL("insert into cl_maxid (maxid) values (0)");
		// The chat messages between two people.
		db.execSQL("create table cl_Huhuanjiaotanall (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
				+ " miaoshutype INTEGER, miaoshu TEXT, shijian TEXT, huifuuserid INTEGER, zhuangtai INTEGER,"
				+ " mainid INTEGER, touserid INTEGER, usertype TEXT, tousertype TEXT, shichang INTEGER)");
		// The chat contacts.
		db.execSQL("create table cl_yonghuziliao (id INTEGER PRIMARY KEY AUTOINCREMENT, leixin TEXT, headpic TEXT,"
				+ " username TEXT, userid INTEGER, zongshu INTEGER DEFAULT 0, xianshi INTEGER DEFAULT 0,"
				+ " lastdate TEXT, lastneirong TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
