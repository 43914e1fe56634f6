/*
 * Lets the logged-in teacher change the avatar, change the password and log out. The avatar path
 * comes from either the camera or SelectPicGroupActivity through onActivityResult, which stores it
 * in picPath and shows a preview; Save then uploads picPath on a worker thread. The upload and the
 * password change both run as Runnables that write the inherited result map and send a message.
 * Its what value, 0 for the avatar or 1 for the password, picks the branch in
 * httpHandlerResultData. picPath, oldPasswd and newPasswd are set on the UI thread and read by
 * those worker threads.
 */
package org.jalnetia.akhome.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.RoundedImageView;
import org.json.JSONObject;

public class PersonalActivity extends MyActivity {

	// 返回
	private View topLeft;
	private TextView title;
	private TextView topRight;

	// 更改头像
	private View changeHead;
	// 修改密码
	private View changePassword;

	private TextView userName;
	private RoundedImageView headImage;
	private TextView accountNum;
	private PopupWindow popupWindow;
	private Uri photoUri; // 相机照片
	/**
	 * Passed to the gallery picker on each launch and cleared after each pick, so every pick
	 * starts empty.
	 */
	private ArrayList<String> paths = new ArrayList<String>(); // 选择照片
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera and the gallery
	 * apart by them.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 3;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 4;

	private AlertDialog tempDialog;

	private String oldPasswd; // 旧密码
	private String newPasswd; // 新密码

	private String picPath;

	private View finish;
	private AlertDialog mDialog;
	
	private User user;
	private AsyncImageLoader loader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key "photoUri" must match the one written in onSaveInstanceState. Otherwise a camera
		// result that arrives after the screen is recreated has no URI to read.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.vip_child_activity);
		loader = new AsyncImageLoader(this);

		topLeft = findViewById(R.id.topbar_left_it);
		title = (TextView) findViewById(R.id.title);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		userName = (TextView) findViewById(R.id.teacher_name);
		accountNum = (TextView) findViewById(R.id.teacher_username);
		headImage = (RoundedImageView) findViewById(R.id.teacher_head);
		changePassword = findViewById(R.id.teacher_change_password);
		changeHead = findViewById(R.id.teacher_change_head);
		finish = findViewById(R.id.teacher_finish_layout);
		title.setText("信息设置");
		topRight.setText("保存");
		title.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		// Name, phone and avatar are filled only when a login user is cached; otherwise the views
		// keep their layout defaults.
		user = AnkangHomeApplication.getInst().getLoginUser();
		if (user != null) {
			userName.setText(user.getName());
			accountNum.setText(user.getPhonenumber());
			loader.loadImage(user.getImg(), headImage);
		}

		changeHead.setOnClickListener(new MyOnClickListener());

		View selectPic = getLayoutInflater().inflate(R.layout.xml_select_pic,
				null);
		popupWindow = new PopupWindow(selectPic, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The popup is focusable and given a transparent background drawable, so it takes input
		// and can be dismissed by touches outside it.
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);

