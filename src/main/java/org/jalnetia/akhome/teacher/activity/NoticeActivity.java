/*
 * Shows the notice board as a paged list with pull-to-refresh, and opens SendNoticeActivity from
 * the top-right button. Each load runs LoadDataRunnable on a new thread. That thread stores the
 * reply in the inherited result map and signals httpHandler. httpHandlerResultData then calls
 * addCardsView, which turns the "notice" entry into Notice objects and either rebuilds the adapter
 * or appends to it, as xListLoadType says. The page counter is shared by onRefresh, onLoadMore and
 * addCardsView: it goes up before a load-more request and back down when that request fails.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.NoticeAdapter;
import org.jalnetia.akhome.teacher.bean.Notice;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NoticeActivity extends MyActivity implements XListView.IXListViewListener{
	
	private View topLeft; 
	private TextView title; 
	private View topRight; 
	
	//动态
	private XListView cardListView; 
	private NoticeAdapter noticeAdapter;
	/**
	 * Holds every notice shown so far across pages. The adapter is built on this same list, so
	 * appending to it and calling notifyDataSetChanged shows new rows without a new adapter.
	 */
	private List<Object> cardList = new ArrayList<Object>(); 
	/**
	 * The last page parsed. Its size decides whether another page may exist.
	 */
	private List<Notice> notice; 
	
	private int xListLoadType = 0; // 0：刷新 ， 1：加载更多
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		
		topLeft = findViewById(R.id.topbar_left_it);  
		title = (TextView) findViewById(R.id.title);  
		topRight = findViewById(R.id.topbar_right_img);  
		cardListView = (XListView) findViewById(R.id.card_list_view); 
		cardListView.setXListViewListener(this);
		

		title.setText("公告栏"); 
		topRight.setBackgroundResource(R.drawable.add_ico);
		title.setVisibility(View.VISIBLE);  
		topRight.setVisibility(View.VISIBLE);
		
		topLeft.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) { 
				NoticeActivity.this.finish();
			} 
		});  
		topRight.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) { 
				Intent intent = new Intent(); 
				intent.setClass(NoticeActivity.this, SendNoticeActivity.class);
				startActivity(intent); 
			} 
		});  

		loadData();
	}      
	/**
	 * 加载数据
	 */ 
	private void loadData() { 

		xListLoadType = 0; 
		DialogShow.showRoundProcessDialog(this, "正在加载…"); 
		new Thread(new LoadDataRunnable()).start(); 
	} 

	/**
	 * 加载数据Runnable
	 * 
	 */
	class LoadDataRunnable implements Runnable {
		@Override 
		public void run() { 
			// page and result are fields shared with the UI thread. The request uses page as it
			// stands when this thread runs, and the reply replaces result.
			result = HttpDataService.findNotice(page); 
			Message msg = httpHandler.obtainMessage(); 
			msg.sendToTarget(); 
		} 
	} 
	@Override
	public void httpHandlerResultData(Message msg) {
		// A refresh empties the list and sets a fresh adapter, while a load-more only appends. For
		// example, a first page of 10 notices enables pull-to-load, and a second page of 4 makes
		// the list 14 long and disables it.
		if (xListLoadType == 0) {
			cardList.clear();
			addCardsView();
			noticeAdapter = new NoticeAdapter(this,
					cardList);
			cardListView.setAdapter(noticeAdapter);
			noticeAdapter.notifyDataSetChanged();
		} else {
			addCardsView();
			noticeAdapter.notifyDataSetChanged();
		}
		// A page with fewer than 10 notices, or nothing parsed yet, counts as the last page, so
		// pull-to-load is turned off. A reply with no data clears notice; an error state keeps the
		// previous page's list, so the failed page can be asked for again.
		if ((notice != null && notice.size() < 10) || notice == null) {
			cardListView.setPullLoadEnable(false);
		} else {
			cardListView.setPullLoadEnable(true);
		}
		
	}
	
	@Override
	public void onRefresh() {
		// Resets paging so the next request asks for page 1. Unlike loadData, it shows no progress
		// dialog.
		totalSize = 0;
		page = 1;
		xListLoadType = 0;
		new Thread(new LoadDataRunnable()).start();
	}

	@Override
	protected void onLoad() {
		cardListView.stopRefresh();
		cardListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		if ((notice != null && notice.size() < 10) || notice == null) {
			Toast.makeText(this, "下面没有数据了", Toast.LENGTH_SHORT).show();
			onLoad();
		} else {
			// Raised before the request starts; addCardsView lowers it again if this page fails.
			page++;
			xListLoadType = 1;
			new Thread(new LoadDataRunnable()).start();
		}
	}
	
	
		
	private void addCardsView() {
		// Only the "notice" entry of the reply map is read, and a missing entry is treated as a
		// network failure.
		JSONObject jsonObject = result.get("notice");
		if (jsonObject == null) {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			// 加载更多失败时退回页码，下次上拉重新请求这一页
			if (xListLoadType == 1) {
				page--;
			}
		} else {
			int state = jsonObject.optInt("state");
			switch (state) {
			case 0:
				String data = jsonObject.optString("data");
				if (data != null && data.length() > 0) {
					// The data string is parsed as a JSON array of Notice. An empty array leaves
					// cardList unchanged but still sets notice to a list of size 0, which then
					// counts as the last page.
					notice = GsonHandler.getGson().fromJson(data, new TypeToken<List<Notice>>(){}.getType());
					if (notice != null && notice.size() > 0) {
						cardList.addAll(notice);
					}
				} else {
					Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
					notice = null;
				}
				break; 
			default:
				// Any non-zero state shows the server's msg, or this default text when msg is
				// absent. It leaves notice unchanged.
				String message = jsonObject.optString("msg", "获取数据失败，请重试！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				if (xListLoadType == 1) {
					page--;
				}
				break; 
			}
		}
	} 
}
