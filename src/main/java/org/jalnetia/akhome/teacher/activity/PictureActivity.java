/*
 * Lets a user compose a picture message from the text box, a grid of photos and an optional set of
 * receivers, then uploads it on a background thread. The grid's add cell opens a popup that either
 * launches the camera into a new MediaStore row or opens SelectPicGroupActivity. Tapping a photo
 * opens ShowPicActivity, and the receiver row opens ContactActivity. onActivityResult merges each
 * reply back into paths or users according to its request code. The send button validates the
 * input, builds uids, shows a progress dialog and starts SubmitRunnable, which stores the server
 * reply in result; httpHandlerResultData then reads that reply and either closes the screen or
 * shows the error.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.adapter.PictureAdapter;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.MyGridView;
import org.json.JSONObject;

/**
 * 发图片
 * 
 */
@SuppressLint("HandlerLeak")
public class PictureActivity extends MyActivity implements OnItemClickListener {
	/** 请求接收人界面 */
	private static final int RECEIVE_USER_REQUEST_CODE = 0;
	/** 拍照 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/** 从相册中选择 */
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/** 查看图片 */
	private static final int SHOW_PHOTO = 3;

	/** 取消 */
	private TextView topLeft;
	/** 标题 */
	private TextView title;
	/** 发送 */
	private TextView topRight;
	/** 显示内容 */
	private EditText contentView;
	/** 图片显示区域 */
	private MyGridView pictureView;
	/**
	 * Replaced by a new instance over the same paths list every time onActivityResult changes the
	 * photos.
	 */
	private PictureAdapter pictureAdapter;
	
	/** 接收人 */
	private LinearLayout receiveUserLinear;
	/** 显示接收人 */
	private TextView receiveUserView;
	
	/** 要发送的内容 */
	private String content;
	
	/** 存储选取的图片路径 */
	private ArrayList<String> paths;
	/** 所有选中的人 */
	private List<User> users = new ArrayList<User>();
	/** 照片存放地址 */
	private Uri photoUri;
	private PopupWindow popupWindow;
	/**
	 * Set by the send click just before the worker thread starts, and read by SubmitRunnable.
	 */
	private String uids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target saved in onSaveInstanceState; without it the camera result
		// would find photoUri null at the check in onActivityResult and the photo would be
		// dropped.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		
		// Created before the adapter because PictureAdapter is built over this same list.
		paths = new ArrayList<String>();
		
		setContentView(R.layout.send_picture);

		topLeft = (TextView) findViewById(R.id.topbar_left_text);
		topLeft.setText(this.getResources().getString(R.string.cancel));
		title = (TextView) findViewById(R.id.title);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		topRight.setText(this.getResources().getString(R.string.finish));
		contentView = (EditText) findViewById(R.id.content);
		pictureView = (MyGridView) findViewById(R.id.picture);
		pictureAdapter = new PictureAdapter(this, paths);
		pictureView.setAdapter(pictureAdapter);
		pictureView.setOnItemClickListener(this);
		receiveUserLinear = (LinearLayout) findViewById(R.id.receive_user_l);
		receiveUserView = (TextView) findViewById(R.id.receive_user);