		// 选择照相机
		selectPic.findViewById(R.id.btn_take_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						takePhoto();
					}
				});
		// 选择图库
		selectPic.findViewById(R.id.btn_pick_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pickPhoto();
					}
				});
		// 取消
		selectPic.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
		// A tap on the popup's root, outside its three buttons, also closes it.
		selectPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		topLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("is_refresh", "1");
						// Result code REFRESH_WEBVIEW with is_refresh "1" is set every time this button closes
						// the screen, whether or not the avatar changed.
						setResult(H5WebViewActivity.REFRESH_WEBVIEW, intent);
						PersonalActivity.this.finish();
					}
				});
		// 保存按钮事件
		topRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// picPath stays null until onActivityResult has received a photo, so
						// saving without one only shows a toast.
						if (picPath == null) {
							Toast.makeText(PersonalActivity.this, "请选择更换头像",
									Toast.LENGTH_LONG).show();
						} else {
							DialogShow.showRoundProcessDialog(
									PersonalActivity.this, "头像上传中…");
							// what 0 routes the reply to the avatar branch of
							// httpHandlerResultData.
							new Thread(new UpHeadRunnable(0)).start();
						}
					}
				});

		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog = new AlertDialog.Builder(PersonalActivity.this).create();
				mDialog.setOnKeyListener(keyListener);
				mDialog.setCancelable(true);
				mDialog.show();
				// The custom layout is set after show(), and the two buttons are looked up from
				// the dialog only after that, since they come from this layout.
				mDialog.setContentView(R.layout.finish_dialog);

				TextView cancel = (TextView) mDialog
						.findViewById(R.id.cancel_bady);
				TextView ok = (TextView) mDialog.findViewById(R.id.ok_bady);

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						// Logout is handled by the inherited logout method; this screen only
						// passes "1".
						logout("1");
					}
				});
			}
		});
		changePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						PersonalActivity.this);
				tempDialog = alertDialog.create();
				View alertDialogView = View.inflate(PersonalActivity.this,
						R.layout.change_password_dialog, null);
				final EditText oldPswd = (EditText) alertDialogView
						.findViewById(R.id.old_password);
				final EditText newPswd = (EditText) alertDialogView
						.findViewById(R.id.new_password);
				TextView cancel = (TextView) alertDialogView
						.findViewById(R.id.cancel);
				cancel
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tempDialog.dismiss();
							}
						});
				TextView ok = (TextView) alertDialogView
						.findViewById(R.id.ok);
				ok
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both fields are trimmed, so input made only of spaces counts as
								// empty. The checks run in order: empty old password, empty new
								// password, then old password against the cached user's password,
								// which is skipped when no user is cached.
								oldPasswd = oldPswd
										.getText().toString().trim();
								newPasswd = newPswd.getText().toString().trim();
								if (oldPasswd.length() < 1) {
									Toast.makeText(PersonalActivity.this, "请填写原密码",
											Toast.LENGTH_SHORT).show();
								} else if (newPasswd.length() < 1) {
									Toast.makeText(PersonalActivity.this, "请填写新密码",
											Toast.LENGTH_SHORT).show();
								} else if (user != null && !oldPasswd.equals(user.getPassword())) {
									Toast.makeText(PersonalActivity.this, "两次原密码不一致",
											Toast.LENGTH_SHORT).show();
								} else {
									DialogShow.showRoundProcessDialog(
											PersonalActivity.this, "修改密码…");
									// what 1 routes the reply to the password branch of
									// httpHandlerResultData.
									new Thread(new UpPassWordRunnable(1)).start();
								}
							}
						});
				tempDialog.setView(alertDialogView, 0, 0, 0, 0);
				// Once the dialog is on screen, the soft keyboard is requested for the
				// old-password field.
				tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// 得到InputMethodManager的实例
						imm.showSoftInput(oldPswd,
								InputMethodManager.SHOW_IMPLICIT);
					}
				});
				tempDialog.show();
			}
		});
	}

	/**
	 * Back-key presses on the logout dialog dismiss it. The listener returns false, so the key
	 * event is still passed on.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				mDialog.dismiss();
			}
			return false;
		}
	};

	/**
	 * Hides the keyboard if a view has focus, then shows the photo-source popup at the bottom of
	 * the window that holds the change-head view.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		public MyOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			// 查找当前View是否有焦点
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 隐藏键盘
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			popupWindow.showAtLocation(
					(View) findViewById(R.id.teacher_change_head),
					Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled camera or gallery leaves picPath as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO: // 拍照
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// A URI returned in data is used when present. Otherwise the MediaStore URI
				// prepared in takePhoto is kept, since the camera wrote the image there.
				if (data != null && data.getData() != null) {
					photoUri = data.getData();
				}
				if (photoUri != null) {
					ContentResolver cr = getContentResolver();
					picPath = AnkangUtils.getRealPathFromURI(photoUri, cr);
					try {
						loader.loadImage("file://" + picPath, headImage);
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}
				break;
			case SELECT_PIC_BY_PICK_PHOTO: // 相册选取

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// The gallery picker returns a list under "paths". Only its first entry is used,
				// matching the maxSize of 1 passed in pickPhoto.
				if (data.getExtras() != null) {
					@SuppressWarnings("unchecked")
					List<String> list = (List<String>) data.getExtras()
							.getSerializable("paths");
					if (list != null) {
						paths.clear();
						picPath = list.get(0);
						try {
							loader.loadImage("file://" + picPath, headImage);
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
				}
				break;
			}
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			// Creates an empty MediaStore image entry titled with the current time to the second,
			// and asks the camera to write into it through EXTRA_OUTPUT.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			SimpleDateFormat timeStampFormat = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			String filename = timeStampFormat.format(new Date());
			values.put(MediaStore.Images.Media.TITLE, filename);
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			// This hint is shown on every launch, right after the camera is started, whether or
			// not the camera opens.
			Toast.makeText(this, "如无法拍照，请设置拍照权限！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从图库选图
	 */
	private void pickPhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			Intent intent = new Intent();
			// Passes the current selection list and a limit of one image to the gallery screen.
			intent.putExtra("paths", paths);
			intent.putExtra("maxSize", 1);
			intent.setClass(this, SelectPicGroupActivity.class);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void httpHandlerResultData(Message msg) {
		// The reply is read as the first value in the result map, whatever its key, and only its
		// "state" decides success (0) or failure.
		switch (msg.what) {
		case 0:
			if (result != null && result.size() > 0) {
				JSONObject json = result.values().iterator().next();
				int state = json.optInt("state");
				switch (state) {
				case 0:
					Toast.makeText(PersonalActivity.this, "上传头像成功",
							Toast.LENGTH_LONG).show();
					// On success the cached login user's img becomes the reply's "head" value, or
					// keeps its current value when "head" is absent.
					AnkangHomeApplication.getInst().getLoginUser()
							.setImg(json.optString("head", AnkangHomeApplication.getInst().getLoginUser().getImg()));
					break;
				default:
					Toast.makeText(PersonalActivity.this, "上传头像失败！",
							Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(PersonalActivity.this, "网络连接异常",
						Toast.LENGTH_LONG).show();
			}
			break;
		case 1:
			if (result != null && result.size() > 0) {
				JSONObject json = result.values().iterator().next();
				int state = json.optInt("state");
				switch (state) {
				case 0:
					Toast.makeText(PersonalActivity.this, "密码修改成功",
							Toast.LENGTH_LONG).show();
					// 缓存的用户换上新密码，之后的修改按新密码核对
					if (user != null) {
						// The password is updated only on the cached user. The password dialog is
						// then closed and the screen finishes.
						user.setPassword(newPasswd);
						AnkangHomeApplication.getInst().setUser(user);
					}
					tempDialog.dismiss();
					PersonalActivity.this.finish();
					break;
				default:
					Toast.makeText(PersonalActivity.this, "密码修改失败",
							Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(PersonalActivity.this, "网络连接异常",
						Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/**
	 * 保存上传头像Runnable
	 * 
	 */
	class UpHeadRunnable implements Runnable {
		private int what;

		private UpHeadRunnable(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			// picPath is read when the thread runs, so it is the path chosen before Save was
			// tapped unless a new pick arrived in between.
			result = HttpDataService.updateUserHead(picPath);
			Message msg = httpHandler.obtainMessage();
			msg.what = what;
			msg.sendToTarget();
		}
	}

	/**
	 * 修改密码Runnable
	 * 
	 */
	class UpPassWordRunnable implements Runnable {
		private int what;

		private UpPassWordRunnable(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			// The new password is passed first and the old one second, both read from the fields
			// set in the dialog's OK handler.
			result = HttpDataService.upPassWord(newPasswd, oldPasswd);
			Message msg = httpHandler.obtainMessage();
			msg.what = what;
			msg.sendToTarget();
		}
	}

	// 相机打开时界面可能被回收重建，照片地址随界面状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written even when photoUri is null. onCreate then reads back null, which
		// onActivityResult treats as no camera photo.
		outState.putParcelable("photoUri", photoUri);
	}
}
