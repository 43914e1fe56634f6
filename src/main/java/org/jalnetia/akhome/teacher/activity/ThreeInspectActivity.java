/*
 * Shows a pull-to-refresh, paged list of inspection records and opens SendThreeInspectActivity to
 * add one. Each load runs LoadDataRunnable on a worker thread, which stores the reply for the
 * current page in the inherited result field and posts to httpHandler. httpHandlerResultData reads
 * it back, replacing or appending list rows according to xListLoadType. A page with fewer than 10
 * records turns off load-more. onResume refreshes from page 1, so the list is reloaded on each
 * return to the screen.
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

import org.jalnetia.akhome.teacher.adapter.ThreeInspectAdapter;
import org.jalnetia.akhome.teacher.bean.ThreeInspect;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 三检记录
 */
@SuppressLint("HandlerLeak")
public class ThreeInspectActivity extends MyActivity implements XListView.IXListViewListener{

	/**
	 * topbar
	 */
	private View topLeft;
	private TextView title;
	private View topRight;
	
	private XListView cardListView;
	
	/**
	 * Rows backing the adapter; cleared on refresh and appended to on load-more.
	 */
	private List<Object> cardList = new ArrayList<Object>();
	
	private ThreeInspectAdapter threeInspectAdapter;
	
	/**
	 * Records parsed from the last page; null after an empty page, and its size decides whether
	 * more pages may exist.
	 */
	private List<ThreeInspect> threeInspects;
	
	private int xListLoadType = 0; //0刷新，1加载更多
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.three_inspect);

		//topbar
		topLeft = findViewById(R.id.topbar_left_img);
		title = (TextView) findViewById(R.id.title);
		topRight = findViewById(R.id.topbar_right_img);

		cardListView = (XListView) findViewById(R.id.card_list_view);
		cardListView.setXListViewListener(this);
		
		topLeft.setBackgroundResource(R.drawable.goback);
		topRight.setBackgroundResource(R.drawable.add_ico);
		title.setText("三检记录");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.VISIBLE);
		
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ThreeInspectActivity.this, SendThreeInspectActivity.class);
				startActivity(intent);
			}
		});
		
		loadData();
	}

	private void loadData(){
		xListLoadType = 0;
		DialogShow.showRoundProcessDialog(this, "正在加载…");
		new Thread(new LoadDataRunnable()).start();
	}
	
	class LoadDataRunnable implements Runnable{
		@Override
		public void run() {
			result = HttpDataService.findThreeInspect(page);
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}
	
	@Override
	public void httpHandlerResultData(Message msg) {
		// A refresh rebuilds the adapter over the cleared list; load-more keeps the adapter and
		// only notifies it.
		if(xListLoadType == 0){
			cardList.clear();
			addCardsView();
			threeInspectAdapter= new ThreeInspectAdapter(this, cardList);
			cardListView.setAdapter(threeInspectAdapter);
			threeInspectAdapter.notifyDataSetChanged();
		}else{
			addCardsView();
			threeInspectAdapter.notifyDataSetChanged();
		}
		
		// Equivalent to "null or fewer than 10". A full page of 10 keeps load-more on; a page of 4
		// turns it off.
		if(threeInspects != null && threeInspects.size() < 10
				|| threeInspects == null){
			cardListView.setPullLoadEnable(false);
		}else{
			cardListView.setPullLoadEnable(true);
		}
	}


	@Override
	public void onRefresh() {
		// Resetting page to 1 and the load type to 0 makes the reply replace the list rather than
		// append to it.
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
		// Same page-size test as after a load, so a short or empty last page stops further
		// requests here as well.
		if(threeInspects != null && threeInspects.size() < 10
				|| threeInspects == null){
			Toast.makeText(this, "下面没有数据了", Toast.LENGTH_SHORT).show();
			onLoad();
		}else{
			// page is raised before the request, so LoadDataRunnable fetches the following page.
			page++;
			xListLoadType = 1;
			new Thread(new LoadDataRunnable()).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefresh();
	}
	
	private void addCardsView(){
		// Replies are keyed by "dailyCheckHistory". A missing entry is reported as a network
		// failure and leaves threeInspects unchanged.
		JSONObject jsonObject = result.get("dailyCheckHistory");
		if(jsonObject == null){
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}else{
			int state = jsonObject.optInt("state");
			switch (state) {
			case 0:
				JSONArray data = jsonObject.optJSONArray("data");
				if(data != null && data.length() > 0){
					threeInspects = GsonHandler.getGson().fromJson(data.toString(), 
							new TypeToken<List<ThreeInspect>>() {}.getType());
					// Parsed records are appended, so on load-more they follow the rows already
					// shown.
					if(threeInspects != null && threeInspects.size() > 0){
						cardList.addAll(threeInspects);
					}
				} else {
					Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
					// Clearing threeInspects marks the end of data, which disables load-more.
					threeInspects = null;
				}
				break;
			default:
				String msg = jsonObject.optString("msg","获取数据失败，请重试！");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
