/*
 * Fetches the address book and course list on a background thread and stores them locally,
 * retrying every ten seconds until each fetch succeeds. The first loop replaces the saved user
 * groups and users from the contacts response. Only after the users entry reports state 0 does it
 * start the OpenFire login on its own thread, then loop on courses and cache the raw JSON in the
 * "courses" preferences. Callers use start(), because calling run() directly blocks the caller
 * until both loops end.
 */
package org.jalnetia.akhome.teacher.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.bean.UserGroup;
import org.jalnetia.akhome.teacher.openfire.OpenFireClient;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.service.UserGroupService;
import org.jalnetia.akhome.teacher.service.UserService;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.json.JSONObject;

public class InitLoadTask implements Runnable {
	private Activity activity;
	public InitLoadTask(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Each call starts a new, independent load on a fresh thread.
	 */
	public void start() {
		Thread thread = new Thread(this);
		thread.start();
	}

	public void run() {
		UserService userService = new UserService(activity);
		UserGroupService userGroupService = new UserGroupService(activity);
		// Only a state-0 users entry ends this loop; a successful groups entry is saved but does
		// not stop the retries.
		while (true) {
			try {
				Map<String, JSONObject> map = HttpDataService.getContacts();
				JSONObject jsonObject = map.get("addressBookDepart");
				if(jsonObject!=null){
					int state = jsonObject.optInt("state");
					if(state==0){//成功加载
						String jsons = jsonObject.optString("data");
						if(jsons!=null&&jsons.length()>0){
							List<UserGroup> userGroups = GsonHandler.getGson().fromJson(jsons, new TypeToken<List<UserGroup>>(){}.getType());
							if(userGroups!=null){
								// The server list replaces the stored groups as a whole; empty
								// data or a null parse leaves the old rows in place.
								userGroupService.deleteAllAndSave(userGroups);
							}
						}
					}
				}
				jsonObject = map.get("addressBookUsers");
				if(jsonObject!=null){
					int state = jsonObject.optInt("state");
					if(state==0){
						String jsons = jsonObject.optString("data");
						if(jsons!=null&&jsons.length()>0){
							List<User> users = GsonHandler.getGson().fromJson(jsons, new TypeToken<List<User>>(){}.getType());
							if(users!=null){
								userService.deleteAllAndSave(users);
							}
						}
						// The loop breaks even when data is empty, so a state-0 reply with no
						// users still lets login go ahead.
						break;
					}
				}
				Thread.sleep(10000);
			} catch (Exception e) {
				// Network and JSON parse errors alike are logged, then the code waits the same ten
				// seconds before retrying.
				e.printStackTrace();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		//连接openfire开始
		System.out.println("APP调试:开始连接OPENFIRE:");
		// Login runs on its own thread, so the course download starts without waiting for the
		// connection.
		new Thread(new Runnable() {
			public void run() {
				OpenFireClient.getInst(activity).login();
			}
		}).start();
		//连接openfire结束
		
		
		//加载课程数据开始
		SharedPreferences sharedPreferences = activity.getSharedPreferences("courses", Context.MODE_PRIVATE); 
		Editor edit = sharedPreferences.edit();
		while(true){
			try {
				Map<String, JSONObject> map = HttpDataService.getCourses();
				JSONObject jsonObject = map.get("getCourse");
				if(jsonObject!=null){
					int state = jsonObject.optInt("state");
					if(state==0){
						String json = jsonObject.optString("data");
						if(json!=null){
							edit.putString("courses", json);
							// The raw data string is stored unparsed, and commit() writes it
							// synchronously on this background thread.
							edit.commit();
						}
						break;
					}
				}
				Thread.sleep(10000);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		//加载课程数据结束
		
	}

}
