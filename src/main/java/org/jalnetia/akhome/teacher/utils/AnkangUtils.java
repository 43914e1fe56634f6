/*
 * Static helpers for the app: date formatting and day comparison, MD5 hashing to lowercase hex,
 * int-to-byte conversions, dp/px scaling, pinyin for a single character, resolving a content URI
 * to a file path, mapping fee categories and weather text to drawables and colours, joining user
 * or child ids, and copying files. The date methods share single static SimpleDateFormat instances
 * and format in the device's default time zone. Apart from these formatters and the hex digit
 * table, no method keeps state between calls.
 */
package org.jalnetia.akhome.teacher.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.content.CursorLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.Children;
import org.jalnetia.akhome.teacher.bean.User;
import org.apache.commons.lang3.StringUtils;

@SuppressLint("SimpleDateFormat")
public class AnkangUtils {
	
	// 用來將字節轉換成 16 進制表示的字符
	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * Each pattern is built once here and reused by chatMessageDateFormat, compareDateByDay and
	 * the convert methods.
	 */
	private static final SimpleDateFormat TITLE_DATE_FORMAT = new SimpleDateFormat("yyyy年M月");
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("yyyy-MM");
	private static final SimpleDateFormat CHINESE_DAY_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	
	public static String titleDateFormat(Date date) {
		return TITLE_DATE_FORMAT.format(date);
	}
	
	/**
	 * 从现在起
	 * @param time
	 * @return
	 */
	public static String getdayhourfromnow(long time){
		String returnstr="";
		// A time of 0 means unset and returns an empty string instead of an age counted from the
		// epoch.
		if(time==0){returnstr="";return returnstr;}
		Date date=new Date();
		long nowtime=date.getTime();
		// Elapsed whole seconds, and each branch truncates: 90000 s gives "1天前", 7200 s gives
		// "2小时前", and under a minute gives "0分钟前". A future time lands in the minutes branch with
		// a zero or negative count.
		long createtime=(nowtime-time)/1000;//生成的时间到现在多少秒
		if(createtime>=86400){//大于一天
			long returnnum=createtime/86400;
			returnstr=returnnum+"天前";
		}else if(createtime>=3600){//大于一小时
			long returnnum=createtime/3600;
			returnstr=returnnum+"小时前";
		}else{
			long returnnum=createtime/60;
			returnstr=returnnum+"分钟前";
		}
		return returnstr;
	}
	
	/**
	 * 处理聊天时间显示格式
	 * @param time 單位為毫秒
	 * @return
	 */
	public static String chatMessageDateFormat(long time) {
		Date date = new Date(time);
		// Only 0, meaning the same local calendar day, gets the time-only form; other days also
		// show the date.
		int day = compareDateByDay(date);
		if(day==0){
			return TIME_FORMAT.format(date);
		}else {
			return DATE_FORMAT.format(date);
		}
	}
	
