/*
 * Reads and writes contacts in the user table through DataBaseHelper, opening and closing the
 * database in each call. deleteAllAndSave replaces the whole table in one transaction. find and
 * findAll share query, which maps each row to a User by column position. Errors are printed, not
 * thrown: writes roll back, and reads return what was read so far.
 */
package org.jalnetia.akhome.teacher.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.dao.DataBaseHelper;

/**
 * Data access for the user table (the contacts), in the manner of UserGroupService.
 */
public class UserService {
	/**
	 * The order matters: it fixes the ten insert placeholders and the cursor indexes 0 to 9 used
	 * in query.
	 */
	private static final String COLUMNS = "uid,type,alpha,name,contact_name,img,connect,phonenumber,type_name,user_type";
	private DataBaseHelper helper;

	public UserService(Context context) {
		helper = new DataBaseHelper(context);
	}

	/**
	 * 保存对象，保存前删除原有全部数据
	 * @param users
	 */
	public void deleteAllAndSave(List<User> users) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from user");
			for (User user : users)
				db.execSQL("insert into user(" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?)",
						new Object[] { user.getUid(), user.getType(), user.getAlpha(), user.getName(),
								user.getContact_name(), user.getImg(), user.getConnect(),
								user.getPhonenumber(), user.getType_name(), user.getUser_type() });
			// Reached only if every insert succeeded. Otherwise endTransaction rolls back, so the
			// delete is undone and the old contacts stay.
			db.setTransactionSuccessful();
		} catch (final Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 按 uid 查找，没有时返回 null
	 */
	public User find(String uid) {
		List<User> users = query("select " + COLUMNS + " from user where uid=?", new String[] { uid });
		// When several rows share the uid, the first row returned is used.
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * 获取所有联系人，按字母排序
	 */
	public List<User> findAll() {
		return query("select " + COLUMNS + " from user order by alpha", null);
	}

	private List<User> query(String sql, String[] args) {
		List<User> users = new ArrayList<User>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUid(cursor.getString(0));
				user.setType(cursor.getString(1));
				user.setAlpha(cursor.getString(2));
				user.setName(cursor.getString(3));
				user.setContact_name(cursor.getString(4));
				user.setImg(cursor.getString(5));
				user.setConnect(cursor.getInt(6));
				user.setPhonenumber(cursor.getString(7));
				user.setType_name(cursor.getString(8));
				user.setUser_type(cursor.getString(9));
				users.add(user);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		// On a failure partway through reading, the list holds the rows mapped before the error.
		return users;
	}
}
