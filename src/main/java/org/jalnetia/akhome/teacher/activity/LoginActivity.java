/*
 * Drives the login screen, which fills in the account and password saved on the last successful
 * login, checks the app version, then logs in automatically or when submit is pressed, and after
 * success fetches user info and opens MainActivity. Network work runs in MyRunnable on a new
 * thread, which stores the response in the inherited result field and posts a message carrying its
 * step code to httpHandler. httpHandlerResultData branches on that code: step 0 is the version
 * check, step 1 the login, and any other code (2 here) push registration plus the user-info fetch.
 * Each step starts from the previous step's handler branch, apart from the submit button, which
 * starts step 1 directly. A successful login writes preferences and fills many static fields of
 * AnkangConstants that the rest of the app reads.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.bean.Version;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.utils.UpdateManager;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint( { "HandlerLeak", "SimpleDateFormat" })
public class LoginActivity extends MyActivity {
	private EditText userNameView;
	private EditText passwdView;
	// Read from the input fields on the main thread and read again by MyRunnable on its worker
	// thread for the login request.
	private String userName;
	private String passwd;
	private ImageButton del;
	private TextView submit;
	private TextView findPasswd;
	private View phoneLView;
	private View passwdLView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		this.userNameView = (EditText) this.findViewById(R.id.user_name);
		this.passwdView = (EditText) this.findViewById(R.id.passwd);
		this.del = (ImageButton) this.findViewById(R.id.del);
		this.submit = (TextView) this.findViewById(R.id.submit);
		this.findPasswd = (TextView) this.findViewById(R.id.find_passwd);
		this.phoneLView = this.findViewById(R.id.phone_l);
		this.passwdLView = this.findViewById(R.id.passwd_l);
		this.userNameView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s,int start, int count, int after)
			{
			}
			@Override
			public void onTextChanged( CharSequence s,int start, int before, int count)
			{
				// Whitespace-only input counts as empty, so "  " hides the delete button.
				userName = userNameView.getText().toString().trim();
				if ("".equals(userName))
				{
					del.setVisibility(View.GONE);
				}
				else
				{
					del.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		this.del.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the account field also fires the watcher above, which hides the delete
				// button.
				userNameView.setText("");
				passwdView.setText("");
			}
		});
		this.submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				userName = userNameView.getText().toString().trim();
				// The password is not trimmed, so leading or trailing spaces are sent as typed.
				passwd = passwdView.getText().toString();
				if ("".equals(userName))
				{
					Toast.makeText(LoginActivity.this, "请添加账号！", Toast.LENGTH_SHORT).show();
					return;
				}
				else if("".equals(passwd))
				{
					Toast.makeText(LoginActivity.this, "请添加密码！", Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					// The dialog stays open until a handler branch closes or replaces it.
					DialogShow.showRoundProcessDialog(LoginActivity.this, "正在登录…");
					new Thread(new MyRunnable(1)).start();
				}
			}
		});
		this.findPasswd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass( LoginActivity.this, FindPasswdActivity.class);
				startActivity(intent);
			}
		});
		this.userNameView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					phoneLView.setBackgroundResource(R.drawable.input_frame_bg_hover);
				}
				else
				{
					phoneLView.setBackgroundResource(R.drawable.input_frame_bg_normal2);
				}
			}
		});
		this.passwdView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					passwdLView.setBackgroundResource(R.drawable.input_frame_bg_hover);}
				else
				{
					passwdLView.setBackgroundResource(R.drawable.input_frame_bg_normal2);
				}
			}
		});
		// These are the activity's own preferences, separate from the "AnkangHome" file written
		// after login.
		SharedPreferences shared = this.getPreferences(MODE_PRIVATE);
		String isloginout = this.getIntent().getStringExtra("isloginout");
		// Logging out removes only the saved password; the account stays, and with an empty
		// password the automatic login is skipped.
		if(isloginout!=null&&isloginout.equals("1"))
		{
			SharedPreferences.Editor editor = shared.edit();
			editor.remove("passwd");
			editor.commit();
		}
		this.userName = shared.getString("userName", "");
		this.passwd = shared.getString("passwd", "");
		this.userNameView.setText(this.userName);
		this.passwdView.setText(this.passwd);
		// Every start begins with the version check (step 0), whose handler decides whether to log
		// in automatically.
		DialogShow.showRoundProcessDialog(this, "请稍候…");
		new Thread(new MyRunnable(0)).start();
	}

	@Override
	protected void httpHandlerResultData( Message msg)
	{
		switch (msg.what)
		{
		case 0:
			if (this.result == null || this.result.size() <= 0)
			{
				DialogShow.closeDialog();
				return;
			}
			// Takes the first value in the map, whatever its key.
			JSONObject jsonObject = this.result.values().iterator().next();
			// This inner switch sees the same code as the outer one, so only its case 0 can run.
			switch (msg.what)
			{
			case 0:
				boolean canAutoLogin=true;
				JSONArray data = jsonObject.optJSONArray("data");
				if (data != null && data.length()>0)
				{

					try{
						Version version = GsonHandler.getGson().fromJson(data.get(0).toString(), Version.class);
						if (version!=null)
						{
							String versionName=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
							// Any difference from the installed versionName, not only a newer one,
							// turns off automatic login and hands off to UpdateManager.
							if(!versionName.equals(version.getVersion()))
							{
								canAutoLogin=false;
								UpdateManager mUpdateManager = new UpdateManager(this,version);
								mUpdateManager.checkUpdateInfo();
							}
						}
					}catch(Exception e){
						// A parse or package lookup failure leaves canAutoLogin true, so login can
						// still proceed.
						e.printStackTrace();
					}
				}
				// Automatic login needs both a saved account and a saved password.
				if(canAutoLogin && !"".equals(userName) && !"".equals(passwd))
				{
					DialogShow.showRoundProcessDialog(this, "正在登录…");
					new Thread(new MyRunnable(1)).start();
				}
				else
				{
					DialogShow.closeDialog();
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			jsonObject = this.result.get("result");
			if (jsonObject == null)
			{
				DialogShow.closeDialog();
				Toast.makeText( this, "网络连接异常", Toast.LENGTH_SHORT).show();
				return;
			}
			// State 0 means success; any other state shows the server's msg or the fallback text.
			switch (jsonObject.optInt("state"))
			{
			case 0:
				AnkangConstants.IsLogin = true;
				// Credentials are saved only after a successful login.
				SharedPreferences shared = this.getPreferences(MODE_PRIVATE);
				Editor editor = shared.edit();
				editor.putString("userName", this.userName);
				editor.putString("passwd", this.passwd);
				editor.commit();
				try
				{
					SharedPreferences sharedcfg = this.getSharedPreferences("AnkangHome", MODE_PRIVATE);
					Editor editorcfg = sharedcfg.edit();
					editorcfg.putInt("IsLogin", 1);
					// If this line throws, commit is skipped and none of the three values is
					// written.
					editorcfg.putInt("AutoRefreshMessage", jsonObject.optJSONObject("data").optInt("AutoRefreshMessage", 0));
					editorcfg.putString("AbnormalType", jsonObject.optJSONObject("data").optString("AbnormalType", ""));

					editorcfg.commit();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				AnkangConstants.UserId = jsonObject.optJSONObject("data").optString("uid", "");
				AnkangConstants.UserToken = jsonObject.optJSONObject("data").optString("token", "");
				AnkangConstants.UserRole = jsonObject.optJSONObject("data").optString("urole", "");
				AnkangConstants.SafeURL = jsonObject.optJSONObject("data").optString("safeurl", "");
				AnkangConstants.AccidentURL = jsonObject.optJSONObject("data").optString("accidenturl", "");
				AnkangConstants.PointCheckURL = jsonObject.optJSONObject("data").optString("pointcheckurl", "");
				AnkangConstants.DaiBan = jsonObject.optJSONObject("data").optString("daiban", "");
				AnkangConstants.UserCenter = jsonObject.optJSONObject("data").optString("usercenter", "");
				AnkangConstants.MainMenu = jsonObject.optJSONObject("data").optString("mainmenu", "");
				AnkangConstants.MainBanner = jsonObject.optJSONObject("data").optString("banner", "");						
				AnkangConstants.UserMenu1 = jsonObject.optJSONObject("data").optString("usermenu1", "");
				AnkangConstants.UserMenu2 = jsonObject.optJSONObject("data").optString("usermenu2", "");
				AnkangConstants.Menu1 = jsonObject.optJSONObject("data").optString("menu1", "");
				AnkangConstants.Menu2 = jsonObject.optJSONObject("data").optString("menu2", "");
				
				// Each menu string is parsed into a JSONArray; text that fails to parse falls back
				// to an empty array, so these fields are never left null by this branch.
				try {
					AnkangConstants.UserMenu1Arr = new JSONArray(AnkangConstants.UserMenu1);
				} catch (JSONException e) {
					AnkangConstants.UserMenu1Arr = new JSONArray();
					e.printStackTrace();
				}
				try {
					AnkangConstants.UserMenu2Arr = new JSONArray(AnkangConstants.UserMenu2);
				} catch (JSONException e) {
					AnkangConstants.UserMenu2Arr = new JSONArray();
					e.printStackTrace();
				}
				try {
					AnkangConstants.Menu1Arr = new JSONArray(AnkangConstants.Menu1);
				} catch (JSONException e) {
					AnkangConstants.Menu1Arr = new JSONArray();
					e.printStackTrace();
				}
				try {
					AnkangConstants.Menu2Arr = new JSONArray(AnkangConstants.Menu2);
				} catch (JSONException e) {
					AnkangConstants.Menu2Arr = new JSONArray();
					e.printStackTrace();
				}												
				// Step 2 starts only after all the static fields above are set, and the dialog
				// stays up meanwhile.
				new Thread(new MyRunnable(2)).start();
				break;
			default:
				String message=jsonObject.optString("msg", "登录异常错误，请检查日志！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		default:
			// If the inherited error check reports a failure, the dialog is closed and nothing
			// further happens.
			if (this.httpHandlerError( this.result))
			{
				DialogShow.closeDialog();
				return;
			}
			jsonObject = this.result.get("info");
			if (jsonObject == null)
			{
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
				DialogShow.closeDialog();
				return;
			}
			switch (jsonObject.optInt("state"))
			{
			case 0:
				String user = jsonObject.optString("data");
				if(user != null&&user.length()>0)
				{
					// The password entered at login is attached to the parsed user before it is
					// stored on the application.
					User u = GsonHandler.getGson().fromJson(user, User.class);
					if (u != null)
					{
					    u.setPassword(this.passwd);
						AnkangHomeApplication.getInst().setUser(u);
					}
				}
				// MainActivity opens on state 0 even when no user data came back.
				Intent intent = new Intent();
				intent.setClass( this, MainActivity.class);
				startActivity(intent);
				break;
			default:
				String message=jsonObject.optString("msg", "网络连接异常");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}

	private class MyRunnable implements Runnable
	{
		/**
		 * Selects the request to run and is echoed back as msg.what, so the handler knows which
		 * response result holds.
		 */
		private int what;

		public MyRunnable( int what)
		{
			this.what = what;
		}

		@Override
		public void run()
		{
			switch (this.what)
			{
			case 0:
				LoginActivity.this.result = HttpDataService.softUpdata(LoginActivity.this.getVersionName(LoginActivity.this));
				break;
			case 1:
				LoginActivity.this.result=HttpDataService.login(LoginActivity.this.userName, LoginActivity.this.passwd, "phonenumber", LoginActivity.this.getVersionName(LoginActivity.this));
				break;
			default:
				// The push call's return value is not kept; only the user-info response reaches
				// the handler.
				HttpDataService.sendPushInfo(LoginActivity.this.getInfo());
				LoginActivity.this.result = HttpDataService.findUserInfo();
				break;
			}
			// The message is posted only after result is assigned, so the handler reads this
			// step's response.
			Message msg = LoginActivity.this.httpHandler.obtainMessage();
			msg.what = this.what;
			msg.sendToTarget();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and consumes the key; other keys return false without calling
		// super.
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			bRet = true;
		}
		return bRet;
	}
}