	/**
	 * 判断是否是当前年月
	 * @param date
	 * @return
	 */
	public static boolean isCurrentTimeYearMonth(Date date) {
		if (date != null) {
			Date nowDate = new Date();
			// Comparing year-month strings ignores day and time, so any moment in the current
			// month matches.
			return TITLE_DATE_FORMAT.format(nowDate).equals(TITLE_DATE_FORMAT.format(date));
		}
		return false;
	}
	
	
	/**
	 * 按天比较 给定时间与当前时间
	 * @param date 给定时间
	 * @return 给定时间与当前时间按天比较的结果
	 */
	public static int compareDateByDay(Date date) {
		int result = 0;
		try {
			// Formatting and then parsing through the day pattern drops the time and leaves local
			// midnight, so compareTo gives -1, 0 or 1 by calendar day alone.
			Date subdate = DAY_FORMAT.parse(DAY_FORMAT.format(date));
			Date nowDate = DAY_FORMAT.parse(DAY_FORMAT.format(new Date()));
			result = subdate.compareTo(nowDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A parse failure leaves result at 0, which callers read as the current day.
		return result;
	}
	
	/**
	 * 使用MD5加密
	 * @param originString 原字符串
	 * @return
	 */
	public static String encodeByMD5(String originString) {
        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // it. The 16-byte digest becomes a 32-character lowercase hex string.
        if (originString != null) {
            try {
                //创建具有指定算法名称的信息摘要
                MessageDigest md = MessageDigest.getInstance("MD5");
                //使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
                byte[] results = md.digest(originString.getBytes());
                //将得到的字节数组变成字符串返回
                return byteArrayToHexString(results);
            } catch (Throwable e) {
            	e.printStackTrace();
            }
        }
        // Null is returned both for null input and when no digest can be produced.
        return null;
    }
	

	/**
	 * 使用MD5加密
	 * @param originBytes 原字节数组
	 * @return
	 */
	public static byte[] encodeByMD5(byte[] originBytes) {
        if (originBytes != null) {
            try {
                //创建具有指定算法名称的信息摘要
                MessageDigest md = MessageDigest.getInstance("MD5");
                //使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
                return md.digest(originBytes);
            } catch (Throwable e) {
            	e.printStackTrace();
            }
        }
        return null;
    }
	 
    /**
     * 转换字节数组为16进制字串
     * @param b 字节数组
     * @return 16进制字串
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
        	resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }
	
	/**
	 * 将一个字节转化成十六进制形式的字符串
	 * @param b
	 * @return
	 */
    public static String byteToHexString(byte b) {
        int n = b;
        // Java bytes are signed, so negatives are first moved into 0..255; for example, -1 becomes
        // 255, which gives digits 15 and 15, "ff".
        if (n < 0) n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }
    
    /**
     * 将int转成byte[] 高位在前，低位在后
     * @param value 要转换的int值
     * @param ilength 截取的byte数组长度
     * @return
     */
	public static byte[] intToByteArray(int value, int ilength){  
		byte[] result = new byte[ilength];  
		for (int i = 0; i < ilength; i++) {  
			// Keeps the lowest ilength bytes, most significant first: value 0x1234 with ilength 2
			// gives {0x12, 0x34}.
			result[i] = (byte) ((value >> 8 * (ilength - i - 1)) & 0xFF);  
		}  
		return result;  
	}
	
	/**
	 * 将int转成二进制的byte[]，高位在前，低位在后
	 * @param value
	 * @param ilength
	 * @return
	 */
	public static byte[] intToBinaryByteArray(int value,int ilength){
		byte[] bit = new byte[ilength];
		String pattern = "";
		for (int i = 0; i < ilength; i++) {
			pattern += "0";
		}
		DecimalFormat df = new DecimalFormat(pattern);
		// The binary digits are read as a decimal number and zero-padded to ilength digits: value
		// 5 gives "101", formatted as "0101" with ilength 4, so bit is {0,1,0,1}. Only the lowest
		// ilength digits are kept. Values of 1024 or more, and negatives, make parseInt throw
		// NumberFormatException.
		String s = df.format(Integer.parseInt(Integer.toBinaryString(value)));
		for (int i = 0; i < ilength; i++) {
			bit[ilength - i - 1] = Byte.valueOf(s.substring(s.length() - i - 1,
					s.length() - i));
		}
		return bit;
    }
	
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds to the nearest value: 3 dp at density 1.5 gives
        // 4.5 + 0.5, which is 5 px.
        return (int) (dpValue * scale + 0.5f);  
    }
	
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 根據傳遞的中文返回拼音
	 * @param chinese 單個中文字符
	 * @return 大寫拼音
	 */
	public static String chineseToPinYin(String chinese){
		String pinYin = null;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		// pinyin4j accepts tone marks only together with the Unicode ü output, so these two
		// settings must change together.
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		try {
			// Only the first character is converted, and for a polyphone only its first reading is
			// kept. For a non-Chinese character pinyin4j returns null, the indexing throws, and
			// the method returns null.
			pinYin = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(0),format)[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pinYin;
	}
	
	/**
	 * 根據URI獲取圖片路徑
	 * @param context 上下文
	 * @param contentUri URI
	 * @return 圖片路徑
	 */
	@SuppressWarnings("deprecation")
	public static String getRealPathFromURIWithLoader(Context context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		// loadInBackground runs the query synchronously on the calling thread; a query with no
		// rows gives a null path.
		Cursor cursor = loader.loadInBackground();
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
			cursor.close();
			return path;
		}
		return null;
	}
	
	public static String getRealPathFromURI(Uri uri, ContentResolver contentResolver){
		String[] proj = { MediaStore.Images.Media.DATA };  // 好像是android多媒体数据库的封装接口，具体的看Android文档
        Cursor cursor = contentResolver.query(uri, proj, null, null, null);
        // 查询不到时直接使用URI自身的路径
        if(cursor == null){
        	return uri.getPath();
        }
        //按我个人理解 这个是获得用户选择的图片的索引值
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // 最后根据索引值获取图片路径，没有记录时同样退回 URI 自身的路径
        String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        if(path == null){
        	path = uri.getPath();
        }
        return path;
	}
	
	public static int getFeeIco(String type){
		// Matching uses exact string equality, and unknown types fall back to the generic icon. A
		// null type also reaches the default, because equals is called on the literal.
		int resid = R.drawable.other_ico;
		if("收入".equals(type)){
			resid = R.drawable.income_ico;
		}else if("学费".equals(type)){
			resid = R.drawable.tuition_ico;
		}else if("课外辅导".equals(type)){
			resid = R.drawable.tutoring_ico;
		}else if("旅游".equals(type)){
			resid = R.drawable.traveling_ico;
		}else if("玩具".equals(type)){
			resid = R.drawable.game_ico;
		}else if("早餐".equals(type)){
			resid = R.drawable.breakfast_ico;
		}else if("午餐".equals(type)){
			resid = R.drawable.lunch_ico;
		}else if("晚餐".equals(type)){
			resid = R.drawable.dinner_ico;
		}else if("零食".equals(type)){
			resid = R.drawable.snacks_ico;
		}else if("衣服".equals(type)){
			resid = R.drawable.clothes_ico;
		}else if("交通".equals(type)){
			resid = R.drawable.traffic_ico;
		}
		return resid;
	}
	
	public static int getFeeColor(String type){
		// This method uses the same categories as getFeeIco. Each colour here has the same low
		// three bytes as in getFeeBandColor and differs only in the top byte, 0xE6 instead of
		// 0xFF.
		int color = 0xE6B2B2B2;
		if("收入".equals(type)){
			color = 0xE679BA16;
		}else if("学费".equals(type)){
			color = 0xE61B8FE9;
		}else if("课外辅导".equals(type)){
			color = 0xE6FF8920;
		}else if("旅游".equals(type)){
			color = 0xE61BD4C9;
		}else if("玩具".equals(type)){
			color = 0xE6EECC0F;
		}else if("早餐".equals(type)){
			color = 0xE6CB6968;
		}else if("午餐".equals(type)){
			color = 0xE6DC9279;
		}else if("晚餐".equals(type)){
			color = 0xE68B94A5;
		}else if("零食".equals(type)){
			color = 0xE6D47F11;
		}else if("衣服".equals(type)){
			color = 0xE623AAA2;
		}else if("交通".equals(type)){
			color = 0xE62269A0;
		}
		return color;
	}
	
	public static int getFeeBandColor(String type){
		int color = 0xFFB2B2B2;
		if("收入".equals(type)){
			color = 0xFF79BA16;
		}else if("学费".equals(type)){
			color = 0xFF1B8FE9;
		}else if("课外辅导".equals(type)){
			color = 0xFFFF8920;
		}else if("旅游".equals(type)){
			color = 0xFF1BD4C9;
		}else if("玩具".equals(type)){
			color = 0xFFEECC0F;
		}else if("早餐".equals(type)){
			color = 0xFFCB6968;
		}else if("午餐".equals(type)){
			color = 0xFFDC9279;
		}else if("晚餐".equals(type)){
			color = 0xFF8B94A5;
		}else if("零食".equals(type)){
			color = 0xFFD47F11;
		}else if("衣服".equals(type)){
			color = 0xFF23AAA2;
		}else if("交通".equals(type)){
			color = 0xFF2269A0;
		}
		return color;
	}

	public static String convertDate(Date date){
		return DAY_FORMAT.format(date);
	}
	
	public static String convertMonth(Date date){
		return MONTH_FORMAT.format(date);
	}
	
	public static String convertDateChinese(Date date){
		return CHINESE_DAY_FORMAT.format(date);
	}
	
	public static String convertTime(Date date){
		return TIME_FORMAT.format(date);
	}
	
	public static long convertDateYearMonth(Date date){
		// The literal 01 day and 01:00:00 time in the pattern fix the result to the first of the
		// month at one o'clock local time. The result is returned in seconds, or 0 if parsing
		// fails.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-01 01:00:00");
		Date date2 = null;
		try {
			date2 = format.parse(format.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		return date2.getTime()/1000;
	}
	
	public static String convertDate(int year,int month,int day){
		Calendar calendar= Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so month takes the usual 1 to 12. Calendar is lenient by
		// default, so out-of-range days roll over: February 30 becomes early March.
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return DAY_FORMAT.format(calendar.getTime());
	}
	
	public static String fetchUserToString(Collection<User> users,String seperator){
		List<String> ids = new ArrayList<String>();
		for (User user : users) {
			ids.add(user.getUid());
		}
		// Ids are joined in the collection's iteration order, and an empty collection gives an
		// empty string.
		return StringUtils.join(ids, seperator);
	}
	
	public static String fetchChildrenToString(Collection<Children> childrens,String seperator){
		List<String> ids = new ArrayList<String>();
		for (Children child : childrens) {
			ids.add(child.getUid());
		}
		return StringUtils.join(ids, seperator);
	}
	
	public static String findTemFilePath(String path){
		// Inserts _tem before the last dot: "a/b.jpg" becomes "a/b_tem.jpg". A path with no dot
		// makes substring throw.
		return path.substring(0, path.lastIndexOf("."))+"_tem"+path.substring(path.lastIndexOf("."));
	}
	
	public static int findWeatherIco(String weather){
		int resid = R.drawable.weather_sunny;
		// Order matters. Snow is tested first, so text that also mentions rain still maps to snow.
		// Thunderstorm is tested before rain because its text contains 雨. Unmatched text keeps the
		// sunny default, and a null weather throws.
		if(weather.contains("雪")){
			resid = R.drawable.weather_snow;
		}else if(weather.contains("晴")){
			resid = R.drawable.weather_sunny;
		}else if(weather.contains("雷阵雨")){
			resid = R.drawable.weather_thunder;
		}else if(weather.contains("雨")){
			resid = R.drawable.weather_rain;
		}else if(weather.contains("多云")){
			resid = R.drawable.weather_cloudy;
		}else if(weather.contains("阴")){
			resid = R.drawable.weather_yin;
		}else if(weather.contains("沙尘暴")){
			resid = R.drawable.weather_sandstorm;
		}else if(weather.contains("雾霾")){
			resid = R.drawable.weather_fog;
		}
		return resid;
	}
	
	public static boolean copyFile(File fromfile,File tofile){
        if(fromfile==null||!fromfile.exists()){
            return false;
        }
        FileInputStream fosfrom=null;
        FileOutputStream fosto=null;
        try{
            fosfrom= new FileInputStream(fromfile);
            // An existing target is truncated; a missing source returns false before the target is
            // opened.
            fosto= new FileOutputStream(tofile);
            byte bt[] = new byte[1024*10];
            int c;
            while ((c = fosfrom.read(bt)) != -1){
                fosto.write(bt, 0, c);
            }
            // The return value is fixed before finally runs, so true is reported even if the later
            // flush or close fails.
            return true;
        }
        catch(Exception ex){
            ex.printStackTrace();
            return false;
        }finally{
            if(fosfrom!=null){
            	try {
                    fosfrom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fosto!=null){
            	try {
            		fosto.flush();
                    fosto.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
