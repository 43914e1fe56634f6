/*
 * Shows children as a selectable grid of avatar, name and status tag. A child on leave shows the
 * leave tag. Otherwise a selection mask is shown, plus a sign-in or sign-out reason when type is 0
 * or another value and that reason is non-empty. Children contained in selectedChildrens get a
 * green border and a checked mask. The constructor calls init, which configures the shared
 * ImageLoader singleton used to load avatars.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.ContactActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.Children;
import org.jalnetia.akhome.teacher.bean.Keeper;
import org.jalnetia.akhome.teacher.view.RoundedImageView;

public class BabyGridAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private Context context;
	/**
	 * All children in the grid; selectedChildrens is checked with contains, so membership follows
	 * Children.equals.
	 */
	private List<Children> childrens;
	private List<Children> selectedChildrens;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new ContactActivity.AnimateFirstDisplayListener();
	/**
	 * 0 selects the sign-in reason; any other value selects the sign-out reason.
	 */
	private int type;

	public BabyGridAdapter(Context context, List<Children> childrens,
			List<Children> selectedChildrens, int cstype) {
		this.context = context;
		this.childrens = childrens;
		this.type = cstype;
		this.selectedChildrens = selectedChildrens;
		inflater = LayoutInflater.from(context);
		init();
	}

	@Override
	public int getCount() {
		return this.childrens.size();
	}

	@Override
	public Object getItem(int position) {
		return childrens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Children children = childrens.get(position);
		convertView = inflater.inflate(R.layout.xml_baby_item, null);
		RoundedImageView head = (RoundedImageView) convertView
				.findViewById(R.id.head);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView leave = (TextView) convertView.findViewById(R.id.leave);
		ImageView mask = (ImageView) convertView.findViewById(R.id.mask);

		imageLoader.displayImage(children.getImg(), head, options,
				animateFirstListener);
		name.setText(children.getName());

		// Being on leave wins over any reason text: the tag keeps its layout text and the mask is
		// hidden.
		if (children.getAskForLeave() == 1) {
			leave.setVisibility(View.VISIBLE);
			mask.setVisibility(View.GONE);
		} else {
			leave.setVisibility(View.GONE);
			mask.setVisibility(View.VISIBLE);

			if (type == 0) {
				// A non-empty reason replaces the mask with the tag showing that reason; an empty
				// reason leaves the mask in place.
				if (!children.getSignInReason().equals("")) {
					leave.setVisibility(View.VISIBLE);
					mask.setVisibility(View.GONE);
					leave.setText(children.getSignInReason());
				}

			} else {
				if (!children.getSignOutReason().equals("")) {
					leave.setVisibility(View.VISIBLE);
					mask.setVisibility(View.GONE);
					leave.setText(children.getSignOutReason());
				}
			}
		}

		// The mask background only shows when the mask is visible; a selected child with a tag
		// still gets the green border.
		if (selectedChildrens.contains(children)) {
			head.setBorderColor(Color.GREEN);
			mask.setBackgroundResource(R.drawable.radio_checked);
		} else {
			mask.setBackgroundResource(R.drawable.radio);
		}
		return convertView;
	}

	/*--------------------------------------------------------------------------*/
	/**
	 * 头像加载
	 */
	private void init() {
		// image loader
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				context.getApplicationContext(), "Ankang/Image");

		imageLoader = ImageLoader.getInstance();

		// Core count and memory are read via Keeper with 1 and 16 passed as defaults. The thread
		// pool is core * 3, so 3 threads by default.
		int core = Keeper.getInt(context.getApplicationContext(),
				"Key.CPU_CORE_NUM", 1, Keeper.PHONE_INFO);
		int memory = Keeper.getInt(context.getApplicationContext(),
				"MEMORY_APP", 16, Keeper.PHONE_INFO);
		// m is used as megabytes of memory cache. The default 16 gives 2 MB, and 64 would give 8 *
		// 1024 * 1024 = 8388608 bytes.
		int m = memory / 8;

		// jyt is shown while loading, for an empty URI and on failure; bitmaps are drawn with
		// rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jyt)
				.showImageForEmptyUri(R.drawable.jyt)
				.showImageOnFail(R.drawable.jyt).cacheInMemory().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(10)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPoolSize(core * 3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(m * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.imageDownloader(
						new BaseImageDownloader(context
								.getApplicationContext(), 5 * 1024, 20 * 1024))
				.defaultDisplayImageOptions(options).enableLogging().build();
		// Configures the process-wide ImageLoader singleton, so these settings are shared with
		// every other user of ImageLoader.getInstance().
		imageLoader.init(config);
	}
}
