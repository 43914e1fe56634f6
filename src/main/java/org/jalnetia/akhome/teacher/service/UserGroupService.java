/*
 * Persists UserGroup records (type, name, icon) in the usergroup table through a shared
 * DataBaseHelper. Each method opens its own database and closes it in finally. Failures are
 * printed and swallowed, so reads then return an empty list or 0. Batch writes run inside one
 * transaction, so a failed insert rolls back the whole batch.
 */
package org.jalnetia.akhome.teacher.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.bean.UserGroup;
import org.jalnetia.akhome.teacher.dao.DataBaseHelper;

public class UserGroupService {
	private DataBaseHelper helper;
	
	public UserGroupService(Context context){
		helper=new DataBaseHelper(context);
	}
	
	/**
	 * 保存对象
	 * @param userGroup
	 */
	public void save(UserGroup userGroup){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			db.execSQL("insert into usergroup(type,name,icon) values(?,?,?)", 
					new Object[]{userGroup.getType(),userGroup.getName(),userGroup.getIcon()});
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 保存对象
	 * @param userGroups
	 */
	public void save(List<UserGroup> userGroups){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			db.beginTransaction();
			// An exception on any element leaves the loop before setTransactionSuccessful, so
			// endTransaction rolls back every insert of the batch.
			for(UserGroup group:userGroups)
			db.execSQL("insert into usergroup(type,name,icon) values(?,?,?)", 
					new Object[]{group.getType(),group.getName(),group.getIcon()});
			db.setTransactionSuccessful();
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				// Must run before close; commits only when setTransactionSuccessful was reached.
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 保存对象，保存前删除原有全部数据
	 * @param userGroups
	 */
	public void deleteAllAndSave(List<UserGroup> userGroups){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			db.beginTransaction();
			// The delete and the inserts share one transaction. On any failure the old groups stay
			// in place, and the table is not left empty.
			db.execSQL("delete from usergroup");
			for(UserGroup group:userGroups)
			db.execSQL("insert into usergroup(type,name,icon) values(?,?,?)", 
					new Object[]{group.getType(),group.getName(),group.getIcon()});
			db.setTransactionSuccessful();
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				db.endTransaction();
				db.close();
			}
		}
	}
	
	
	/**
	 * 获取所有分组
	 * @return
	 */
	public List<UserGroup> findAll(){
		List<UserGroup> userGroups=new ArrayList<UserGroup>();
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			// With no order by clause, rows come back in whatever order SQLite returns them.
			cursor=db.rawQuery("select type,name,icon from usergroup", null);
			while(cursor.moveToNext()){
				UserGroup group=new UserGroup();
				group.setType(cursor.getString(0));
				group.setName(cursor.getString(1));
				group.setIcon(cursor.getString(2));
				userGroups.add(group);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return userGroups;
	}
	
	/**
	 * 查询所有数量
	 * @return
	 */
	public int count(){
		int num=0;
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			cursor=db.rawQuery("select count(*) from usergroup", null);
			if(cursor.moveToNext()){
				num=cursor.getInt(0);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return num;
	}
}
