/*
 * Shows the teacher's to-do list in two tabs, messages (type "1") and leave requests (type "2"),
 * in an XListView with pull-to-refresh and pull-up paging. Every load runs
 * HttpDataService.findToRemind(type, page) on a worker thread, stores the response in result and
 * signals httpHandler. httpHandlerResultData then parses the "teacherGetMsg2" entry into cardList.
 * xListLoadType, set before each request, tells the handler whether to rebuild the adapter
 * (refresh) or append to the current one (load more). The size of the last parsed page decides
 * whether pull-up paging stays enabled.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.AskForLeaveAdapter;
import org.jalnetia.akhome.teacher.adapter.ToRemindAdapter;
import org.jalnetia.akhome.teacher.bean.Leave;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.json.JSONObject;

/**
 * 待办提醒
 */
@SuppressLint("HandlerLeak")
public class ToRemindActivity extends MyActivity implements XListView.IXListViewListener{

    private View topLeft;
    private ImageView leaveNavigation,remindNavigation;
	private View askForLeave, toRemind;
	private TextView title;
	/**
	 * Sent to the server as the tab filter, and also picks which adapter the handler builds.
	 */
	private String type="1"; // 1 留言 2请假
		/**
		 * Both adapters are given this same list. It accumulates pages and is cleared only when a
		 * refresh response arrives.
		 */
		private List<Object> cardList = new ArrayList<Object>();
	private XListView cardListView;
	/**
	 * Written on the UI thread just before a worker starts, and read when the response is handled,
	 * so it must be set before the thread is launched.
	 */
	private int xListLoadType = 0;	// 0 刷新  1 加载更多
	private ToRemindAdapter toRemindAdapter;
	private AskForLeaveAdapter askForLeaveAdapter;
	/**
	 * Holds only the most recently parsed page. Its size (under 10, or null) marks the last page.
	 */
	private List<Leave> leaves = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_remind);

		topLeft = findViewById(R.id.topbar_left_img);
		title = (TextView) findViewById(R.id.title);

		toRemind = findViewById(R.id.to_remind);
		askForLeave = findViewById(R.id.ask_for_leave);
		remindNavigation = (ImageView) findViewById(R.id.to_remind_navigation);
		leaveNavigation = (ImageView) findViewById(R.id.ask_for_leave_navigation);
		cardListView = (XListView) findViewById(R.id.card_list_view);
		// Routes the list's pull-down and pull-up gestures to onRefresh and onLoadMore.
		cardListView.setXListViewListener(this);

		topLeft.setBackgroundResource(R.drawable.goback);
		title.setText("待办提醒");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		
		topLeft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		toRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs restarts at page 1, and loadData sets refresh mode so the handler
				// clears cardList before filling it with the new type.
				type = "1";
				page = 1;
				if (leaves != null){
					leaves.clear();
				}
				remindNavigation.setVisibility(View.VISIBLE);
				leaveNavigation.setVisibility(View.GONE);
				loadData();
			}
		});

		askForLeave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "2";
				page = 1;
				if (leaves != null){
					leaves.clear();
				}
				leaveNavigation.setVisibility(View.VISIBLE);
				remindNavigation.setVisibility(View.GONE);
				loadData();
			}
		});

		this.loadData();
	}



	private void loadData(){
		// loadData always means a fresh first-page load.
		xListLoadType = 0;
		DialogShow.showRoundProcessDialog(ToRemindActivity.this, "正在加载…");
		new Thread(new LoadDataRunnable()).start();
	}

	class LoadDataRunnable implements Runnable{

		@Override
		public void run() {
			// type and page are read here on the worker thread, when the request is made, not when
			// it is handled.
			result = HttpDataService.findToRemind(type, page);
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}

	@Override
	public void httpHandlerResultData(Message msg){
		// A new adapter is built on every refresh, so a tab switch also swaps the adapter class
		// bound to the list.
		if (xListLoadType == 0) {	// 刷新数据
			cardList.clear();
			this.addCardsView();
			if (type.equals("1") && type != null){
				toRemindAdapter = new ToRemindAdapter(this, cardList);
				cardListView.setAdapter(toRemindAdapter);
				toRemindAdapter.notifyDataSetChanged();
			} else if (type.equals("2") && type != null){
				askForLeaveAdapter = new AskForLeaveAdapter(this, cardList);
				cardListView.setAdapter(askForLeaveAdapter);
				askForLeaveAdapter.notifyDataSetChanged();
			}

		} else {	// 加载更多数据
			// Load more appends to the same cardList, so notifying the existing adapter is enough.
			this.addCardsView();
			if (type.equals("1") && type != null){
				toRemindAdapter.notifyDataSetChanged();
			} else if (type.equals("2") && type != null){
				askForLeaveAdapter.notifyDataSetChanged();
			}
		}
		// A page with fewer than 10 items, or no data at all, is taken as the end. For example, 7
		// items disables pull-up and 10 keeps it enabled.
		if((leaves != null && leaves.size() < 10) || leaves == null){
			cardListView.setPullLoadEnable(false);
		} else {
			cardListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
		// 请求网络当前模块的最新数据，总数为0，页数为1
		totalSize = 0;
		page = 1;
		// Unlike loadData, a pull-to-refresh shows no progress dialog, because the list shows its
		// own header.
		xListLoadType = 0;
		new Thread(new LoadDataRunnable()).start();
	}

	@Override
	protected void onLoad(){
		// Both indicators are stopped because this is reached from the load-more path with no
		// request made.
		cardListView.stopRefresh();// 停止刷新
		cardListView.stopLoadMore(); // 停止加载更多
	}

	@Override
	public void onLoadMore() {
		// Uses the same 10-item threshold as the handler, so no request is sent once the last page
		// was short.
		if ((leaves != null && leaves.size() < 10) || leaves == null) {
			Toast.makeText(ToRemindActivity.this,"下面没有数据了",Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			// Advanced before the request, and the handler appends that page to cardList, or steps
			// back when the request fails.
			page = page + 1;
			xListLoadType = 1;
			new Thread(new LoadDataRunnable()).start();
		}
	}

	private void addCardsView(){
		// A missing entry means the request produced no usable response. A failed load-more also
		// rolls back its page.
		JSONObject jsonObject = result.get("teacherGetMsg2");
		if (jsonObject == null) {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			// 加载更多失败时退回页码，下次上拉重新请求这一页
			if (xListLoadType == 1) {
				page--;
			}
			return;
		}
		// State 0 is success. Any other state shows the server's "msg", or a default text.
		int state = jsonObject.optInt("state");
		String msg;
		String data;
		switch (state) {
		case 0:
			data = jsonObject.optString("data");
			if (data != null && data.length() > 0) {
				// Parses the data JSON array into Leave objects. An empty array gives an empty
				// list, so nothing is added and paging is disabled.
				leaves = GsonHandler.getGson().fromJson(data,
						new TypeToken<List<Leave>>() {}.getType());
				if (leaves != null && leaves.size() > 0) {
					cardList.addAll(leaves);
					System.out.println("==============================="+cardList.size());
				}
			} else {
				Toast.makeText(ToRemindActivity.this, "没有数据！", Toast.LENGTH_SHORT).show();
				// Clearing leaves here makes the size check disable pull-up paging.
				leaves = null;
			}
			break;
		default:
			msg = jsonObject.optString("msg", "获取数据失败，请重试！");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			if (xListLoadType == 1) {
				page--;
			}
			break;
		}
    
	}
    


}
