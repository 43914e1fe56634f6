package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.bean.AKConstant;
import org.jalnetia.akhome.teacher.bean.MenuItem;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.utils.ToastUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled", "JavascriptInterface" })
public class H5WebViewActivity extends MyActivity {

	// Request codes for startActivityForResult, matched by the switch in onActivityResult.
	private static final int RECEIVE_USER_REQUEST_CODE = 0;
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int SHOW_PHOTO = 3;
	// Serves both as the request code for child screens and as the result code children finish
	// with. Because 99 is not RESULT_OK, onActivityResult handles it in its reload branch rather
	// than in the photo switch.
	public static final int REFRESH_WEBVIEW = 99;
	private MenuItem menuItem = null;
	private WebView webView;
	private PopupWindow popupWindow;
	// Local file paths waiting for upload. They are cleared whenever the page opens the photo
	// popup, filled from the camera or picker result, and read by UploadRunnable on a worker
	// thread.
	private ArrayList<String> paths = new ArrayList<String>();
	// Most photos the picker may return, sent to it as maxSize; the page's cnt argument replaces
	// it, e.g. "3" gives 3.
	private int upload_limit_cnt = 3;
	// 1 calls uploadfile with false and reports each returned string unchanged; 2 calls it with
	// true and reports each as a JSON object with src_name added.
	private int upload_type = 1;
	// Names of page JavaScript functions, kept until the asynchronous result is ready and then
	// called by loading a javascript: URL.
	private String upload_success_callback,upload_fail_callback;
	private String share_success_callback,share_fail_callback;
	private String js_success_callback,js_fail_callback;
	private String js_getinfo_result;
	private String logout_action = "0";
	// Volatile because onPageStarted writes it on the UI thread while the JavaScript bridge reads
	// it on its own thread.
	private volatile String page_url; // 正在显示的页面，用户信息只交给本应用网站的页面
	// Set in takePhoto before the camera starts and read when the camera result comes back.
	private Uri photoUri;
	private Handler mHandler = new Handler();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target so a result arriving after recreation still finds the photo.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
        // The launching intent must carry a MenuItem under "menuItem"; its open type, title and
        // URL drive the rest of setup.
        menuItem = (MenuItem) getIntent().getExtras().getSerializable("menuItem");
        
        // "includeback" screens get a layout with a title and a back view that simply finishes;
        // other screens use the plain layout.
        if (menuItem.getOpentype()!=null&&menuItem.getOpentype().equals("includeback")) {
        	setContentView(R.layout.h5webback);
        	//设置Title
			View view = findViewById(R.id.topbar_left_it);

			TextView title = (TextView)findViewById(R.id.title);
			title.setText(menuItem.getTitle());
			title.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			
			view.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
        }else {
        	setContentView(R.layout.h5web);
        }
        
