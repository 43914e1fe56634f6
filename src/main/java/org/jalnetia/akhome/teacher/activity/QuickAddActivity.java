/*
 * Lists the full menu catalogue for customising shortcuts. One of two JSON arrays in
 * AnkangConstants, chosen by the "type" extra, is parsed with Gson into QuickAdd items and shown
 * in an XListView through QuickAddAdapter, which also receives type. Paging and pull-to-refresh
 * are switched off, so the list callbacks do nothing.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.adapter.QuickAddAdapter;
import org.jalnetia.akhome.teacher.bean.QuickAdd;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.xlist.XListView;

/**
 * “定制添加”界面.
 * 
 */
@SuppressLint("HandlerLeak")
public class QuickAddActivity extends MyActivity implements XListView.IXListViewListener {
	/**
	 * Holds the parsed items as plain objects for the adapter; loadData clears it and refills it.
	 */
	private List<Object> cardList = new ArrayList<Object>();
	private List<QuickAdd> quickadd;

    private View topLeft;
    private TextView title;
	private View topRight;

	private XListView cardListView;
	private int xListLoadType = 0; // 要加载的内容类型
	private QuickAddAdapter quickaddAdapter;
	
	public int type = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing type key reads as 0, which selects Menu2Arr.
		type = this.getIntent().getExtras().getInt("type");
		
		this.setContentView(R.layout.quick_add);

		topLeft = findViewById(R.id.topbar_left_it);
		title = (TextView) findViewById(R.id.title);
		cardListView = (XListView) findViewById(R.id.card_list_view);
		cardListView.setXListViewListener(this);

		topLeft.setBackgroundResource(R.drawable.goback);
		
		title.setText("定制添加");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		
		// Back starts MainActivity rather than finishing this screen.
		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(QuickAddActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		loadData();
	}
	
	/**
	 * 获取要显示的数据
	 */
	private void loadData() {
		// The chosen array is turned into text and parsed back into typed QuickAdd objects; an
		// empty array gives the text "[]", which passes the length check and yields an empty list
		// with no toast.
		xListLoadType = 0;
		
		cardList.clear();
		
		String data = "";
		if(type == 1) {
			data = AnkangConstants.Menu1Arr.toString();
		} else {
			data = AnkangConstants.Menu2Arr.toString();
		}
		
		// 解析菜单数据并加入列表
		if(null != data && data.length() > 0) {
			quickadd = GsonHandler.getGson().fromJson(data,
			             new TypeToken<List<QuickAdd>>() {}.getType());
			if(null != quickadd && quickadd.size() > 0) {
				cardList.addAll(quickadd);
			}
		} else {
			Toast.makeText(QuickAddActivity.this, "没有数据！", Toast.LENGTH_SHORT).show();
		}

		quickaddAdapter = new QuickAddAdapter(this, cardList, this.type);
		cardListView.setAdapter(quickaddAdapter);
		quickaddAdapter.notifyDataSetChanged();
		
		// Both gestures are disabled, which is why onRefresh and onLoadMore have empty bodies.
		cardListView.setPullLoadEnable(false);
		cardListView.setPullRefreshEnable(false);
	}

	/* 下拉刷新监听 */
	@Override
	public void onRefresh() {
	}

	/* 滑动加载监听 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * 加载视图复位
	 */
	@Override
	protected void onLoad() {
		cardListView.stopRefresh();
		cardListView.stopLoadMore();
	}
}
