/*
 * Stores and queries chat messages in the chat_message table, where each conversation is
 * identified by the pair userName and friendUserName. Each method gets its own database from the
 * shared DataBaseHelper, runs its SQL, and closes the cursor and database in finally, so no
 * connection outlives a call. Any failure is caught and printed, and the method returns its
 * default instead: null, an empty or partial list, or 0. readStatus 0 counts as unread and
 * updateReadStatus writes 1. Both findAll overloads call updateReadStatus after reading, so
 * listing a conversation marks it read.
 */
package org.jalnetia.akhome.teacher.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.bean.ChatMessage;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.dao.DataBaseHelper;

public class ChatMessageService {
	/**
	 * Created once per service instance; every method asks it for a fresh database and closes that
	 * database before returning.
	 */
	private DataBaseHelper helper;
	
	public ChatMessageService(Context context){
		helper=new DataBaseHelper(context);
	}
	
	/**
	 * 保存消息
	 * @param message
	 */
	public void save(ChatMessage message){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			// The id column is not written here, so the stored row's id does not come from the
			// message object.
			db.execSQL("insert into chat_message(friendUserName,userName,direction,type,content,status,readStatus,date) values(?,?,?,?,?,?,?,?)", 
					new Object[]{message.getFriendUserName(),message.getUserName(),message.getDirection(),message.getType(),
					message.getContent(),message.getStatus(),message.getReadStatus(),message.getDate()});
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 保存消息
	 * @param messages
	 */
	public void save(List<ChatMessage> messages){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			// All inserts share one transaction. setTransactionSuccessful is reached only if every
			// insert succeeds, so a failure part way through lets endTransaction roll back the
			// whole batch.
			db.beginTransaction();
			for(ChatMessage message:messages)
			db.execSQL("insert into chat_message(friendUserName,userName,direction,type,content,status,readStatus,date) values(?,?,?,?,?,?,?,?)", 
					new Object[]{message.getFriendUserName(),message.getUserName(),message.getDirection(),message.getType(),
					message.getContent(),message.getStatus(),message.getReadStatus(),message.getDate()});
			db.setTransactionSuccessful();
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				// endTransaction must run before close; it commits only when
				// setTransactionSuccessful was reached.
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 删除消息
	 * @param id
	 */
	public void delete(int id){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			// When no row has this id, nothing is deleted and no error is reported.
			db.execSQL("delete from chat_message where id=?", new Object[]{id});
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 读取一条消息
	 * @param id
	 * @return
	 */
	public ChatMessage find(int id){
		ChatMessage message=null;
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			// Only the first matching row is read; the result stays null when none matches or the
			// query fails. The getter indexes 0 to 8 below follow this select list, so the two
			// must change together.
			cursor=db.rawQuery("select id,friendUserName,userName,direction,type,content,status,readStatus,date from chat_message where id=?", new String[]{String.valueOf(id)});
			if(cursor.moveToNext()){
				message=new ChatMessage();
				message.setId(cursor.getInt(0));
				message.setFriendUserName(cursor.getString(1));
				message.setUserName(cursor.getString(2));
				message.setDirection(cursor.getInt(3));
				message.setType(cursor.getInt(4));
				message.setContent(cursor.getString(5));
				message.setStatus(cursor.getInt(6));
				message.setReadStatus(cursor.getInt(7));
				message.setDate(cursor.getLong(8));
			}
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return message;
	}
	
	
	/**
	 * 获取所有聊天室信息
	 * @return
	 */
	public List<ChatMessage> findGroupAll(String userName){
		// First pass: unread counts per partner. Partners with no unread messages are absent from
		// this map.
		Map<String,Integer> unreadCounts=new HashMap<String,Integer>();
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			cursor=db.rawQuery("select friendUserName, count(*) from chat_message where userName=? and readStatus=0 group by friendUserName", new String[]{userName});
			while(cursor.moveToNext()){
				String key=cursor.getString(0);
				int val=cursor.getInt(1);
				unreadCounts.put(key, val);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		// Second pass: total counts per partner, on a new database because the first one was
		// closed in finally.
		Map<String,Integer> totalCounts=new HashMap<String,Integer>();
		db=null;
		cursor=null;
		try{
			db=helper.getReadableDatabase();
			cursor=db.rawQuery("select friendUserName, count(*) from chat_message where userName=? group by friendUserName", new String[]{userName});
			while(cursor.moveToNext()){
				String key=cursor.getString(0);
				int val=cursor.getInt(1);
				totalCounts.put(key, val);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		List<ChatMessage> messages=new ArrayList<ChatMessage>();
		try{
			db=helper.getReadableDatabase();
			// The correlated subquery keeps, for each partner, only the row with the largest id.
			// The left join still returns conversations whose partner has no user row, and rows
			// come back newest date first.
			cursor=db.rawQuery("select cm.id,cm.friendUserName,cm.userName,cm.direction,cm.type,cm.content,cm.status,cm.readStatus,cm.date,u.uid,u.type,u.alpha,u.name,u.img,u.connect from chat_message cm left join user u on cm.friendUserName=u.uid where cm.userName=? and cm.id=(select max(id) from chat_message where friendUserName=cm.friendUserName and userName=cm.userName) group by cm.friendUserName order by cm.date desc ", new String[]{userName});
			while(cursor.moveToNext()){
				ChatMessage message=new ChatMessage();
				message.setId(cursor.getInt(0));
				message.setFriendUserName(cursor.getString(1));
				message.setUserName(cursor.getString(2));
				message.setDirection(cursor.getInt(3));
				message.setType(cursor.getInt(4));
				message.setContent(cursor.getString(5));
				message.setStatus(cursor.getInt(6));
				message.setReadStatus(cursor.getInt(7));
				message.setDate(cursor.getLong(8));
				
				User friendUser=new User();
				String friendUid=cursor.getString(9);
				// A null uid means the left join found no user row, so a placeholder user is built
				// with the partner name as both uid and name.
				if(friendUid!=null){
					friendUser.setUid(friendUid);
					friendUser.setType(cursor.getString(10));
					friendUser.setAlpha(cursor.getString(11));
					friendUser.setName(cursor.getString(12));
					friendUser.setImg(cursor.getString(13));
					friendUser.setConnect(cursor.getInt(14));
				}else{
					friendUser.setUid(message.getFriendUserName());
					friendUser.setName(message.getFriendUserName());
				}
				message.setFriendUser(friendUser);
				// Example: a partner with 5 messages, 2 of them unread, gets count 2 and total 5.
				// A partner missing from a map gets 0 rather than an unboxing
				// NullPointerException.
				message.setCount(unreadCounts.get(message.getFriendUserName()) == null ? 0 : unreadCounts.get(message.getFriendUserName()));
				message.setTotal(totalCounts.get(message.getFriendUserName()) == null ? 0 : totalCounts.get(message.getFriendUserName()));
				messages.add(message);
			}
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return messages;
	}
	
	/**
	 * 读取聊天室内的所有信息
	 * @param friendUserName
	 * @param userName
	 * @return
	 */
	public List<ChatMessage> findAll(String friendUserName,String userName){
		List<ChatMessage> messages=new ArrayList<ChatMessage>();
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			// Newest first by date; the whole conversation is loaded at once.
			cursor=db.rawQuery("select id,friendUserName,userName,direction,type,content,status,readStatus,date from chat_message where friendUserName=? and userName=? order by date desc", new String[]{friendUserName,userName});
			while(cursor.moveToNext()){
				ChatMessage message=new ChatMessage();
				message.setId(cursor.getInt(0));
				message.setFriendUserName(cursor.getString(1));
				message.setUserName(cursor.getString(2));
				message.setDirection(cursor.getInt(3));
				message.setType(cursor.getInt(4));
				message.setContent(cursor.getString(5));
				message.setStatus(cursor.getInt(6));
				message.setReadStatus(cursor.getInt(7));
				message.setDate(cursor.getLong(8));
				messages.add(message);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		// Runs after the cursor and database are closed and opens its own connection. It marks
		// every message of the conversation read, not only the ones returned.
		this.updateReadStatus(friendUserName, userName);//查询后，把所有的消息合同设置成已读状态
		return messages;
	}
	
	/**
	 * 分页读取聊天室内的信息
	 * @param friendUserName
	 * @param userName
	 * @return
	 */
	public List<ChatMessage> findAll(String friendUserName,String userName,int firstResult,int maxResult){
		List<ChatMessage> messages=new ArrayList<ChatMessage>();
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			// limit ?,? takes the offset first, then the row count. For example, firstResult=20
			// and maxResult=10 return the 21st to 30th newest messages.
			cursor=db.rawQuery("select id,friendUserName,userName,direction,type,content,status,readStatus,date from chat_message where friendUserName=? and userName=? order by date desc limit ?,?", new String[]{friendUserName,userName,String.valueOf(firstResult),String.valueOf(maxResult)});
			while(cursor.moveToNext()){
				ChatMessage message=new ChatMessage();
				message.setId(cursor.getInt(0));
				message.setFriendUserName(cursor.getString(1));
				message.setUserName(cursor.getString(2));
				message.setDirection(cursor.getInt(3));
				message.setType(cursor.getInt(4));
				message.setContent(cursor.getString(5));
				message.setStatus(cursor.getInt(6));
				message.setReadStatus(cursor.getInt(7));
				message.setDate(cursor.getLong(8));
				messages.add(message);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		// As in the unpaged overload, every message in the conversation is marked read, including
		// pages not yet loaded.
		this.updateReadStatus(friendUserName, userName);//查询后，把所有的消息合同设置成已读状态
		return messages;
	}
	
	/**
	 * 查询所有消息数量
	 * @return
	 */
	public int count(String friendUserName,String userName){
		int num=0;
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			// Counts read and unread messages alike for one conversation.
			cursor=db.rawQuery("select count(*) from chat_message where friendUserName=? and userName=?", new String[]{friendUserName,userName});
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
	
	/**
	 * 查询未读消息数量
	 * @return
	 */
	public int count(String userName){
		int num=0;
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try{
			db=helper.getReadableDatabase();
			// Unread total across every conversation of userName, using the same readStatus=0 test
			// as findGroupAll.
			cursor=db.rawQuery("select count(*) from chat_message where userName=? and readStatus=0",new String[]{userName});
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
	
	/**
	 * 将指定的聊天室设为已读
	 * @param friendUserName
	 * @param userName
	 */
	public void updateReadStatus(String friendUserName,String userName){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			// Matches all rows of the conversation, so rows that are already read are rewritten
			// with the same value.
			db.execSQL("update chat_message set readStatus=1 where friendUserName=? and userName=?", new Object[]{friendUserName,userName});
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 更新消息状态
	 * @param message
	 */
	public void updateStatus(ChatMessage message){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			// Rows are matched by friendUserName, userName, content and date rather than by id, so
			// a message object without a stored id can still be found. Every row sharing those
			// four values is updated, and the new status is the literal 0, not a value read from
			// the message.
			db.execSQL("update chat_message set status=? where friendUserName=? and userName=? and content=? and date=?", 
					new Object[]{0,message.getFriendUserName(),message.getUserName(),message.getContent(),message.getDate()});
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * 将指定的聊天室的消息全部删除
	 * @param friendUserName
	 * @param userName
	 */
	public void deleteAll(String friendUserName,String userName){
		SQLiteDatabase db=null;
		try{
			db=helper.getWritableDatabase();
			// Removes only this conversation's rows; other conversations in chat_message are
			// untouched.
			db.execSQL("delete from chat_message where friendUserName=? and userName=?", 
					new Object[]{friendUserName,userName});
		}catch(final Throwable ex){
			ex.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
	}
}
