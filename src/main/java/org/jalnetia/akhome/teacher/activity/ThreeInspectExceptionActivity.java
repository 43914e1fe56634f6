/*
 * Lets the user pick an abnormal-check type from a list and returns the chosen name to the calling
 * activity. LoadDataRunnable makes no request; it only posts to httpHandler. httpHandlerResultData
 * builds the list from a JSON array of AbnormalType stored in the "AnkangHome" preferences under
 * "AbnormalType". A tap puts the item's text in the "content" extra, sets RESULT_OK and finishes,
 * so the caller must start this screen for a result.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.ThreeInspectExceptionAdapter;
import org.jalnetia.akhome.teacher.bean.AbnormalType;
import org.jalnetia.akhome.teacher.bean.ThreeInspect;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异常类型
 */
@SuppressLint("HandlerLeak")
public class ThreeInspectExceptionActivity extends MyActivity {

	/**
	 * topbar
	 */
	private View topLeft;
	private TextView title;
	
	private ListView cardListView;
	
	private List<Object> cardList = new ArrayList<Object>();
	
	private ThreeInspectExceptionAdapter threeInspectExceptionAdapter;
	
	private List<ThreeInspect> threeInspects;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.three_inspect_exception);

		//topbar
		topLeft = findViewById(R.id.topbar_left_img);
		title = (TextView) findViewById(R.id.title);

		cardListView = (ListView) findViewById(R.id.card_list_view);
		
		topLeft.setBackgroundResource(R.drawable.goback);
		title.setText("异常类型");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);
		
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadData();
	}

	/**
	 * A loading dialog is shown before the worker thread posts its message.
	 */
	private void loadData(){
		DialogShow.showRoundProcessDialog(this, "正在加载…");
		new Thread(new LoadDataRunnable()).start();
	}
	
	class LoadDataRunnable implements Runnable{
		@Override
		public void run() {
			Message msg = httpHandler.obtainMessage();
			msg.sendToTarget();
		}
	}
	
	@Override
	public void httpHandlerResultData(Message msg) {
		
		SharedPreferences shared = getSharedPreferences(
				"AnkangHome", MODE_PRIVATE);
		// Stays an empty list when the preference is missing or empty, so the screen then shows no
		// rows instead of failing.
		List<AbnormalType> abtype = new ArrayList<AbnormalType>();
		String data = shared.getString("AbnormalType", null);
		if (data != null && data.length() > 0) {
			abtype = GsonHandler.getGson().fromJson(data,
					new TypeToken<List<AbnormalType>>() {
					}.getType());
		}
		for (int i = 0; i < abtype.size(); i++) {
			// Only each type's dictionary name is listed, and that string is what the caller
			// receives.
			cardList.add(abtype.get(i).getDictionary_name());
		}
		threeInspectExceptionAdapter = new ThreeInspectExceptionAdapter(this,cardList);
		cardListView.setAdapter(threeInspectExceptionAdapter);
		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// Position maps straight into cardList because the adapter was built over the same
				// list.
				intent.putExtra("content", cardList.get(position).toString());
				setResult(RESULT_OK, intent);
				finish();
			}
        
        });
		
	}

	private void addCardsView(){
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
					if(threeInspects != null && threeInspects.size() > 0){
						cardList.addAll(threeInspects);
					}
				} else {
					Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT).show();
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
