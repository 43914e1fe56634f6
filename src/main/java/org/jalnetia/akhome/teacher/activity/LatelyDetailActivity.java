/*
 * Shows a swipeable gallery of the images listed in the "paths" extra, with a numbered indicator
 * per page, a blurred copy of the current image as the background, and the sender's avatar, name
 * and text taken from the "leave" extra. onCreate builds one ImageView per path and starts each
 * load with "-big" appended to the path. AnimateFirstDisplayListener fades in each URI the first
 * time it is shown and caches a box blur of it in boxBlurs. GuidePageChangeListener tracks the
 * selected page in curUri and switches indicators and background. Because curUri and boxBlurs are
 * shared, whichever comes later, load completion or page selection, sets the background. Save and
 * share both act on the pager's current item.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.adapter.ViewPagerAdapter;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.Leave;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.UserService;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.utils.GaussianBlurUtils;
import org.jalnetia.akhome.teacher.utils.ShareUtils;
import org.jalnetia.akhome.teacher.utils.ToastUtils;

@SuppressLint("HandlerLeak")
public class LatelyDetailActivity extends MyActivity {
	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView background;
	/**
	 * Always a full "-big" URI, so it can be compared directly with the URIs the load listener
	 * reports.
	 */
	private String curUri;// 最当前页的图像地址
	private List<String> paths;
	private String type;
	private View[] indicatorViews;
	private AsyncImageLoader loader;
	private TextView sendTime;
	/**
	 * One listener instance serves every page load, so its list of shown URIs covers the whole
	 * gallery.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private UserService userService;
	/**
	 * Keyed by the same "-big" URI passed to the loader; filled by the load listener and read on
	 * page selection.
	 */
	private Map<String, Bitmap> boxBlurs = new HashMap<String, Bitmap>();

	// 顶层标题
	private View topLeft;
	private TextView title;
	private TextView topRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lately_detail);
		this.userService = new UserService(this);
		this.loader = new AsyncImageLoader(this);
		Leave leave = (Leave) getIntent().getSerializableExtra("leave");
		this.paths = this.getIntent().getStringArrayListExtra("paths");
		this.type = this.getIntent().getStringExtra("type");
		this.topLeft = this.findViewById(R.id.topbar_left_it);
		this.title = (TextView) findViewById(R.id.title);
		this.topRight = (TextView) findViewById(R.id.topbar_right_text);
		this.background = (ImageView) findViewById(R.id.background);
		this.viewPager = (ViewPager) this.findViewById(R.id.guidePages);
		this.group = (ViewGroup) findViewById(R.id.viewGroup);
		ImageView head = (ImageView) this.findViewById(R.id.head);
		TextView name = (TextView) this.findViewById(R.id.name);
		View share = this.findViewById(R.id.share);
		TextView content = (TextView) this.findViewById(R.id.content);
		// Type "1" shows the logged-in user's avatar, but the sender lookup further down may
		// replace it; any other or missing type only changes the title.
		if (this.type != null && this.type.equals("1")) {
			this.title.setText("宝贝动态");
			User user = AnkangHomeApplication.getInst().getLoginUser();
			if (user != null)
				loader.loadImage(user.getImg(), head);
		} else {
			this.title.setText("医嘱");
		}
		this.topRight.setText("保存");
		this.title.setVisibility(View.VISIBLE);
		this.topRight.setVisibility(View.VISIBLE);
		this.topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.topRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager index maps straight into paths because the pages were built in path
				// order; the toast appears only when backImage returns true.
				String url = LatelyDetailActivity.this.paths.get(LatelyDetailActivity.this.viewPager.getCurrentItem());
				if (LatelyDetailActivity.this.loader.backImage(url + "-big")) {
					ToastUtils.showToast(LatelyDetailActivity.this);
				}
			}
		});
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = LatelyDetailActivity.this.paths.get(LatelyDetailActivity.this.viewPager.getCurrentItem());
				ShareUtils.showShare(LatelyDetailActivity.this, "宝贝动态", "宝贝动态", url + "-big");

			}
		});

		// paths must hold at least one entry, since get(0) throws on an empty list; page 0 is the
		// pager's starting page, so this seeds curUri for it.
		this.curUri = this.paths.get(0) + "-big";

		ImageView[] pagerViews = new ImageView[this.paths.size()];
		for (int i = 0; i < pagerViews.length; i++) {
			pagerViews[i] = new ImageView(this);
			pagerViews[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			pagerViews[i].setScaleType(ScaleType.FIT_CENTER);
			loader.loadImage(this.paths.get(i) + "-big", pagerViews[i], this.animateFirstListener);

		}

		// Each indicator has a Button numbered i + 1, and only the first is visible, matching the
		// starting page.
		this.indicatorViews = new View[pagerViews.length];
		for (int i = 0; i < pagerViews.length; i++) {
			View view = this.getLayoutInflater().inflate(R.layout.xml_page_indicator_item, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			view.setLayoutParams(layoutParams);
			this.indicatorViews[i] = view;
			Button button = (Button) this.indicatorViews[i].findViewById(R.id.focused);
			button.setText("" + (i + 1));
			if (i == 0) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
			this.group.addView(this.indicatorViews[i]);
		}

		this.viewPager.setAdapter(new ViewPagerAdapter(pagerViews));
		this.viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		content.setMovementMethod(new ScrollingMovementMethod());
		// A null leave throws here and is caught, leaving name and content unset.
		try {
			if (leave.getFrom_uid() != null) {
				// When the sender is found, their avatar overwrites any avatar loaded earlier for
				// type "1".
				User user = this.userService.find(leave.getFrom_uid());
				if (user != null) {
					this.loader.loadImage(user.getImg(), head);
				}
			}
			name.setText(leave.getFrom_name());
			content.setText(leave.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {// 页面选择响应函数
			// Shows the selected indicator and hides the rest; with three pages, selecting
			// position 2 leaves only button "3" visible.
			LatelyDetailActivity.this.curUri = LatelyDetailActivity.this.paths.get(position) + "-big";
			((Button) LatelyDetailActivity.this.indicatorViews[position].findViewById(R.id.focused)).setVisibility(View.VISIBLE);
			for (int i = 0; i < LatelyDetailActivity.this.indicatorViews.length; i++) {
				if (position != i)
					((Button) LatelyDetailActivity.this.indicatorViews[i].findViewById(R.id.focused)).setVisibility(View.GONE);
			}
			// If this page's image hasn't finished loading, the previous background stays until
			// the load listener sets it.
			Bitmap boxBlur = LatelyDetailActivity.this.boxBlurs.get(LatelyDetailActivity.this.paths.get(position) + "-big");
			if (boxBlur != null)
				background.setImageBitmap(boxBlur);
		}
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized list, so the fade-in runs only the first time each URI completes.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !this.displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					this.displayedImages.add(imageUri);
				}
				// The blur is computed at most once per URI, even if the same image loads again.
				if (!LatelyDetailActivity.this.boxBlurs.containsKey(imageUri)) {
					Bitmap boxBlur = GaussianBlurUtils.boxBlurFilter(loadedImage);
					LatelyDetailActivity.this.boxBlurs.put(imageUri, boxBlur);
					// Only the selected page's blur updates the background, so off-screen pages
					// that finish later don't replace it.
					if (imageUri.equals(LatelyDetailActivity.this.curUri))
						LatelyDetailActivity.this.background.setImageBitmap(boxBlur);
				}
			}
		}
	}

}
