/*
 * Holds process-wide settings for the teacher app as static members: session state filled in at
 * runtime, the chat server host and port, HTTP endpoint addresses, back-end method names, and menu
 * and image values that other code assigns. Most endpoint URLs are built by appending a path to
 * APP_CURR_SERVER or APP_SERVER, though a few are written out in full. The mutable fields are
 * plain statics without volatile or locking, so all code in the process shares one copy of each.
 * getBitmapFromURL is the only behavior: a blocking HTTP download decoded into a Bitmap.
 */
package org.jalnetia.akhome.teacher.constants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class AnkangConstants {
	/**
	 * Session state starts false or empty and changes only when code outside this class assigns
	 * it; InitConfig does not touch it.
	 */
	public static boolean Is_Init = false;
	public static boolean IsLogin = false;
	public static String UserId = "";
	public static String UserToken = "";
	public static String UserRole = "";

	public static final int OPENFIRE_PORT = 5222;
	public static final String OPENFIRE_SERVER = "chat.schoolhome.example";
	/**
	 * Evaluates to '@' followed by OPENFIRE_SERVER, the domain part of a chat address on that
	 * server.
	 */
	public static final String OPENFIRE_SERVER_NAME = "@"+ OPENFIRE_SERVER;

	
	public static final boolean APP_DEBUG = false;
	public static final String APP_LOCAL_DEBUG_SERVER = "http://dev.schoolhome.example";
	public static final String APP_DEBUG_SERVER = "http://test-api.schoolhome.example";
	public static final String APP_SERVER = "http://api.schoolhome.example";
	/**
	 * Base for most endpoint constants below; because all of them are compile-time constant
	 * strings, Java inlines them at each use site, so changing this value requires recompiling
	 * every class that reads them.
	 */
	public static final String APP_CURR_SERVER = APP_SERVER ;
	public static final String USER_DEFAULT_PIC = APP_CURR_SERVER
			+ "/static/img/userdefaultpic.jpg";
	public static final String SHIPU_DEFAULT_PIC = APP_CURR_SERVER
	+ "/static/img/shipudefaultpic.png";
	public static final String HTTP_SERVER = APP_CURR_SERVER + "/api1/index";
	/**
	 * Resolves to exactly the same address as HTTP_SERVER.
	 */
	public static final String HTTP_SERVER_OFFLINE = APP_CURR_SERVER + "/api1/index";
	public static final String QINIU_TOKEN = APP_CURR_SERVER + "/api1/gettoken";
	public static final String QINIU_ACCESS = "http://media.schoolhome.example";
	/**
	 * DIET_SERVER and FIND_DOCTOR_SERVER are built on APP_SERVER directly, so they would not
	 * follow a change to APP_CURR_SERVER.
	 */
	public static final String DIET_SERVER = APP_SERVER + "/cookbook/list?appid=1";
	public static final String FIND_DOCTOR_SERVER = APP_SERVER + "/doctor/list?appid=2&page=1";
	public static final String SOFTUPDATA_SERVER = APP_CURR_SERVER
			+ "/softupdata/index";
	/**
	 * Full literal addresses, independent of both base constants.
	 */
	public static final String TEACHER_FUNCTION_HELP_SERVER = "http://api.schoolhome.example/singlepage/teacherfunctionlist";
	public static final String PARENTS_FUNCTION_HELP_SERVER = "http://api.schoolhome.example/singlepage/parentsfunctionlist";
	public static final String LOGIN_SERVER = APP_CURR_SERVER + "/user/login";
	public static final String RESET_PASSWORD_SERVER = APP_CURR_SERVER + "/user/resetpwd";
	public static final String CHANGEPWD_SERVER = APP_CURR_SERVER + "/user/changepwd";
	public static final String SENDCODE_SERVER = APP_CURR_SERVER + "/user/verify";
	public static final String SET_PUSH_INFO_SERVER = APP_CURR_SERVER + "/user/setpushinfo";
	/**
	 * Ends with "id=", so callers append the article id to form the request address.
	 */
	public static final String DISCOVERY_SERVER_ARTICLE = APP_CURR_SERVER + "/discovery/show?id=";

	/**
	 * Equal to APP_SERVER itself, with no path appended.
	 */
	public static final String CIRCLE = APP_SERVER;

	// 推送信息
	public static String Push_UserId = "";
	public static String Push_ChannelId = "";

	/** 请求结果 */
	public static final String RESULT = "result";
	/** 请求Token */
	public static final String TOKEN = "YOUR_API_TOKEN";
	/** 后台方法名称：勿对该变量赋值 */
	public static final String SIGNIN = "signin";
	public static final String COURSE = "course";
	public static final String DIETARY = "dietary";
	public static final String NOTICE = "notice";
	public static final String WEATHER = "weather";
	public static final String FEE = "fee";
	public static final String USER_INFO = "info";
	public static final String CARD = "card";
	public static final String DAYS_STATE = "daysState";
	public static final String GETCOURSE = "getCourse";
	public static final String SETCOURSETMP = "setCoursetmp";
	public static final String GETCOURSETMP = "getCoursetmp";
	public static final String DAILYCHECK = "dailyCheck";
	public static final String DAILYCHECKHISTORY = "dailyCheckHistory";
	public static final String UPDATEISREAD="Updateisread";
	
	public static final String GETDIETARYTMP = "getDietarytmp";
	public static final String SETDIETARYTMP = "setDietarytmp";

	public static final String ADD_CARD = "Addcard";

	public static final String INITIALIZETEACHER = "initializeTeacher";
	public static final String GETCLASSCHILDREN = "getClassChildren";
	//老师端获取消息接口
	public static final String TEACHERGETMSG = "teacherGetMsg2";
	//老师确认消息接口
	public static final String TEACHER_CONFIRM = "teacherConfirm";
	//老师获取宝宝头像接口
	public static final String getOneBabyPic = "getOneBabyPic";
	public static final String getOneNotice = "getOneNotice";
	//老师反馈接口
	public static final String FEEDBACK= "FeedBack";
	
	public static final String ADDLEAVE="Addleave";
	
	// 通讯录
	public static final String ADDRESS_BOOK = "addressBook";
	public static final String ADDRESS_BOOK_TYPE = "addressBookType";
	public static final String addressBookDepart = "addressBookDepart";
	public static final String addressBookUsers = "addressBookUsers";
	//老师发提醒
	public static final String ADDREMIND="Addremind";
	
	//添加就诊
	public static final String ADDDOCTOR="Adddoctor";
	
	public static final String ADDACCOUNT = "Addaccount";
	public static final String DELETEACCOUNT = "Deleteaccount";
	public static final String UPDATEACCOUNT = "Updateaccount";
	public static final String GETACCOUNTLIST = "GetaccountList";
	public static final String GETDISCOVERLIST = "GetdiscoverList";
	public static final String ADDCOLLECT = "Addcollect";
	public static final String MYCOLLECT = "MyCollect";

	/**
	 * Stay null until other code assigns them, so readers must handle null.
	 */
	public static JSONArray Menu1Arr = null;
	public static JSONArray Menu2Arr = null;

	/* 快捷加菜单json Key*/
	public static final String ADD_QUICKADD = "addMenu";
	public static final String DEL_QUICKADD = "delMenu";

	public static JSONArray UserMenu1Arr = null;
	public static JSONArray UserMenu2Arr = null;
	
	/**
	 * Each defaults to the empty string until assigned elsewhere.
	 */
	public static String SafeURL = "";
	public static String AccidentURL = "";
	public static String PointCheckURL = "";
	public static String DaiBan = "";
	public static String UserCenter = "";
	public static String MainBanner = "";
	public static String UserMenu1 = "";
	public static String UserMenu2 = "";
	public static String Menu1 = "";
	public static String Menu2 = "";

	public static String MainMenu = "";
	public static String MenuImage1 = "";
	public static String MenuImage2 = "";
	public static String MenuImage3 = "";
	public static String MenuImage4 = "";
	public static String MenuImage5 = "";
	public static String MenuImage6 = "";
	public static String MenuImage7 = "";
	public static String MenuImage8 = "";

	public static String MenuImageUrl1 = "";
	public static String MenuImageUrl2 = "";
	public static String MenuImageUrl3 = "";
	public static String MenuImageUrl4 = "";
	public static String MenuImageUrl5 = "";
	public static String MenuImageUrl6 = "";
	public static String MenuImageUrl7 = "";
	public static String MenuImageUrl8 = "";

	public AnkangConstants() {
	}

	public static void InitConfig() {
	}

	// 監聽觸摸使用
	public static final int FLING_MIN_DISTANCE = 100,
			FLING_MIN_VELOCITY = 200;

	/**
	 * 變換從網上下載的圖片成Bitmap
	 * 
	 * @param src 图片地址
	 * @return Bitmap，失败时为null
	 */
	public static Bitmap getBitmapFromURL(String src) {
		// Runs on the calling thread and blocks until the whole image is read; Android throws
		// NetworkOnMainThreadException if this is called on the main thread. MalformedURLException
		// is an IOException, so a bad address also ends in the catch and returns null.
		try {
			Log.e("src", src);
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream returns null rather than throwing when the bytes are not a decodable
			// image, so callers get null in that case too.
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			Log.e("Bitmap", "returned");
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Exception" , e.getMessage());
			return null;
		}
	}
}
