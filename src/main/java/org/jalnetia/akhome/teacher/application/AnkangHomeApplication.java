/*
 * An Android Application subclass that starts the Baidu push service and LogcatHelper at creation
 * and keeps a static instance for global lookup. It also caches the login user, weather and card
 * in memory and stores each as a JSON string in the private "AnkangHome" SharedPreferences file.
 * Setters update the in-memory field first and then write to preferences. Getters return the
 * in-memory value, falling back to parsing the stored JSON when the field is null.
 */
package org.jalnetia.akhome.teacher.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.baidu.android.pushservice.PushManager;

import org.jalnetia.akhome.teacher.bean.Card;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.bean.Weather;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.utils.LogcatHelper;
import org.jalnetia.akhome.teacher.utils.Utils;

public class AnkangHomeApplication extends Application {

	private User user=null;
	private Weather weather=null;
	private Card card=null;
	/**
	 * Assigned in both attachBaseContext and onCreate, so getInst returns the framework-created
	 * instance from the earliest lifecycle callback onward.
	 */
	private static AnkangHomeApplication APPLICATION;

	@Override
	public void onCreate() {
		super.onCreate();
		// Push registration and log capture start before onCreate reassigns APPLICATION, which
		// attachBaseContext has already set.
		onBindPush();
		LogcatHelper.start();
		APPLICATION = this;
	}
	
	// 框架创建应用后先设置实例，onCreate 之前调用 getInst() 也拿到带上下文的应用
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		APPLICATION = this;
	}

	//百度推送服务
	private void onBindPush() {
		// The API key is read from the manifest meta-data entry "bpush_api_key" through
		// Utils.getMetaValue.
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "bpush_api_key"));
	}
	
	public static AnkangHomeApplication getInst() {
		if(APPLICATION==null){
			APPLICATION=new AnkangHomeApplication();
		}
		return APPLICATION;
	}
	
	/**
	 * Serializes obj with the Gson from GsonHandler.getNoExportGson and stores it under infoname;
	 * commit writes synchronously on the calling thread.
	 */
	private void saveInfo(String infoname,Object obj)
	{
		SharedPreferences preferences=getSharedPreferences("AnkangHome", Context.MODE_PRIVATE);
		
		Editor editor=preferences.edit();
		
		String result=GsonHandler.getNoExportGson().toJson(obj);
		
		editor.putString(infoname, result);
		
		editor.commit();
	}
	
	/**
	 * An absent key yields the empty default, which is passed straight to Gson; unlike
	 * getLoginUser, parse exceptions are not caught here.
	 */
	private<T> T getInfo(String infoname,Class<T> classOfT)
	{
		SharedPreferences preferences=getSharedPreferences("AnkangHome", Context.MODE_PRIVATE);
		
		String result = preferences.getString(infoname, "");
		
		return GsonHandler.getNoExportGson().fromJson(result,classOfT);
	}
	
	
	public Card getCard() {
		// The loaded value is not assigned back to card, so each call made while card is null
		// reads and parses preferences again.
		return card!=null?card:getInfo("app_card", Card.class);
	}

	public void setCard(Card card) {
		this.card = card;
		saveInfo("app_card", card);
	}

	//获取登录用户
		public User getLoginUser(){
			// Loads at most once: after a successful parse the cached user is returned, while a
			// missing key or a caught parse exception leaves user null and returns null.
			if(user==null){
				try {
					SharedPreferences shared = getSharedPreferences(
							"AnkangHome", Context.MODE_PRIVATE);
					String s = shared.getString("user", null);
					if(s!=null){
						user =GsonHandler.getNoExportGson().fromJson(s,User.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return user;
		}
		
		//设置登录用户
		public void setUser(User user) {
			this.user = user;
			// The default avatar is set on the passed object itself, which is also the cached
			// user, so both memory and the stored JSON carry it.
			String userimg=user.getImg();
			if(userimg==null||userimg.equals("")){
				user.setImg("http://gdapi1.nursery.example/static/img/userdefaultpic.jpg");
			}
			
			try {
				SharedPreferences shared = getSharedPreferences(
						"AnkangHome", Context.MODE_PRIVATE);
				Editor editor = shared.edit();
				editor.putString("user", GsonHandler.getNoExportGson().toJson(user));
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//获取天气
		public Weather getWeather(){
			// Same lazy load as getLoginUser, using the "weather" key.
			if(weather==null){
				try {
					SharedPreferences shared = getSharedPreferences(
							"AnkangHome", Context.MODE_PRIVATE);
					String s = shared.getString("weather", null);
					if(s!=null){
						weather =GsonHandler.getNoExportGson().fromJson(s,Weather.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return weather;
		}
		
		//设置天气
		public void setWeather(Weather weather) {
			// The field is set before the write, so if the write throws, the in-memory weather is
			// still replaced.
			this.weather = weather;
			
			try {
				SharedPreferences shared = getSharedPreferences(
						"AnkangHome", Context.MODE_PRIVATE);
				Editor editor = shared.edit();
				editor.putString("weather", GsonHandler.getNoExportGson().toJson(weather));
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

}
