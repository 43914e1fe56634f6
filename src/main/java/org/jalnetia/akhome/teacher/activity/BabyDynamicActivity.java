/*
 * Shows parents' posts in a paged pull-to-refresh list. onRefresh and onLoadMore set the inherited
 * page counter and call load. load queries the server on a worker thread, stores the reply in the
 * inherited result map and signals httpHandler. httpHandlerResultData then reads that reply and
 * updates the list, where page 1 replaces the rows and later pages append to them.
 */
package org.jalnetia.akhome.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.BabyDynamicAdapter;
import org.jalnetia.akhome.teacher.bean.Leave;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.jalnetia.akhome.teacher.view.xlist.XListView.IXListViewListener;
import org.json.JSONObject;

/**
 * 宝宝动态：家长发来的动态（teacherGetMsg2 类型 3），每页 10 条，下拉刷新、上拉加载更多
 */
public class BabyDynamicActivity extends MyActivity implements IXListViewListener {
	/**
	 * The adapter was built with this same list instance, so changing it and calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private List<Object> cardList = new ArrayList<Object>();
	private XListView cardListView;
	private BabyDynamicAdapter adapter;
	private List<Leave> leaves = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_dymamic);
		View topLeft = findViewById(R.id.topbar_left_img);
		TextView title = (TextView) findViewById(R.id.title);
		topLeft.setBackgroundResource(R.drawable.goback);
		title.setText("宝宝动态");
		topLeft.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View topRight = findViewById(R.id.topbar_right_img);
		topRight.setBackgroundResource(R.drawable.add_ico);
		topRight.setVisibility(View.VISIBLE);
		topRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BabyDynamicActivity.this, SendBabyActivity.class));
			}
		});
		cardListView = (XListView) findViewById(R.id.card_list_view);
		cardListView.setXListViewListener(this);
		adapter = new BabyDynamicAdapter(this, cardList);
		cardListView.setAdapter(adapter);
		DialogShow.showRoundProcessDialog(this, "正在加载…");
		onRefresh();
	}

	/**
	 * The network call runs off the main thread; the reply is handed over only through
	 * httpHandler.
	 */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				result = HttpDataService.findToRemind("3", page);
				httpHandler.obtainMessage().sendToTarget();
			}
		}).start();
	}

	@Override
	public void httpHandlerResultData(Message msg) {
		JSONObject json = result.get("teacherGetMsg2");
		if (json == null) {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			return;
		}
		// A nonzero state is a server-side failure. The server's msg is shown if present, else a
		// generic retry text, and the list is left as it was.
		if (json.optInt("state") != 0) {
			Toast.makeText(this, json.optString("msg", "获取数据失败，请重试！"), Toast.LENGTH_SHORT).show();
			return;
		}
		if (page == 1) {
			cardList.clear();
		}
		leaves = GsonHandler.getGson().fromJson(json.optString("data", "[]"), new TypeToken<List<Leave>>() {}.getType());
		if (leaves != null) {
			cardList.addAll(leaves);
		}
		adapter.notifyDataSetChanged();
		// A full page means more may follow: with 10 per page, 10 items keep load-more on and 7
		// items turn it off.
		cardListView.setPullLoadEnable(leaves != null && leaves.size() >= pageSize);
	}

	@Override
	protected void onLoad() {
		cardListView.stopRefresh();
		cardListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		load();
	}

	@Override
	public void onLoadMore() {
		page = page + 1;
		load();
	}
}
