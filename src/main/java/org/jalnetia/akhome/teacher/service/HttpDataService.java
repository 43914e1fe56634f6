/*
 * Static client for the school server's HTTP API used by the teacher app. Most methods build a
 * JSONObject, or a JSONArray of objects, each carrying an "action" key. They post its text as the
 * form field "json", together with "check", an MD5 digest of that same text followed by a fixed
 * key string, to one endpoint through HttpUtils.post. handleResult then fills a map keyed by each
 * reply object's "action", or "result" when none is present. The user endpoints (login, code,
 * password, push, update) post plain form fields instead. Methods that send images first call
 * uploadfile, which gets a token from getUploadToken and uploads the files one by one; it clears
 * the caller's list only when every upload succeeded. Every public method catches its own
 * exceptions, so an empty map stands for a failed call or an unusable reply, and all calls block
 * the calling thread on the network.
 */
package org.jalnetia.akhome.teacher.service;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.bean.Schedule;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.HttpUtils;
import org.jalnetia.akhome.teacher.utils.L;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据交互类
 */
public class HttpDataService {

	/**
	 * Returns the whole response body of the token request as one string, or null when executing
	 * or reading throws. The body is used as the upload token without parsing, so whatever text
	 * the server sends becomes the token.
	 */
	public static String getUploadToken() {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet myget = new HttpGet("http://api.school.example/api1/gettoken");
		String s;
		try {
			HttpResponse response = client.execute(myget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			// readLine drops line terminators, so a body spread over several lines comes back
			// joined with no separators.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				builder.append(line);
			}
			reader.close();
			s = builder.toString();
		} catch (Exception e) {
			Log.i("url response", "false");
			e.printStackTrace();
			s = null;
		} finally {
			// Runs on success and on failure; each call creates its own DefaultHttpClient, so
			// shutting its connection manager down releases everything the call opened.
			client.getConnectionManager().shutdown();
		}
		return s;
	}