		title.setText("图片");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);

		// 取消
		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 发送
		topRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				content = contentView.getText().toString();
				// Whitespace-only text counts as empty, and text is checked before photos, so only
				// one toast shows per tap.
				if (null == content || "".equals(content.trim())) {
					Toast.makeText(PictureActivity.this, "文字不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (null == paths || paths.size() == 0) {
					Toast.makeText(PictureActivity.this, "请添加图片！", Toast.LENGTH_SHORT).show();
					return;
				}
				// With no receiver chosen uids is "0"; otherwise the users are joined by
				// AnkangUtils.fetchUserToString with "," as the separator.
				if(null == users || users.size() <= 0) {
					uids = "0";
				} else {
					uids = AnkangUtils.fetchUserToString(users, ",");
				}
				DialogShow.showRoundProcessDialog(PictureActivity.this, "正在发送…");
				// The upload runs off the UI thread; content, paths and uids are the values
				// captured by this click.
				new Thread(new SubmitRunnable()).start();
			}
		});
		
		// 设置接收用户
		receiveUserLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PictureActivity.this, ContactActivity.class);
				intent.putExtra("requestType", 1);
				// Passes the current selection so ContactActivity can start from it, and returns
				// the edited list under the same key.
				intent.putExtra("receiveUsers", (ArrayList<User>) users);
				startActivityForResult(intent, RECEIVE_USER_REQUEST_CODE);
			}
		});
		
		// 获取相机或相册中的图片
		View selectPic = getLayoutInflater().inflate(R.layout.xml_select_pic, null);
		// The popup fills the whole screen, so taps around its buttons land on the selectPic root
		// and dismiss it through the root's click listener.
		popupWindow = new PopupWindow(selectPic, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);

		selectPic.findViewById(R.id.btn_take_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				takePhoto(); // 直接用相机拍照
			}
		});
		selectPic.findViewById(R.id.btn_pick_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto(); // 从相册中选取照片
			}
		});
		selectPic.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		selectPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 
	 * <p>
	 * Description:拍照
	 * <p>
	 */
	private void takePhoto() {
		// 判断内存卡是否存在
		boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDCardExist) {
			// Camera capture is refused once nine paths are held; that count includes photos
			// picked from the gallery.
			if (paths.size() < 9) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 获取图片的存放位置
				ContentValues values = new ContentValues();
				// Inserts an empty image row and tells the camera to write into it; the row's URI
				// stays in photoUri so onActivityResult can resolve its file path.
				photoUri = this.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
				Toast.makeText(PictureActivity.this, "如无法拍照，请设置拍照权限！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PictureActivity.this, "照片最多不能超过9张！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * <p>
	 * Description:从相册内选取图片
	 * <p>
	 */
	private void pickPhoto() {
		boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDCardExist) {
			Intent intent = new Intent();
			// Sends the current selection so the picker can return the complete updated list,
			// which replaces paths on return.
			intent.putExtra("paths", paths); // 传递已选中的图片
			intent.setClass(PictureActivity.this, SelectPicGroupActivity.class);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so paths and users keep their previous values.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == RECEIVE_USER_REQUEST_CODE) {
				if(data.getExtras() != null) {
					// users is replaced by whatever the contact screen returns. An empty list
					// shows the everyone label and later sends uids "0". Names are joined with
					// trailing semicolons, so users A and B show "A;B;".
					users = (List<User>) data.getExtras().getSerializable("receiveUsers");
					if(null != users && users.size() > 0) {
						String receiveUserStr = "";
						for (User user : users) {
							receiveUserStr += user.getName() + ";";
						}
						receiveUserView.setText(receiveUserStr);
					} else {
						receiveUserView.setText("所有人");
					}
				}
			} else if(requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				if(popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if(photoUri != null) {
					ContentResolver cr= this.getContentResolver();
					// Resolves the MediaStore URI to a file path and appends it, so a camera shot
					// adds to the list rather than replacing it.
					String thePath = AnkangUtils.getRealPathFromURI(photoUri, cr);
					paths.add(thePath);
					pictureAdapter = new PictureAdapter(this, paths);
					pictureView.setAdapter(pictureAdapter);
				}
			} else if(requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if(popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if(data.getExtras() != null) {
					List<String> thepaths = (List<String>) data.getExtras().getSerializable("paths");
					if(null != thepaths) {
						// The picker returns the whole selection, so the list is cleared and
						// refilled in place instead of being reassigned.
						paths.clear();
						paths.addAll(thepaths);
						pictureAdapter = new PictureAdapter(this, paths);
						pictureView.setAdapter(pictureAdapter);
					}
				}
			} else if(requestCode == SHOW_PHOTO) {
				// The viewer's returned list replaces paths in the same way as the picker's list
				// does.
				if(data.getExtras() != null) {
					List<String> thepaths = (List<String>) data.getExtras().getSerializable("paths");
					if(null != thepaths) {
						paths.clear();
						paths.addAll(thepaths);
						pictureAdapter = new PictureAdapter(this, paths);
						pictureView.setAdapter(pictureAdapter);
					}
				}
			}
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cells tagged "ADD" open the source popup; any other cell is treated as a photo, and its
		// grid position is passed to the viewer as index.
		if("ADD".equals(view.getTag())) { // 添加按钮
			// Hides the keyboard first so the popup, anchored at the bottom of the screen, is not
			// covered by it.
			if(this.getCurrentFocus() != null) {
				// 隐藏键盘
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			// 弹出选取对话框
			popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		} else { // 点击图片看大图
			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			intent.putExtra("index", position);
			intent.setClass(PictureActivity.this, ShowPicActivity.class);
			startActivityForResult(intent, SHOW_PHOTO);
		}
	}
	
	/**
	 * 提交数据
	 * <p>
	 * 创建一个新的线程访问网络，传递数据
	 */
	class SubmitRunnable implements Runnable {
		@Override
		public void run() {
			// Runs on the worker thread; result is the field that httpHandlerResultData later
			// inspects.
			result = HttpDataService.addMessageCard(content, paths, uids);
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}
	
	@Override
	protected void httpHandlerResultData(Message msg) {
		// A null or empty reply map is reported as a connection error; otherwise only the first
		// JSON value in the map is inspected.
		if(null != result && result.size() > 0) {
    		JSONObject json = result.values().iterator().next();
    		// state:0,成功
    		int state = json.optInt("state");
    		switch(state) {
    			case 0:
    				// 操作成功
    				Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
    				finish();
    				break;
    			default:
    				// Any non-zero state shows the server's msg text, or the default retry text
    				// when msg is absent.
    				String message = json.optString("msg", "操作失败，请重试！");
    				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    				break;
    		}
		} else {
			Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show();
		}
	}

	// 相机打开时界面可能被回收重建，照片地址随界面状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
}
