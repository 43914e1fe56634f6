/*
 * Personal center that shows the logged-in teacher's profile and today's attendance figures for
 * the class. onCreate starts ClassChildrenRunnable with the current date. It fetches the class's
 * children off the UI thread, stores the response in result and signals httpHandler.
 * httpHandlerResultData counts arrivals, departures and leaves from the parsed Children list.
 * onResume reloads the profile from the application's login user on each return. The avatar's load
 * listener also puts a blurred copy of the image behind the profile.
 */
package org.jalnetia.akhome.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.Children;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.utils.GaussianBlurUtils;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.RoundedImageView;
import org.json.JSONObject;

public class VipActivity extends MyActivity {
	
	private ImageView teacherBg;
	private View topLeft;
	private TextView title, nameTv, schoolTv, classTv, comeinTv, leaveTv, comeoutTv, classNubTv, classText;
	private RoundedImageView teacherHead;
	
	private User user;
	
	private AsyncImageLoader loader;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Cleared at the start of each response so the class total reflects only the latest list.
	 */
	private List<Children> childrens = new ArrayList<Children>();
	/**
	 * Attendance counters that the handler's loop increments.
	 */
	private int comein, leave, comeout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_vip_activity);
		
		loader = new AsyncImageLoader(this);
		animateFirstListener = new AnimateFirstDisplayListener();
		
		topLeft = findViewById(R.id.topbar_left_img);
		title = (TextView) findViewById(R.id.title);
		
		teacherBg = (ImageView) findViewById(R.id.bg_teacher);
		teacherHead = (RoundedImageView) findViewById(R.id.teacher_head_iamge);
		nameTv = (TextView) findViewById(R.id.teacher_name);
		schoolTv = (TextView) findViewById(R.id.school_name);
		classTv = (TextView) findViewById(R.id.class_name);
		classText = (TextView) findViewById(R.id.kids_class_name);
		
		classNubTv = (TextView) findViewById(R.id.class_kids_nub);
		comeinTv = (TextView) findViewById(R.id.kids_comein_nub);
		leaveTv = (TextView) findViewById(R.id.kids_leave_nub);
		comeoutTv = (TextView) findViewById(R.id.kids_comeout_nub);

		topLeft.setBackgroundResource(R.drawable.goback);
		title.setText("个人中心");
		topLeft.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		teacherHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VipActivity.this, PersonalActivity.class);
				startActivity(intent);
			}
		});

		// The attendance query is for the current day.
		this.loadData(new Date());
		
	}
	
	private void loadData(Date date) {
		DialogShow.showRoundProcessDialog(VipActivity.this, "正在加载…");
		new Thread(new ClassChildrenRunnable(date)).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume rather than once, so profile edits made in PersonalActivity show on
		// return.
		user = AnkangHomeApplication.getInst().getLoginUser();
		if(user != null){
			loader.loadImage(user.getImg(), teacherHead, animateFirstListener);
			nameTv.setText(user.getName());
			schoolTv.setText(user.getSchool());
			classTv.setText(user.getClas());
			classText.setText(user.getClas());
		}
	}
	
	@Override
	public void httpHandlerResultData(Message msg){
		childrens.clear();
		if (result != null && result.size() > 0) {
			// Only the first value in the result map is read, whatever its key.
			JSONObject json = result.values().iterator().next();
			int state = json.optInt("state");
			String data, msgStr;
			List<Children> list;
			switch (state) {
			case 0:
				data = json.optString("data");
				if (data != null && data.length() > 0) {
					list = GsonHandler.getGson().fromJson(data,
							new TypeToken<List<Children>>() {}.getType());
					if (list != null && list.size() > 0) {
						this.childrens.addAll(list);
						// The total counts every child, including those on leave.
						classNubTv.setText(childrens.size() + "");
						for(Children children : childrens){
							// A child on leave (askForLeave == 1) counts only as leave. Other
							// children count as arrived if signin > 0 and as left if signout > 0,
							// and can count as both. For example, with A on leave, B signed in
							// only, and C signed in and out, the figures are total 3, in 2, out 1,
							// leave 1.
							if(children.getAskForLeave() != 1 && children.getSignin() > 0){
								comein ++;
							}
							if(children.getAskForLeave() != 1 && children.getSignout() > 0){
								comeout ++;
							}
							if(children.getAskForLeave() == 1){
								leave ++;
							}
						}
						comeinTv.setText(comein + "");
						comeoutTv.setText(comeout + "");
						leaveTv.setText(leave + "");
					}
				} else {
					Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				msgStr = json.optString("msg", "获取数据失败，请重试！");
				Toast.makeText(this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show();
		}
	}
	
	private class ClassChildrenRunnable implements Runnable {
		private Date date;

		private ClassChildrenRunnable(Date date) {
			super();
			this.date = date;
		}

		@Override
		public void run() {
			result = HttpDataService
					.getClassChildren(AnkangUtils.convertDate(date), "");
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}
	
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Nothing happens if the load produced no bitmap, so the background keeps its layout
			// image.
			if (loadedImage != null) {
				// Fades the avatar in over 500 ms.
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				// The blurred bitmap is shown only as the background, not in the avatar view.
				loadedImage = GaussianBlurUtils.boxBlurFilter(loadedImage);
				teacherBg.setImageBitmap(loadedImage);
			}
		}
	}
}
