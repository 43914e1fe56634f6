/*
 * Groups the app's fixed strings into nested classes. Net holds server endpoint URLs, several of
 * which end in "/?" so query parameters can be appended. SDCard builds local storage directory
 * paths from Util.getSDPath. Key holds the parameter names used in requests.
 */
package org.jalnetia.akhome.teacher.bean;

import org.jalnetia.akhome.teacher.utils.Util;

public class AKConstant {
	
	public static final class Net {

		/**
		 * INTERFACE_URL is the parent path of this endpoint, and most upload URLs below extend it.
		 */
		public static final String INTERFACE_BASE_URL="http://app.kindergarten.example/app/index";
		// 接口URL
		public static final String INTERFACE_URL="http://app.kindergarten.example/app";
		
		//班级图片获取相册
		public static final String CLASS_GETPICALBUM="http://app.kindergarten.example/app/photo";
		
		//班级图片上传
		public static final String CLASS_UPLOAD_PIC="http://app.kindergarten.example/app/photo/uploadClassPhoto/?";
		
		//班级视频上传
		public static final String CLASS_UPLOAD_VIDEO="http://app.kindergarten.example/app/video/postvideo/?";
		
		//班级通知上传
		public static final String INFORCENTER="http://app.kindergarten.example/app/msg/addClassMsgPhoto/?";
		
		//个人相册上传
		public static final String MZONE="http://app.kindergarten.example/app/photo/uploadMePhoto/?";
		
		//幼儿园班级图片地址
		public static final String CLASS_PICTURE="http://image.kindergarten.example/picture/";
		
		/**
		 * Unlike the other upload URLs, this one ends in "/" rather than "/?".
		 */
		public static final String UPLOAD_PIC = "http://app.kindergarten.example/app/photo/upload/";
		
		//语音下载
		public static final String DOWNLOAD_AUDIO = "http://video.kindergarten.example/video/attach/audio";
		
		//用户头像上传
		public static final String USER_ICON = "http://app.kindergarten.example/app/user/updateavatar/?";
	}
	
	// SDCard路径
	public static final class SDCard {
		/**
		 * Static finals, so the path is computed once, when SDCard is first initialized; later
		 * changes to what Util.getSDPath returns do not reach these constants.
		 */
		public static final String SDCARD_USER_PATH = Util.getSDPath() + "/ankang/";
		/**
		 * IMAGE and AUDIO are subdirectories of SDCARD_USER_PATH; each keeps the trailing "/" so
		 * file names can be appended directly.
		 */
		public static final String IMAGE                = SDCARD_USER_PATH + "image/" ;// 存储图片目录
		public static final String AUDIO 		        = SDCARD_USER_PATH + "audio/";
		/**
		 * Built from the SD path directly rather than from SDCARD_USER_PATH, so downloaded photos
		 * land in the camera folder outside the app's own tree.
		 */
		public static final String IMAGE_DOWNLOAD = Util.getSDPath() + "/DCIM/Camera/";// 存储下载好的图片目录(照片)
	}
	
	public static final class Key
	{
		/**
		 * VER is the parameter name and VER_NUM is the value sent with it.
		 */
		public static final String VER="ver";
		
		public static final String VER_NUM="2";

		public static final String TYPE="type";
		public static final String SUBJECT="subject";
		public static final String CONTENT="content";
		public static final String SCHOOL="school";
		public static final String COUNTY="county";
		public static final String AREA="area";
		public static final String POSTIP="postip";
		public static final String USERNAME="username";
		public static final String PASSWORD="password";
		public static final String REG_PHONE="loginmobile";
		public static final String MOBILE="mobile";
		/**
		 * MOBILE and AUTHCODE_PHONE hold the same string "mobile", while REG_PHONE sends
		 * "loginmobile".
		 */
		public static final String AUTHCODE_PHONE="mobile";
		public static final String UID="uid";
		public static final String QSTYPE="qstype";
		public static final String STATUS="status";
		public static final String CLASSID="classid";
		public static final String SEX="sex";
		public static final String GROUPTYPE="grouptype";
		public static final String UIDS="uids";
		public static final String GROUPID="groupid";
		public static final String PAGE="page";
		public static final String SCHOOLID = "schoolid";
		public static final String GID="gid";
		public static final String ID="id";
		public static final String AID="aid";
		public static final String FID="fid";
		public static final String MESSAGE="message";
		public static final String CID="cid";
		public static final String RELEASETIME="releasetime";
		public static final String TOTAL="total";
		public static final String SESSION_ID="session_id";
		public static final String KEYWORD="keyword";
		public static final String SMCID="smcid";
		public static final String FN_ID="fn_id";
		public static final String JOINID="joinid";
		public static final String SCHOOL_NAME="schoolname";
		public static final String MTYPE="mtype";
		/**
		 * Differs from CLASSID only by the underscore; SMC_ID/SMCID and SCHOOL_ID/SCHOOLID pair up
		 * the same way, so choose the spelling the target endpoint expects.
		 */
		public static final String CLASS_ID="class_id";
		public static final String ALBUM_ID="album_id";
		public static final String SMC_ID="smc_id";
		public static final String SCHOOL_ID="school_id";
		public static final String DATE = "date";
		public static final String MONTH = "month";
		public static final String PIC_ID="pic_id";
		/**
		 * These two names are mixed case, unlike the rest; keys compare case-sensitively, so they
		 * must stay as written.
		 */
		public static final String PARK_SCALE="ParkScale";
		public static final String TEACHER_SCALE="TeacherScale";
		public static final String OBJECT_ID="object_id";
		public static final String PREGNANT_PROVINCE="pregnant_province";
		//上传头像
		public static final String PIC_PATH = "pic_path";
		// 语音输入
		public static final String VOICE_PATH = "voice_path" ;
		//文件路径
		public static final String FILEPATH="filepath";
		//视频描述
		public static final String VIDEO_DESC = "video_desc";
		//视频路径
		public static final String VIDEO_PATH="video_path";
		
		/**
		 * Identify the sender and receiver in message requests; LAST_RECEIVED is camel case.
		 */
		public static final String TO_UID="to_uid";
		public static final String FROM_UID="from_uid";
		public static final String LAST_RECEIVED="lastReceived";
	}
}
