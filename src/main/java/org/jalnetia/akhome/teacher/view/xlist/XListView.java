/*
 * A ListView whose header opens as the user drags down at the top of the list and whose footer
 * loads more. Header height starts at 0 and grows by the drag divided by 1.8. On release past the
 * 60 dp threshold, the header holds at that height, shows progress and calls onRefresh; below it,
 * the header collapses. The footer shows only when loading is enabled, and starts onLoadMore on a
 * click or on a release with the footer in view. The refreshing and loading flags each stay set
 * until the caller calls stopRefresh or stopLoadMore.
 */
package org.jalnetia.akhome.teacher.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.activity.R;

/**
 * 下拉刷新、上拉加载更多的列表：头部拉过自身高度后松开调用 onRefresh()，
 * 底部（允许加载时）点击或上拉调用 onLoadMore()
 */
public class XListView extends ListView {
	/**
	 * A 90 px drag changes the header height by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	private float lastY = -1;
	private IXListViewListener listener;
	private View headerContent, headerArrow, headerProgress, footerContent, footerProgress;
	private TextView headerHint, footerHint;
	private int headerHeight;
	private boolean enableRefresh = true, refreshing = false, enableLoad = false, loading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xml_xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// The threshold is in pixels: at density 2 it is 120 px.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.xml_xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer is added as not selectable, so the list's item click does not fire for it;
		// its content's own listener starts loading.
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enableRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enableLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		refreshing = false;
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped so an upward drag cannot make the height negative.
		headerContent.getLayoutParams().height = Math.max(0, height);
		headerContent.requestLayout();
	}

	private void startLoadMore() {
		// Ignored while disabled or while a load is pending, so onLoadMore is not called twice
		// before stopLoadMore.
		if (!enableLoad || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The drag is handled only at the top of the list, and only when the header is already
			// open or the finger moves down. Returning true keeps the list from scrolling. With
			// the header at 100 px, an upward move of 36 px shrinks it to 80.
			if (enableRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				headerHint.setText(getHeaderHeight() > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			break;
		// getAction is not masked, so besides up and cancel this branch also runs when extra
		// fingers go down or up.
		default:
			lastY = -1;
			if (getHeaderHeight() > 0 && !refreshing) {
				// At density 2, a release at 130 px starts a refresh and holds the header at 120,
				// while a release at 110 collapses it.
				if (getHeaderHeight() > headerHeight) {
					refreshing = true;
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					setHeaderHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			// getAdapter includes the header and footer here, so the last position is the footer
			// itself.
			if (getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
