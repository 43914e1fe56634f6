/*
 * Shows the teacher's own card feed in a pull-to-refresh list, loading pages over HTTP through the
 * base class's background-thread-plus-handler pattern. loadData and onRefresh start a page-one
 * load and onLoadMore the next page. Each load runs LoadDataRunnable off the UI thread, which
 * stores the response in the inherited result map and posts to httpHandler, whose callback either
 * rebuilds or extends cardList. xListLoadType tells both the runnable and the callback which of
 * the two a load is.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.MeCardAdapter;
import org.jalnetia.akhome.teacher.bean.Card;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MeActivity extends MyActivity implements XListView.IXListViewListener{

	private XListView cardListView;
	private MeCardAdapter cardAdapter;
	private View topLeft;
	/**
	 * Holds a "vip" marker string at index 0, then Card objects, then an optional "END" string
	 * after the last page, which is why it is typed as Object.
	 */
	private List<Object> cardList = new ArrayList<Object>();
	private int xListLoadType = 0;// 上拉加载还是下拉刷新 0为下拉刷新 1为上拉加载
	/**
	 * Date chosen in loadData; every request, including refreshes and later pages, sends it
	 * converted through AnkangUtils.
	 */
	private Date date;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		
		TextView title = (TextView) findViewById(R.id.title);
		topLeft = findViewById(R.id.topbar_left_img);
		title.setText("我");
		topLeft.setBackgroundResource(R.drawable.goback_click);
		topLeft.setVisibility(View.VISIBLE);
	    title.setVisibility(View.VISIBLE);
		
		cardListView = (XListView) findViewById(R.id.card_list_view);
		cardListView.setXListViewListener(this);
		
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeActivity.this.finish();
			}

		});
		
		// Unlike onRefresh and onLoadMore, this path shows the progress dialog, which httpHandler
		// closes before the result callback runs.
		loadData(new Date());
	}

	private void loadData(Date date) {
		this.date = date;
		xListLoadType = 0;
		DialogShow.showRoundProcessDialog(this, "正在加载…");
		new Thread(new LoadDataRunnable()).start();
	}

	@Override
	public void httpHandlerResultData(Message msg) {
		// A refresh drops the old cards, puts the marker back at index 0 and builds a new adapter;
		// load-more keeps the adapter and appends to the same list.
		if(xListLoadType == 0){
			cardList.clear();
    		cardList.add("vip");//用于和正规卡片区分开
			addCardsView();
			cardAdapter = new MeCardAdapter(this,cardList);
			cardListView.setAdapter(cardAdapter);
	    	cardAdapter.notifyDataSetChanged();
		}
		else{
			addCardsView();
			cardAdapter.notifyDataSetChanged();
		}
	}

	class LoadDataRunnable implements Runnable {

		@Override
		public void run() {
            // A refresh passes 0L as the timestamp; load-more passes the timestamp of element 1,
            // which is the first Card after the "vip" marker.
            if(xListLoadType == 0)
            	result = HttpDataService.findCards(page,pageSize,AnkangUtils.convertDate(date),0L);
            else
            	result = HttpDataService.findCards(page,pageSize,AnkangUtils.convertDate(date),Long.parseLong(((Card)cardList.get(1)).getTimestamp()));
			// Runs on the background thread; result must be set before the message is sent,
			// because the handler reads it on the UI thread.
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}

	}

	@Override
	public void onRefresh() {
		// Resetting totalSize and page makes addCardsView recompute the page count from the fresh
		// response; the date set in loadData is kept.
		totalSize = 0;
		page = 1;
		xListLoadType = 0;
		new Thread(new LoadDataRunnable()).start();
	}
	
	@Override
	protected void onLoad() {
		// Called by httpHandler before every result and by onLoadMore when nothing is left, to end
		// the list's loading indicators.
		cardListView.stopRefresh();
		cardListView.stopLoadMore();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// cardAdapter stays null until the first response arrives.
		if (cardAdapter != null)
			cardAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// 总页数向上取整，还有下一页时才继续加载
		if (((totalSize + pageSize - 1) / pageSize) > page) {
			page++;
			xListLoadType = 1;
			new Thread(new LoadDataRunnable()).start();
		} else {
			Toast.makeText(MeActivity.this, "下面没有数据了", Toast.LENGTH_SHORT)
					.show();
			onLoad();
		}
	}
	
	private void addCardsView(){
		// A missing "card" entry is reported as a network failure, but the paging checks below
		// still run with the current totalSize.
		JSONObject jsonObject = result.get("card");
		if (jsonObject == null) {
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
		} else {
			int state = jsonObject.optInt("state");
			switch (state) {
			case 0:
				JSONObject data = jsonObject.optJSONObject("data");
				if (data != null) {
					// totalSize comes from the server count and drives both the END tag and
					// whether pulling up can load more.
					totalSize = data.optInt("count");
					String list = data.optString("list");
					if (list != null && list.length() > 0) {
						List<Card> cards = GsonHandler.getGson().fromJson(list,
								new TypeToken<List<Card>>() {
								}.getType());
						if (cards != null && cards.size() > 0) {
							cardList.addAll(cards);
						}
					}
				} else {
					Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				String message = jsonObject.optString("msg", "获取数据失败，请重试！");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		String endTag = null;
		// With totalSize 0 the page count is 0, so page 1 counts as the last page and load-more is
		// disabled; the size check below then keeps END out of a list that holds only "vip".
		if (page >= ((totalSize + pageSize - 1) / pageSize))
			endTag = "END";

		if (page < ((totalSize + pageSize - 1) / pageSize)) {
			cardListView.setPullLoadEnable(true);
		} else {
			cardListView.setPullLoadEnable(false);
		}
		// 列表中除vip外还有卡片时才添加结束标记
		if (endTag != null && cardList.size() > 1) {
			cardList.add(endTag);
		}
	}
}
