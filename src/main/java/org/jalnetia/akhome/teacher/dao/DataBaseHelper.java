/*
 * Creates and migrates the local SQLite database that stores contact groups, contacts and chat
 * messages. onCreate builds the three tables only if they are absent, onUpgrade drops and rebuilds
 * them, and onOpen runs on every open to add the user_type column when it is missing.
 */
package org.jalnetia.akhome.teacher.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String NAME = "ankanghome";// 数据库名称
	private static final int VERSION = 8;// 数据库版本

	public DataBaseHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists usergroup(type varchar(20),name varchar(50),icon text)";
		db.execSQL(sql);
		sql = "create table if not exists user(uid varchar(20),type varchar(20),alpha varchar(2),name varchar(50),contact_name varchar(50),img text,connect integer,phonenumber varchar(50),type_name varchar(50))";
		db.execSQL(sql);
		sql = "create table if not exists chat_message(id integer primary key autoincrement,friendUserName varchar(50),userName varchar(50),direction integer,type integer,content text,status integer,readStatus integer,date varchar(20))";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper passes the version given to its constructor as newVersion, which here
		// is always VERSION, so the drops run on every upgrade and stored rows are lost.
		if (newVersion == VERSION) {
			db.execSQL("drop table if exists usergroup");
			db.execSQL("drop table if exists user");
			db.execSQL("drop table if exists chat_message");
		}

		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// user_type 列在建表语句之后加入，新库和旧库都在打开时补上
		Cursor cursor = db.rawQuery("select * from user limit 0", null);
		// "limit 0" returns no rows but the cursor still reports the table's columns, so
		// getColumnIndex gives -1 exactly when user_type is absent.
		boolean missing = cursor.getColumnIndex("user_type") < 0;
		cursor.close();
		if (missing) {
			db.execSQL("alter table user add column user_type varchar(20) default ''");
		}
	}

}