        webView = (WebView)findViewById(R.id.web);
        webView.requestFocus();
		String ua = webView.getSettings().getUserAgentString();
		// Appends a marker to the user agent so served pages can tell they run inside this app.
		webView.getSettings().setUserAgentString(ua + " KimTeacher_android");
        webView.setWebViewClient(new WebViewClient(){
        	
            // Records each page as it starts, so the user-info check compares against the page
            // actually loading.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	page_url = url;
            }
            
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false; 
				if (url.contains("objc://")) {
					result = true;
					try {
						if (url.equals("objc://back")) {
							Intent intent = new Intent();
							intent.putExtra("is_refresh", "1");
							setResult(REFRESH_WEBVIEW, intent);
							H5WebViewActivity.this.finish();
						}else if (url.equals("objc://backonly")) {
							H5WebViewActivity.this.finish();
						}else if (url.equals("objc://backtoindex")) {
							Intent intent = new Intent();
							intent.setClass(H5WebViewActivity.this, MainActivity.class);
							H5WebViewActivity.this.startActivity(intent);
						}else if (url.equals("objc://gotoset")) {
							Intent intent = new Intent();
							intent.setClass(H5WebViewActivity.this, PersonalActivity.class);
							H5WebViewActivity.this.startActivityForResult(intent,REFRESH_WEBVIEW);
						}else if(url.indexOf("objc://tele:")>=0) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							Uri data = Uri.parse("tel:" + url.substring(12));
							intent.setData(data);
							H5WebViewActivity.this.startActivity(intent);
						}else if(url.indexOf("objc://goto:")>=0) { 
							H5WebViewActivity.this.webView.loadUrl(url.substring(12));
						}else if(url.indexOf("objc://internal:")>=0) {
							MenuItem tmpmenu = new MenuItem();
							tmpmenu.setTitle("");
							tmpmenu.setOnlineurl(url.substring(16));
							tmpmenu.setOpentype("includeback");
							
							Intent intent = new Intent();
							intent.setClass(H5WebViewActivity.this, H5WebViewActivity.class);
							intent.putExtra("menuItem", tmpmenu);
							H5WebViewActivity.this.startActivityForResult(intent,REFRESH_WEBVIEW);
						}else if(url.indexOf("objc://external:")>=0) {
							Uri uri = Uri.parse(url.substring(16));
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							H5WebViewActivity.this.startActivity(it);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}else if(menuItem.getOpentype()==null||!menuItem.getOpentype().equals("includeback")) {
					result = true;
					MenuItem tmpmenu = new MenuItem();
					tmpmenu.setTitle("");
					tmpmenu.setOpentype(menuItem.getOpentype());
					tmpmenu.setOnlineurl(url);
					
					Intent intent = new Intent();
					intent.setClass(H5WebViewActivity.this, H5WebViewActivity.class);
					intent.putExtra("menuItem", tmpmenu);				
					H5WebViewActivity.this.startActivityForResult(intent,REFRESH_WEBVIEW);
				}

				return result;
			}
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            }
       });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		// 1024*1024*50 = 52,428,800 bytes of application cache, stored in the app's cache
		// directory.
		webView.getSettings().setAppCacheMaxSize(1024*1024*50);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath(); 
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true); 
		webView.getSettings().setAppCacheEnabled(true);
		
        webView.setWebChromeClient(new WebChromeClient(){
        	public boolean onJsAlert(WebView view, String url, String message,
        	JsResult result) {
	        	return super.onJsAlert(view, url, message, result);
        	}
        });
        // Page scripts reach the bridge methods as OCModel.<method>(...).
        webView.addJavascriptInterface(new H5JavaScriptInterface(),"OCModel");  
        
		//WebView 背景透明
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl(menuItem.getOnlineurl());
		
		//弹出拍照对话框
		View popupWindowView = getLayoutInflater().inflate(R.layout.xml_select_pic, null); 
        // The popup covers the whole window with a transparent background; its own root view
        // catches taps outside the buttons.
        popupWindow = new PopupWindow(popupWindowView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT); 
        popupWindow.setBackgroundDrawable(dw);
        
        //选择对话框事件监听  
        popupWindowView.findViewById(R.id.btn_take_photo).setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
                takePhoto();  
            }  
        });  
        
        popupWindowView.findViewById(R.id.btn_pick_photo).setOnClickListener(new OnClickListener() {  
        	 public void onClick(View v) {  
                 pickPhoto();
             } 
        });	
        
        popupWindowView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
            	if(popupWindow.isShowing()) { 
            		popupWindow.dismiss();
        		}
            }  
        });
        
        // A tap on the dimmed area outside the three buttons closes the popup like Cancel.
        popupWindowView.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {
            	if(popupWindow.isShowing()) { 
            		popupWindow.dismiss();
        		}
            }  
        });
	}
	
	final class H5JavaScriptInterface {  
        public H5JavaScriptInterface() {  
            super();  
        }  
        
        //cnt 上传数量;successCallBack 成功回调函数;failCallback 失败回调函数
        @android.webkit.JavascriptInterface  
        public void callUploadPicSuccbackFailback(String cnt,String successCallBack,String failCallback) {
			// A non-numeric cnt throws NumberFormatException here, before any field changes or the
			// popup shows.
			H5WebViewActivity.this.upload_limit_cnt = Integer.parseInt(cnt);
			upload_type = 1;
			H5WebViewActivity.this.upload_success_callback = successCallBack;
			H5WebViewActivity.this.upload_fail_callback = failCallback;
			
			// Bridge methods run off the UI thread, so keyboard hiding and the popup are posted to
			// it.
			H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					if (getCurrentFocus() != null) { 
			            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			        }
					// Starts each upload request from an empty list, so photos from an earlier
					// request are not sent again.
					paths.clear();
		        	//显示窗口  
		            popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
				}
			});
        } 
        
        //cnt 上传数量;successCallBack 成功回调函数;failCallback 失败回调函数
        @android.webkit.JavascriptInterface  
        public void callUploadPic2SuccbackFailback(String cnt,String successCallBack,String failCallback) {
        	// Same flow as callUploadPicSuccbackFailback, but upload_type 2 makes UploadRunnable
        	// return objects with the original file name.
        	H5WebViewActivity.this.upload_limit_cnt = Integer.parseInt(cnt);
			H5WebViewActivity.this.upload_success_callback = successCallBack;
			H5WebViewActivity.this.upload_fail_callback = failCallback;
			upload_type = 2;
			
			H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					if (getCurrentFocus() != null) { 
			            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			        }
					paths.clear();
		        	//显示窗口  
		            popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
				}
			});
        }
        
        @android.webkit.JavascriptInterface  
        public String callGetUserInfoSuccbackFailback(String cnt,String successCallBack,String failCallback) {
        	// Answers only when the current page's host equals the host of INTERFACE_URL; any
        	// other page gets null and no callback.
        	if (!Uri.parse(AKConstant.Net.INTERFACE_URL).getHost().equals(Uri.parse(String.valueOf(page_url)).getHost())) {
        		return null;
        	}
        	H5WebViewActivity.this.js_success_callback = successCallBack;
        	H5WebViewActivity.this.js_fail_callback = failCallback;
        	// Builds the JSON by string joining, e.g. {"UserRole":"..","Token":"..","Uid":".."},
        	// from the values held in AnkangConstants.
        	js_getinfo_result = "{\"UserRole\":\"" + AnkangConstants.UserRole + "\"," +
							    "\"Token\":\"" + AnkangConstants.UserToken + "\"," +
							    "\"Uid\":\"" + AnkangConstants.UserId + "\"}";
        	// The same JSON is both returned directly to the caller and passed to the success
        	// callback on the UI thread.
        	H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					String jsonstr = js_getinfo_result;
					webView.loadUrl("javascript: " + js_success_callback +"(" + jsonstr +")");  
				}
			});
			return js_getinfo_result;
        } 
        
        
        @android.webkit.JavascriptInterface  
        public void callLogout(String action) {
        	// Stored in a field and passed to the inherited logout on the UI thread.
        	logout_action = action;
        	H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					logout(logout_action);
				}
			});
        }
        
        @android.webkit.JavascriptInterface  
        public void callHidePopWin() {
        	H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					if(popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
        }
        
        //sharetype 分享类型  shareapp  分享平台  imageurl  分享图片地址  
        //title 标题  defaultcontent 默认内容  content 内容  linkurl  链接地址  
        //desc  描述  sharesuccess 成功回调函数  sharefail 失败回调函数
        @android.webkit.JavascriptInterface  
        public void callShareActionShareappImageTitleDefaultcontentContentUrlDescSuccbackFailback(String sharetype,
																							        String shareapp,
																							        String imageurl,
																							        String title,
																							        String defaultcontent,
																							        String content,
																							        String linkurl,
																							        String desc,
																							        String sharesuccess,
																							        String sharefail) {
        	H5WebViewActivity.this.share_success_callback = sharesuccess;
        	H5WebViewActivity.this.share_fail_callback  = sharefail;

			OnekeyShare oks = new OnekeyShare();  
			// For "weixin", five platforms are hidden so the share sheet offers only the rest; any
			// other value shows all of them.
			if (shareapp.equals("weixin")) { 
				oks.addHiddenPlatform(SinaWeibo.NAME);
				oks.addHiddenPlatform(QQ.NAME);
				oks.addHiddenPlatform(WechatFavorite.NAME);
				oks.addHiddenPlatform(QZone.NAME);
				oks.addHiddenPlatform(ShortMessage.NAME);
			} 
			//关闭sso授权 
			oks.disableSSOWhenAuthorize();  
			
			oks.setText(desc);//信息，填写描述
			oks.setTitle(title);//标题
			oks.setImageUrl(imageurl);//默认图片
			oks.setUrl(linkurl);
			oks.setTitleUrl(linkurl);
			oks.setComment("");
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(linkurl);
			// The callback object turns the share outcome into a call to the stored page success
			// or fail function.
			oks.setCallback(new OneKeyShareCallback());
			
			oks.show(H5WebViewActivity.this);  
		}
        
        @android.webkit.JavascriptInterface  
        public void callStorageFiles(String strinfos) {  
        	final AsyncImageLoader loader = new AsyncImageLoader(H5WebViewActivity.this);
        	try {
        		// A string that is not a JSON array is caught by the outer handler, and nothing is
        		// loaded.
        		final JSONArray fileinfos = new JSONArray(strinfos);
        		
        		for (int i=0;i<fileinfos.length();i++) {
        			JSONObject jsonObj = new JSONObject();
        			String des_name = "";
        			// An entry missing des_name, src_name or img_ext is skipped; only complete
        			// entries start a load.
        			try {
        				 JSONObject image = (JSONObject)fileinfos.get(i);
        				 des_name = image.getString("des_name");
        				 String save_src_name = image.getString("src_name");
        				 String save_src_ext = image.getString("img_ext");
        			} catch (Exception e) {
        				e.printStackTrace();
        				continue;
        			}
        			// Each image is fetched from a fixed file-server prefix plus des_name.
        			loader.loadImage("http://files.school.example/" + des_name,
        							 new ImageLoadingListener() {
		    					        	public void onLoadingStarted(String imageUri, View view) { 
		    					        		
		    					        	}
		    					        	
		    					        	public void onLoadingFailed(String imageUri, View view,FailReason failReason) {  
		    					        		
		    					        	}
		    					        	
		    					        	public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {  
		    					        		String save_src_name = "",save_src_ext =""; 
		    					        		
		    					        		// Finds the entry whose des_name rebuilds the
		    					        		// finished URL; if none matches, the name stays "".
		    					        		for (int fi=0;fi<fileinfos.length();fi++) {
				   	        					 		try {
					   	        							JSONObject image = (JSONObject)fileinfos.get(fi);
					   	        							if (imageUri.equals("http://files.school.example/" + image.getString("des_name"))) { 
					   	        								save_src_name = image.getString("src_name");
					    					        		save_src_ext = image.getString("img_ext");    					        			
					   	        							}
				   	        					 		}catch (Exception e) {
			    			        				   e.printStackTrace();
			    			        			   } 
		    					        		}  
		    					        		
		    					        		// Name and extension are joined without a separator,
		    					        		// so src_name "photo" and img_ext ".jpg" give
		    					        		// "photo.jpg".
		    					        		loader.backImage(imageUri, save_src_name + save_src_ext);
		    					        		ToastUtils.showToast(H5WebViewActivity.this);
		    					        	}
		    					        	public void onLoadingCancelled(String imageUri, View view) { 
		    					        		
		    					        	}
			        						});
		    			}
        	 } catch (Exception e) {
    				e.printStackTrace();
    		 }
        }
    }  
	
	// Runs on a worker thread started by uploadPic. It stores its outcome in the inherited result
	// map under "action" as {"result":1,"data":[...]} or {"result":0}, then signals the inherited
	// httpHandler.
	class UploadRunnable implements Runnable {
		public UploadRunnable() {}
		public void run() {
			JSONObject resultObj = new JSONObject();
			List<String> urlpaths = new ArrayList<String>(); 
			
			
			if ( paths.size() > 0) {
				// Copy taken before uploading; type 2 reads local file names from it by the same
				// index as each returned entry.
				List<String> paths_bak = (ArrayList)paths.clone();
				
				if (upload_type == 1) {
					urlpaths = HttpDataService.uploadfile(paths, false);
				}else {
					urlpaths = HttpDataService.uploadfile(paths, true);
				}
				
				JSONArray trends = new JSONArray();
				// An empty server list counts as failure (result 0) even though photos were
				// queued.
				if (urlpaths.size() > 0) {
					for (int i=0;i<urlpaths.size();i++) {
						String path = urlpaths.get(i);
						if (upload_type == 1) {
							trends.put(path);
						}else {
							JSONObject json = new JSONObject();
							try {
								json = new JSONObject(path);
								// For type 2, the local path at the same index supplies src_name,
								// e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg". If a returned string is
								// not JSON, an empty object is added instead.
								File file = new File(paths_bak.get(i));
								String filename = file.getName();
								json.put("src_name", filename);
							}catch (Exception e) {
			    				e.printStackTrace();
			    			}
							trends.put(json);
						}
					}
					
					try {
						resultObj.put("result", 1);
						resultObj.put("data", trends);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					try {
						resultObj.put("result", 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				try {
					resultObj.put("result", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A fresh map per run, so httpHandlerResultData never sees an older outcome.
			result = new HashMap<String,JSONObject>();
			result.put("action", resultObj);
			
			Message msg = httpHandler.obtainMessage();
        	msg.sendToTarget();
		}
	}
	
	// Only a non-empty list shows the progress dialog and starts the upload; an empty one just
	// closes the popup, with no page callback.
	private void uploadPic() {
		if (paths.size() > 0) {
			DialogShow.showRoundProcessDialog(this, "正在上传…");
			new Thread(new UploadRunnable()).start();
		}else {
			if(popupWindow.isShowing()) { 
        		popupWindow.dismiss();
    		}
		}
	}
	
	// Consumes the map filled by UploadRunnable. It closes the dialog and popup, asks the page to
	// hide its own popup, then calls the stored fail or success function.
	protected void httpHandlerResultData(Message msg) {
		DialogShow.closeDialog();
		if(popupWindow.isShowing()) { 
    		popupWindow.dismiss();
		}
        
		final JSONObject json;
		final int action_result;
		
		webView.loadUrl("javascript: callHidePopWin()");
		
		if (result!=null&&result.size()>0) {
			json = result.get("action");
			action_result = json.optInt("result");
			
			// Result 0 passes a fixed error text to the fail function; result 1 passes the data
			// array as a JavaScript literal; other values call nothing.
			switch(action_result) {
				case 0:  //上传失败
					webView.loadUrl("javascript: "+ upload_fail_callback +"('上传失败，请重试!')");
					break;
				case 1:  //上传成功
					webView.loadUrl("javascript: "+ upload_success_callback +"(" + json.optJSONArray("data").toString() + ")");
					break;
			}
		}
		
	}
	
	// Requires mounted external storage. An empty MediaStore row is inserted first so the camera
	// has a content URI to write the photo into.
	private void takePhoto() {  
		String status = Environment.getExternalStorageState();  
		if(status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			//传递URI，拍摄的图片存入该位置
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			// Shown as soon as the camera is launched, before any result is known.
			Toast.makeText(this, "如无法拍照，请设置拍照权限！",Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, "内存卡不存在",Toast.LENGTH_SHORT).show();
		}
	}  
	
	private boolean checkCameraPermission() {
	      String permission = "android.permission.CAMERA";
	      int res = getApplicationContext().checkCallingOrSelfPermission(permission);
	      return (res == PackageManager.PERMISSION_GRANTED);      
	}

	 
	// Passes the currently queued paths and the limit to the picker; its result replaces the queue
	// and starts the upload.
	private void pickPhoto() {  
		String status = Environment.getExternalStorageState();  
		if(status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent();  
			intent.putExtra("paths", paths);
			intent.putExtra("maxSize", upload_limit_cnt);
			intent.setClass(this, SelectPicGroupActivity.class);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		}else {
			Toast.makeText(this, "内存卡不存在",Toast.LENGTH_SHORT).show();
		}
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo results are handled only for RESULT_OK; cancelled camera or picker runs change
		// nothing.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
				case SELECT_PIC_BY_TACK_PHOTO:  //拍照
					// The camera photo is added to the queue, which the popup call emptied, and
					// uploaded right away.
					if(photoUri!=null) {
						ContentResolver cr =  getContentResolver();
						String path = AnkangUtils.getRealPathFromURI(photoUri,cr);
						paths.add(path);
						uploadPic();
					}
					break;
				case SELECT_PIC_BY_PICK_PHOTO:  //相册
					if (data.getExtras()!=null) {
						List<String> paths_get = (List<String> )data.getExtras().getSerializable("paths");
						if (paths_get != null) {
							  paths.clear();  
							  paths.addAll(paths_get); 
							  uploadPic(); 
						}
					}
					break;
				// Preview results replace the queue without uploading.
				case SHOW_PHOTO:  //预览
					if (data.getExtras()!=null) {
						List<String> paths_get = (List<String> )data.getExtras().getSerializable("paths");
						if (paths_get != null) {
							paths.clear();  
							paths.addAll(paths_get); 
						}
					}
					break;
			}	
		}else if (requestCode == REFRESH_WEBVIEW && data != null && data.getStringExtra("is_refresh").equals("1")) {
			H5WebViewActivity.this.webView.reload();
        }
	}
	
	public void refreshWebview() {
		webView.reload();
	}
	
	public void clearWebViewCache() {

	}
	
	public void finish() {
		super.finish();
	}
	
	// Maps share outcomes onto page callbacks: completion passes 'success' to the success
	// function, while error and cancel pass different strings to the same fail function so the
	// page can tell them apart.
	class OneKeyShareCallback implements PlatformActionListener { 
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			System.out.println(res.toString());
			// The WebView must be driven on the UI thread, so each callback posts its loadUrl
			// there.
			H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					String jsonstr = "success";
					webView.loadUrl("javascript: "+ share_success_callback +"('" + jsonstr + "')");
				}
			}); 
		} 

		public void onError(Platform platform, int action, Throwable t) { 
			t.printStackTrace();
			H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					String jsonstr = "error:分享失败！";
					webView.loadUrl("javascript: "+ share_fail_callback +"('" + jsonstr + "')");
				}
			});
		} 

		public void onCancel(Platform platform, int action) {
			H5WebViewActivity.this.runOnUiThread(new Runnable(){
				public void run() {
					String jsonstr = "cancel";
					webView.loadUrl("javascript: "+ share_fail_callback +"('" + jsonstr + "')");
				}
			});
		} 
	}

	 // The back key always closes this screen with result 99 and is_refresh "1", so the parent
	 // reloads; it does not step back through the page's history.
	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean result = false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {    
			 	Intent intent = new Intent();
				intent.putExtra("is_refresh", "1");
				setResult(REFRESH_WEBVIEW, intent);
				
			 	result = true;
			 	H5WebViewActivity.this.finish();
            		
		 } else {    
			 	result = false;    
		 }
            
        return result; 
	 }
	
	// 相机打开时界面可能被回收重建，照片地址随界面状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
}
