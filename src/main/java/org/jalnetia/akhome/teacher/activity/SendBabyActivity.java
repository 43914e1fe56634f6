/*
 * Edits a post made of text, up to nine pictures and a set of recipient parents, then uploads it.
 * Pictures come from three child screens: the camera writes to a MediaStore Uri kept in photoUri,
 * while SelectPicGroupActivity and ShowPicActivity each return a whole new path list. Each of
 * these results rebuilds the grid adapter over paths. Recipients come from ContactActivity and are
 * drawn as table rows by initReceiveUserView. The finish button requires text and at least one
 * picture, builds uids and starts SubmitRunnable, which calls HttpDataService.addMessageCard off
 * the UI thread; httpHandlerResultData then reads the stored result.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.PictureAdapter;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.MyGridView;
import org.json.JSONObject;

/**
 * 
编辑发送至家长端Activity
 */
@SuppressLint("HandlerLeak")
public class SendBabyActivity extends MyActivity implements
		AdapterView.OnItemClickListener {

	private TextView topRight;
	private View topLeft;
	private TextView topLeftText;

	private TextView promptInfo;
	private TextView title;//活动名称，发布动态
	private EditText contentView;//内容
	
	/**
	 * Grid over paths; the cell tagged "ADD" opens the picture-source popup, and any other cell
	 * opens ShowPicActivity at that index.
	 */
	private MyGridView pictureView;
	
	/**
	 * Full-screen transparent popup offering camera, gallery or cancel; a tap outside its buttons
	 * also closes it.
	 */
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private TableLayout receiveUserView;//自己用的表布局解决方案
	private LinearLayout receiveUserLinear;//可点，进入选择人员

	/**
	 * Chosen recipients; an empty list means all parents and is sent as uids "0". The delete
	 * buttons in the recipient rows remove entries from it directly.
	 */
	private List<User> users = new ArrayList<User>();

	/**
	 * Request codes that onActivityResult uses to tell the four child screens apart.
	 */
	private static final int RECEIVE_USER_REQUEST_CODE = 0;
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int SHOW_PHOTO = 3;
	private ArrayList<String> paths = new ArrayList<String>();
	private String content;
	private String uids;

	/**
	 * Set by takePhoto before the camera starts, and read in onActivityResult to find the photo's
	 * file path.
	 */
	private Uri photoUri;
	
	private PictureAdapter pictureAdapter;
	
	private AlertDialog mDialog;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before any result can be delivered, so onActivityResult sees the Uri chosen
		// before the activity was recreated.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.send_baby_dynamic);
		inflater = this.getLayoutInflater();
		topLeft = findViewById(R.id.topbar_left_it);
		topLeftText = (TextView) findViewById(R.id.topbar_left_text);
		title = (TextView) findViewById(R.id.title);
		topRight = (Button) findViewById(R.id.topbar_right_text);
		contentView = (EditText) findViewById(R.id.content_bady);
		promptInfo = (TextView) findViewById(R.id.content_bady_prompt_info);
		
		pictureView = (MyGridView) findViewById(R.id.picture);
		pictureAdapter = new PictureAdapter(SendBabyActivity.this, paths);
		pictureView.setAdapter(pictureAdapter);
		pictureView.setOnItemClickListener(this);
		
		receiveUserLinear = (LinearLayout) findViewById(R.id.receive_user_l);
		receiveUserView = (TableLayout) findViewById(R.id.receive_user);

		title.setText("编辑宝贝动态");
		topRight.setText("完成");
		topLeftText.setText("取消");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);

		topLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new dialog is built on each tap and kept in mDialog so that the button
				// handlers and keyListener can dismiss it; only the ok view leaves the screen.
				mDialog =new AlertDialog.Builder(SendBabyActivity.this).create();
				mDialog.setOnKeyListener(keyListener);//设置手机返回键监听处理
		 		mDialog.setCancelable(true);
				mDialog.show();
				mDialog.setContentView(R.layout.send_body_dialog);
				TextView cancel = (TextView) mDialog.findViewById(R.id.cancel_bady);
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
						finish();
					}
				});
				
			}	
		});

		topRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = contentView.getText().toString();
				// Text is checked first and pictures second, so a post with neither reports only
				// the text error.
				if (null == content || "".equals(content.trim())) {
					Toast.makeText(SendBabyActivity.this, "文字不能为空！",Toast.LENGTH_SHORT).show();
				} else if (null == paths || paths.size() == 0) {
					Toast.makeText(SendBabyActivity.this, "请添加图片！",Toast.LENGTH_SHORT).show();
				} else {
					// With no recipients picked uids is "0", which matches the 全部家长 row.
					if (null != users && users.size() > 0) {
						uids = AnkangUtils.fetchUserToString(users, ",");
					} else {
						uids = "0";
					}

					DialogShow.showRoundProcessDialog(SendBabyActivity.this,"正在发送…");

					// 子线程执行
					new Thread(new SubmitRunnable()).start();
				}
			}
		});

		// 设置文字观察，时时显示
		contentView.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void  afterTextChanged(Editable s) {
					// Shows the current character count, e.g. 25 typed characters show 25.
					promptInfo.setText(contentView.getText().length()+"");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

		});

		receiveUserLinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendBabyActivity.this, ContactActivity.class);
				intent.putExtra("requestType", 1);
				// The current list is passed so ContactActivity receives what is already chosen.
				intent.putExtra("receiveUsers", (ArrayList<User>) users);
				startActivityForResult(intent, RECEIVE_USER_REQUEST_CODE);
			}
		});

		// 选择图片或拍照弹出窗口相关代码
		View layout = getLayoutInflater().inflate(R.layout.xml_select_pic, null);
		popupWindow = new PopupWindow(layout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		layout.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				takePhoto();
			}
		});
		layout.findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickPhoto();
			}
		});
		layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow.isShowing()){
					popupWindow.dismiss();// 关闭
				}
			}
		});
		// The root layout fills the screen, so a tap outside the buttons lands here and closes the
		// popup.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();// 关闭
				}
			}
		});

		// Draws the initial 全部家长 row, since users starts empty.
		initReceiveUserView();

	}

	
	private void takePhoto() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// The camera path enforces the 9-picture cap here; the gallery path hands paths to
			// SelectPicGroupActivity instead.
			if (paths.size() < 9) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// An empty MediaStore row is inserted to obtain a Uri, and EXTRA_OUTPUT tells the
				// camera to write the full image there; the file path is resolved only when
				// RESULT_OK comes back.
				photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
				// This hint toast is shown every time the camera is launched, not only when it
				// fails.
				Toast.makeText(this,"如无法拍照，请设置拍照权限！",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "照片最多不能超过9张！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void pickPhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent();
			// The current paths go along, and the list that comes back replaces them instead of
			// being appended.
			intent.putExtra("paths", paths);
			intent.setClass(this, SelectPicGroupActivity.class);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RECEIVE_USER_REQUEST_CODE) {
				if (data.getExtras() != null) {
					// The returned list replaces users and the rows are rebuilt; an empty list shows
					// 全部家长, as the post then goes to every parent.
					users = (List<User>) data.getExtras().getSerializable("receiveUsers");
					if (null == users) {
						users = new ArrayList<User>();
					}
					initReceiveUserView();
				}
				
			} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				if (popupWindow.isShowing()){
					popupWindow.dismiss();
				}// 关闭
				// The Uri is resolved to a file path and appended, and a new adapter is set so the
				// grid shows the added picture.
				if (photoUri != null) {
					ContentResolver cr = this.getContentResolver();
					String path = AnkangUtils.getRealPathFromURI(photoUri, cr);
					paths.add(path);
					pictureAdapter = new PictureAdapter(SendBabyActivity.this, paths);
					pictureView.setAdapter(pictureAdapter);
				}
			} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (popupWindow.isShowing()){
					popupWindow.dismiss();// 关闭
				}
				if(data.getExtras() != null){
					List<String> list = (List<String>) data.getExtras().getSerializable("paths");
					if (null != list) {
						paths.clear();
						paths.addAll(list);
						pictureAdapter = new PictureAdapter(SendBabyActivity.this, paths);
						pictureView.setAdapter(pictureAdapter);
					}	
				}
			} else if(requestCode == SHOW_PHOTO) {
				// ShowPicActivity receives paths and the tapped index; the list it returns
				// replaces paths in the same way as a gallery pick.
				if(data.getExtras() != null){
					List<String> list = (List<String>) data.getExtras().getSerializable("paths");
					if (null != list) {
						paths.clear();
						paths.addAll(list);
						pictureAdapter = new PictureAdapter(SendBabyActivity.this, paths);
						pictureView.setAdapter(pictureAdapter);
					}	
				}
			}
		}
	}
	
	/**  图片item点击事件
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//最后一项添加图片
		if ("ADD".equals(view.getTag())) {
			// If a view has focus, the soft keyboard is hidden before the popup opens at the
			// bottom of R.id.main.
			if (this.getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			popupWindow.showAtLocation((View) this.findViewById(R.id.main),Gravity.BOTTOM, 0, 0);
		} else {
			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			intent.putExtra("index", position);
			intent.setClass(this, ShowPicActivity.class);
			startActivityForResult(intent, SHOW_PHOTO);
		}

	}

	@Override
	protected void httpHandlerResultData(Message msg) {
		if (null != result && result.size() > 0) {
			// Same handling as in the reply check above: only the first map value is read, and
			// state 0, or no state at all, closes the screen.
			JSONObject json = result.values().iterator().next();
			int state = json.optInt("state");
			switch (state) {
			case 0:
				Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
				this.finish();
				break;
			default:
				String message = json.optString("msg", "操作失败，请重试！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show();
		}
	}
	
	private void initReceiveUserView() {
		// Clears and redraws every row on each call, so callers only change users and call this
		// again.
		receiveUserView.removeAllViews();
		if (users.size() == 0) {
			// send to all users
			TableRow row = new TableRow(this);
			RelativeLayout childLayout = (RelativeLayout) inflater.inflate(R.layout.xml_receive_user_item, null);
			// 取子控件
			TextView name = (TextView) childLayout.findViewById(R.id.name);
			name.setText("全部家长");
			row.addView(childLayout);
			receiveUserView.addView(row);
		} else {
			int rowSize = 2;// 每行最多显示2个用户
			// Ceiling division: e.g. 5 users give (5+1)/2 = 3 rows, and the inner bound i*2+j < 5
			// leaves the last row with one cell, index 4.
			for (int i = 0; i < (users.size() + rowSize - 1) / rowSize; i++) {
				TableRow row = new TableRow(this);
				for (int j = 0; j < rowSize && i * rowSize + j < users.size(); j++) {
					User user = users.get(i * rowSize + j);
					RelativeLayout childLayout = (RelativeLayout) inflater.inflate(R.layout.xml_receive_user_item,null);
					// 取子控件
					TextView name = (TextView) childLayout.findViewById(R.id.name);
					ImageButton del = (ImageButton) childLayout.findViewById(R.id.del);
					name.setText(user.getName());
					// The User is stored as the tag so the click removes that object from users
					// with List.remove(Object) and then redraws the table; removing the last one
					// brings back the 全部家长 row.
					del.setTag(user);
					del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							users.remove(v.getTag());
							initReceiveUserView(); 
						}
					});
					row.addView(childLayout);
				}
				receiveUserView.addView(row);
			}
		}
	}
	
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		 public boolean onKey(DialogInterface dialog,
		 	int keyCode, KeyEvent event) {
		 	// Back on key down dismisses the dialog; returning false leaves the event unconsumed.
		 	if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		 	mDialog.dismiss();
		 	}
		 	return false;
		 }
		 };


	// 子线程用于发送数据
	class SubmitRunnable implements Runnable {
		@Override
		public void run() {
			// Worker-thread upload of content, paths and uids, all of which are set on the UI
			// thread before the thread starts.
			result = HttpDataService.addMessageCard(content, paths, uids);
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();//发送空的Message对象msg，但是此Message对象已经被加入了Hander的监听队列中
		}
	}

	
	
	// 相机打开时界面可能被回收重建，照片地址随界面状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}
}