	/**
	 * Uploads the files in list order and returns what the upload callbacks produced. With ismulti
	 * true each entry is the full JSON response text; otherwise it is the files host plus the
	 * response's "des_name". A failed upload adds nothing, so the result can be shorter than files
	 * and its indexes then no longer match the inputs. The input list is changed: it is cleared
	 * only when every file produced an entry, and callers test files.size() == 0 as the success
	 * signal.
	 */
	public static List<String> uploadfile(List<String> files, final boolean ismulti) {
		final List<String> paths = new ArrayList<String>();
		String token = getUploadToken();
		if (token != null) {
			for (int i = 0; i < files.size(); i++) {
				String key = null;
				// A one-element array lets the anonymous callback set a flag that the enclosing
				// loop reads; a fresh flag is made for each file so an earlier callback cannot
				// release a later wait.
				final boolean[] done = { false };
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(files.get(i), key, token, new UpCompletionHandler() {
					public void complete(String key, ResponseInfo info, JSONObject response) {
						// A failed upload only logs the response info and then still reaches the
						// notify below, so the loop moves on to the next file instead of waiting
						// forever.
						if (!info.isOK()) {
							Log.i("app调试:qiniu:", "error" + info.toString());
						} else {
							try {
								if (ismulti == true) {
									paths.add(response.toString());
								} else {
									// If the response has no "des_name", getString throws
									// JSONException, which is printed here; that file then counts
									// as not uploaded, the same as a failed one.
									paths.add("http://files.school.example/"
											+ response.getString("des_name"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The flag is set and the waiter notified under the same lock the loop
						// waits on, so a callback that finishes before the loop starts waiting is
						// still seen: the loop finds done[0] already true and does not wait.
						synchronized (paths) {
							done[0] = true;
							paths.notifyAll();
						}
					}
				}, null);
				// 等待上传回调完成后再上传下一个文件（回调先到时不再等待）
				synchronized (paths) {
					// The while loop re-checks the flag after each wakeup, so a spurious wakeup
					// does not end the wait early. An interrupt ends the wait through the catch,
					// and the loop starts the next file while the previous upload may still be
					// running.
					try {
						while (!done[0]) {
							paths.wait();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Without a token nothing is uploaded and paths stays empty. Any non-empty input list
			// is therefore left uncleared, and callers that test for an emptied list skip their
			// request.
			Log.i("app调试:qiniu:", "error:上传失败");
		}
		// 全部上传成功才清空：调用方以清空的列表判断上传成功
		if (paths.size() == files.size()) {
			// Example: two files that both succeed give paths of size 2, matching files, so files
			// is cleared. If the second fails, paths has 1 entry, files keeps both, and a caller
			// such as addMessageCard sends nothing. An empty input gives 0 == 0 and is "cleared"
			// as well, so callers proceed with no images.
			files.clear();
		}
		return paths;
	}

	/**
	 * 发送登录验证码
	 */
	public static Map<String, JSONObject> sendCode(String phonenumber) {
		// Sends the phone number as a plain form field with no json/check signature. The map stays
		// empty if the post returns null, throws, or returns text that is not JSON.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("phonenumber", phonenumber);
			String s = HttpUtils.post("http://api.school.example/user/verify", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 重置密码
	 */
	public static Map<String, JSONObject> resetPassword(String phonenumber,String newpassword,String verify) {
		// LinkedHashMap keeps the three fields in insertion order (phonenumber, newpassword,
		// verify) whenever the map is iterated.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("phonenumber", phonenumber);
			params.put("newpassword", newpassword);
			params.put("verify", verify);
			String s = HttpUtils.post("http://api.school.example/user/resetpwd", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交推送标签
	 */
	public static Map<String, JSONObject> sendPushInfo(String phoneInfo) {
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		// When no push channel id is set, no request is made and an empty map is returned, so an
		// empty result here can mean "not registered yet" as well as failure. The equals call sits
		// outside the try, so a null channel id throws NullPointerException to the caller.
		if(!AnkangConstants.Push_ChannelId.equals("")){
			try {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("userid", AnkangConstants.Push_UserId);
				params.put("channelid", AnkangConstants.Push_ChannelId);
				params.put("phoneid", "1");
				params.put("phoneinfo", phoneInfo);
				String s = HttpUtils.post("http://api.school.example/user/setpushinfo", params);
				handleResult(result, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return result;
	}

	/**
	 * 登录
	 */
	public static Map<String, JSONObject> login(String user, String password, String type,String version) {
		// The user's credentials go as form fields next to fixed values for the app ("teacher")
		// and platform ("android") and the caller's version string.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("password", password);
			params.put("user", user);
			params.put("type", type);
			params.put("loginapp", "teacher");
			params.put("phone", "android");
			params.put("ver", version);
			String s = HttpUtils.post("http://api.school.example/user/login", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取用户信息
	 */
	public static Map<String, JSONObject> findUserInfo() {
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			// A single object, not an array, is sent here. The check digest is computed over the
			// same text that goes in "json", so the object must not change between the two
			// toString calls or the digest would not match the sent text.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "info");
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonObj.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取城市代码
	 */
	@SuppressWarnings("unused")
	private static int findCityCode() {
		return 101010100;
	}

	/**
	 * 获取刷新时间后的所有列表
	 */
	public static Map<String, JSONObject> findCards(int page, int pageSize, String today, long timestamp) {
		// Requests a page of cards using an offset: count = (page - 1) * pageSize and num =
		// pageSize. Example: page 3 with pageSize 10 sends count 20 and num 10. page is therefore
		// 1-based, and page 0 would send a negative offset of -10.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		JSONArray jsonArray = new JSONArray();

		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "card");
			jsonObj.put("timestamp", timestamp);
			jsonObj.put("num", pageSize);
			jsonObj.put("count", (page - 1) * pageSize);
			jsonObj.put("today", today);
			// Wrapping the single object in a JSONArray makes the signed and sent text start with
			// "[", the batched form that the multi-action requests below also use.
			jsonArray.put(jsonObj);
			// 填写请求参数
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonArray.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonArray.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取最新一条通知和宝宝照片
	 */
	public static Map<String, JSONObject> getOneNoticeBaby() {
		// Batches two actions in one request. handleResult stores each reply object under its own
		// "action", so callers can look up "getOneNotice" and "getOneBabyPic" separately if the
		// server echoes the actions.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		JSONArray jsonArray = new JSONArray();

		try {
			JSONObject jsonObj1 = new JSONObject();

			jsonObj1.put("action", "getOneNotice");
			jsonArray.put(jsonObj1);

			JSONObject jsonObj2 = new JSONObject();

			jsonObj2.put("action", "getOneBabyPic");
			jsonArray.put(jsonObj2);

			// 填写请求参数
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonArray.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonArray.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取通讯录
	 */
	public static Map<String, JSONObject> getContacts() {
		// Two address-book actions in one signed batch; the replies are split by action the same
		// way as in getOneNoticeBaby.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObj1 = new JSONObject();
			
			jsonObj1.put("action", "addressBookDepart");
			jsonArray.put(jsonObj1);
			
			JSONObject jsonObj2 = new JSONObject();
			
			jsonObj2.put("action", "addressBookUsers");
			jsonArray.put(jsonObj2);

			// 填写请求参数
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonArray.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonArray.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取通讯录及通讯录分类
	 */
	public static Map<String, JSONObject> findAddressBookTypeAndAddressBook() {
		// Same batching as getContacts, with the "addressBook" and "addressBookType" actions; the
		// array order only fixes the order of the signed text.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObj1 = new JSONObject();

			jsonObj1.put("action", "addressBook");
			jsonArray.put(jsonObj1);

			JSONObject jsonObj2 = new JSONObject();

			jsonObj2.put("action", "addressBookType");
			jsonArray.put(jsonObj2);

			// 填写请求参数

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonArray.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonArray.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index",
					params);
			handleResult(result, s);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 收藏动态
	 */
	public static Map<String, JSONObject> addCollect(int cardid) {
		// cardid is put as a JSON number, so it is signed and sent unquoted.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "Addcollect");
			jsonObj.put("cardid", cardid);
			// 填写请求参数
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonObj.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新浏览过的动态
	 */
	public static Map<String, JSONObject> updateIsread(int cardid) {
		// Same request shape as addCollect with a different action; the card id again goes as a
		// number.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "Updateisread");
			jsonObj.put("cardid", cardid);
			// 填写请求参数
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonObj.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 个人中心更改头像
	 */
	public static Map<String, JSONObject> updateUserHead(String headfilePath) {
		// Wraps the single path in a new list so that uploadfile can clear it. An empty list after
		// the upload means the one image was stored and paths.get(0) is its URL; if the upload
		// failed, nothing is posted and an empty map is returned.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {

			// 先上传图片
			List<String> files = new ArrayList<String>();
			files.add(headfilePath);
			
			List<String> paths = new ArrayList<String>();

			// Always true here because exactly one path was just added; the test keeps the same
			// upload-then-check shape as the card methods.
			if (files.size() > 0) {
				paths = uploadfile(files, false);
			}
			if (files.size() == 0) {
				JSONObject jsonObj = new JSONObject();

				jsonObj.put("action", "setinfo");
				jsonObj.put("img", paths.get(0));

				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("json", jsonObj.toString());
				params.put("check",
						AnkangUtils.encodeByMD5(jsonObj.toString()
								+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

				String s = HttpUtils.post("http://api.school.example/api1/index",
						params);
				handleResult(result, s);
				
				// The uploaded URL is added to the first reply object under "head", so the caller
				// gets the new avatar address together with the server reply. When the reply holds
				// a single object that is the one changed; with several, HashMap iteration order
				// decides which.
				if(result != null && result.size() > 0){
					JSONObject json = result.values().iterator().next();
					if(json != null){
						json.put("head", paths.get(0));
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发表消息
	 */
	public static Map<String, JSONObject> addMessageCard(String content,List<String> filePaths,String uids) {
		// Posts a type 1 card with text, optional photos and recipient ids. filePaths is the
		// caller's own list, and uploadfile clears it only when every image uploaded. The card is
		// posted only when the list is empty afterwards: either no images were given or all of
		// them succeeded.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			List<String> paths = new ArrayList<String>();

			if (filePaths.size() > 0) {
				paths = uploadfile(filePaths, false);
			}
			
			// Example: with three images where one upload fails, filePaths still has 3 entries, so
			// no card is posted and the map is returned empty. With no images at all, the card
			// goes out without "trends".
			if (filePaths.size() == 0) {
				
				JSONObject jsonObj = new JSONObject();
				// 参数
				jsonObj.put("action", "Addcard");
				jsonObj.put("type", 1);
				jsonObj.put("content", content);

				if(paths.size() > 0){
					JSONArray trends = new JSONArray();
					for (String path : paths) {
						JSONObject trend = new JSONObject();
						// Each uploaded URL fills both photo1 and photo2 of its trend entry,
						// giving one trend per image in upload order.
						trend.put("photo1", path);
						trend.put("photo2", path);
						trends.put(trend);
					}
					
					jsonObj.put("trends", trends);
				}
				
				jsonObj.put("uids", uids);

				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("json", jsonObj.toString());
				params.put(
						"check",
						AnkangUtils.encodeByMD5(jsonObj.toString()
								+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

				String s = HttpUtils.post("http://api.school.example/api1/index",
						params);
				handleResult(result, s);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发表食谱
	 */
	public static Map<String, JSONObject> addFoodCard(int food_type,List<String> filePaths) {
		// Posts a type 2 card sent to uids "0". As in addMessageCard, the card is posted only if
		// the caller's list ended up empty. The foodinfo block, holding the food type and the
		// image URL array, is left out entirely when there are no images.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			List<String> paths = new ArrayList<String>();

			if (filePaths.size() > 0) {
				paths = uploadfile(filePaths, false);
			}
			
			if (filePaths.size() == 0) {
				JSONObject jsonObj = new JSONObject();

				// 参数
				jsonObj.put("action", "Addcard");
				jsonObj.put("type", 2);
				
				if(paths.size() > 0){
					JSONObject foodinfo = new JSONObject();
					foodinfo.put("type", food_type);
					foodinfo.put("img", new JSONArray(paths));
					jsonObj.put("foodinfo", foodinfo);
				}

				jsonObj.put("uids", "0");

				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("json", jsonObj.toString());
				params.put(
						"check",
						AnkangUtils.encodeByMD5(jsonObj.toString()
								+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

				String s = HttpUtils.post("http://api.school.example/api1/index",
						params);
				handleResult(result, s);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 发表课程表
	 */
	public static Map<String, JSONObject> addScheduleCard(List<Schedule> schedules) {
		// Posts a type 4 card with no upload step. Each Schedule becomes a {ptime, course} object
		// in list order, and an empty list still sends an empty "schedule" array.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "Addcard");
			jsonObj.put("type", 4);

			JSONArray schedule = new JSONArray();

			for (Schedule s: schedules) {
				JSONObject object2 = new JSONObject();
				object2.put("ptime", s.getPtime());
				object2.put("course", s.getCourse());
				schedule.put(object2);
			}

			jsonObj.put("schedule", schedule);

			jsonObj.put("uids", "0");

			Map<String, String> params2 = new LinkedHashMap<String, String>();
			params2.put("json", jsonObj.toString());
			params2.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params2);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 快速发布
	 */
	public static Map<String, JSONObject> addQuickAdd(String type,String menuid) {
		// Adds a quick-publish menu entry; type and menuid are sent as strings exactly as given.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "addMenu");
			jsonObj.put("type", type);
			jsonObj.put("menuid", menuid);
			
			// 填写请求参数
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonObj.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 删除快速发布
	 */
	public static Map<String, JSONObject> delQuickAdd(String type,String menuid) {
		// Same fields as addQuickAdd with the "delMenu" action; nothing on this side checks that
		// the entry exists.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "delMenu");
			jsonObj.put("type", type);
			jsonObj.put("menuid", menuid);
			
			// 填写请求参数
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put("check", AnkangUtils.encodeByMD5(jsonObj.toString()
					+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 发送通知
	 */
	public static Map<String, JSONObject> addNotice(String content,String uids) {
		// Posts a type 3 card containing only text and recipient ids; no images are involved.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "Addcard");
			jsonObj.put("content", content);
			jsonObj.put("type", 3);
			jsonObj.put("uids", uids);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取所有课程
	 */
	public static Map<String, JSONObject> getCourses() {
		// The request carries only the action, so its signed text never changes between calls.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "getCourse");
			
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 签到、签退、完成活动
	 */
	public static Map<String, JSONObject> signin(String type,final String uids) {
		// The request JSON is logged only after the post returns and only if it did not throw, so
		// a failed call leaves no log line.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "signin");
			jsonObj.put("type", type);
			jsonObj.put("uids", uids);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
			handleResult(result, s);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取学生个人资料
	 */
	public static Map<String, JSONObject> getClassChildren(final String date,
			final String check) {
		// The caller's check value travels inside the JSON as a field named "check". It is
		// separate from the outer form field "check", which holds the digest of that whole JSON
		// text.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "getClassChildren");
			jsonObj.put("date", date);
			jsonObj.put("check", check);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 软件版本更新
	 */
	public static Map<String, JSONObject> softUpdata(String version) {
		// Plain form fields: the platform "android", app id "0" and the caller's version string,
		// with no json/check signature.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("type", "android");
			params.put("appid", "0");
			params.put("ver", version);
			String s = HttpUtils.post("http://api.school.example/softupdata/index",
					params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 教室三检历史查看
	 */
	public static Map<String, JSONObject> findThreeInspect(int page) {
		// The page number is passed through unchanged; its base is whatever the server expects.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "dailyCheckHistory");
			jsonObj.put("page", page);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取提醒列表
	 */
	public static Map<String, JSONObject> findToRemind(final String type,int page) {
		// The type and page are sent under the "teacherGetMsg2" action; as elsewhere, the request
		// is logged only after a post that did not throw.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "teacherGetMsg2");
			jsonObj.put("type", type);
			jsonObj.put("page", page);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 点击提醒
	 */
	public static Map<String, JSONObject> teacherConfirm(final String type,final String msgid) {
		// Confirms a reminder by type and message id. The overload below sends the same action
		// with an extra numeric update_type.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "teacherConfirm");
			jsonObj.put("type", type);
			jsonObj.put("msgid", msgid);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 点击提醒（带更新类型）
	 */
	public static Map<String, JSONObject> teacherConfirm(final String type,final int update_type,final String msgid) {
		// update_type is put as a JSON number, so it takes part in the signed text unquoted.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "teacherConfirm");
			jsonObj.put("type", type);
			jsonObj.put("update_type", update_type);
			jsonObj.put("msgid", msgid);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * 老师 3 次查检数据
	 */
	public static Map<String, JSONObject> sendThreeInspect(String abnormalities,String dispose,String checkpoint,String uids,String type) {
		// All five inputs are sent as strings under the "dailyCheck" action; nothing here
		// validates or trims them.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "dailyCheck");
			jsonObj.put("abnormalities", abnormalities);
			jsonObj.put("dispose", dispose);
			jsonObj.put("checkpoint", checkpoint);
			jsonObj.put("uids", uids);
			jsonObj.put("type", type);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取通知
	 */
	public static Map<String, JSONObject> findNotice(int page) {
		// The page is sent as a number under the "notice" action, and the request JSON is logged
		// after a successful post.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "notice");
			jsonObj.put("page", page);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:" + jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 食谱设置
	 */
	public static Map<String, JSONObject> setDietarytmp(List<String> imgs,long datetime) {
		// Unlike the card methods, this posts even when some uploads fail. "imgs" then holds only
		// the URLs that were returned, and the caller's list stays uncleared. An empty imgs list
		// sends an empty array.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			List<String> paths = new ArrayList<String>();

			if (imgs.size() > 0) {
				paths = uploadfile(imgs, false);
			}
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("action", "setDietarytmp");
			jsonObj.put("imgs", new JSONArray(paths));
			jsonObj.put("datetime", datetime);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 课表设置
	 */
	public static Map<String, JSONObject> setCoursetmp(List<String> imgs,long datetime) {
		// Same flow as setDietarytmp with the "setCoursetmp" action: whatever uploaded
		// successfully is posted, and datetime is sent as a long.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			List<String> paths = new ArrayList<String>();

			if (imgs.size() > 0) {
				paths = uploadfile(imgs, false);
			}
			
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "setCoursetmp");
			jsonObj.put("imgs", new JSONArray(paths));
			jsonObj.put("datetime", datetime);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取食谱
	 */
	public static Map<String, JSONObject> getDietarytmp(long timestamp) {
		// The timestamp is sent as a JSON number; the reply is split by action like every other
		// call.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "getDietarytmp");
			jsonObj.put("timestamp", timestamp);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);

			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取课表
	 */
	public static Map<String, JSONObject> getCoursetmp(long timestamp) {
		// Mirrors getDietarytmp with the "getCoursetmp" action.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "getCoursetmp");
			jsonObj.put("timestamp", timestamp);

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY

			String s = HttpUtils.post("http://api.school.example/api1/index", params);

			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 初始化老师
	 */
	public static Map<String, JSONObject> initializeTeacher() {
		// Only the action is sent; the reply map is filled the same way as in the other signed
		// requests.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("action", "initializeTeacher");

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("json", jsonObj.toString());
			params.put(
					"check",
					AnkangUtils.encodeByMD5(jsonObj.toString()
							+ "SIGN_KEY_PLACEHOLDER"));// 注意请求KEY
			String s = HttpUtils.post("http://api.school.example/api1/index", params);
			handleResult(result, s);
			L.logi("http post", "请求参数:"+ jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 修改密码
	 */
	public static Map<String, JSONObject> upPassWord(String newpassword,String oldpassword) {
		// Sends the new and old passwords as plain form fields with no phone number or signature.
		Map<String, JSONObject> result = new HashMap<String, JSONObject>();
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("newpassword", newpassword);
			params.put("oldpassword", oldpassword);
			String s = HttpUtils.post("http://api.school.example/user/changepwd", params);
			handleResult(result, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 处理返回结果
	 */
	private static void handleResult(Map<String, JSONObject> result, String s)
			throws Exception {
		// A null body leaves the map untouched. A body whose first character is "[" is read as an
		// array whose elements must all be objects, otherwise getJSONObject throws. Anything else,
		// including an array preceded by whitespace, is parsed as one object and throws when it is
		// not one. Thrown exceptions reach the caller's catch, so entries already added for
		// earlier array elements stay in the map.
		if (s != null) {
			if (s.startsWith("[")) {
				JSONArray resultArray = new JSONArray(s);
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject json = resultArray.getJSONObject(i);
					// Each object is stored under its "action", or "result" when it has none, and
					// a later object with the same key replaces an earlier one. Example:
					// [{"action":"getOneNotice"},{"action":"getOneBabyPic"}] gives two keys, while
					// two objects with no action leave only the second under "result".
					result.put(json.optString("action", "result"), json);
				}
			} else {
				JSONObject json = new JSONObject(s);
				result.put(json.optString("action", "result"), json);
			}
		}
	}
}
