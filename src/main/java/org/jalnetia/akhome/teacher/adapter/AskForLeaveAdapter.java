/*
 * Renders leave requests as list rows and lets the teacher approve each pending one. Tapping a
 * pending row shows a progress dialog and starts a MyRunnable thread that calls
 * HttpDataService.teacherConfirm. The response map is stored in the shared field result, and the
 * Leave is posted to handler. handler reads result on the thread that built the adapter. On state
 * 0 it marks the Leave read, refreshes the list and shows a confirmation dialog; otherwise it
 * shows a toast.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.Leave;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.service.UserService;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.RoundedImageView;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AskForLeaveAdapter extends BaseAdapter {
	/**
	 * Items may be of any type, but only Leave entries get a row built by getView.
	 */
	private List<Object> cardList;
	private Context context;
	private UserService userService;
	private AsyncImageLoader loader;
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat(
			"yyyy年MM月dd日");
	/**
	 * Request type sent with every confirmation call made by MyRunnable.
	 */
	private String type = "2";
	/**
	 * Written by the worker thread just before it posts its message, and read by handler once that
	 * message arrives. Overlapping confirmations share this single field.
	 */
	private Map<String, JSONObject> result;
	/**
	 * Holds the most recent confirmation dialog so that keyListener and the close icon can dismiss
	 * it.
	 */
	private AlertDialog mDialog;
	/**
	 * Scratch values overwritten on every getView call that has all three timestamps; only the
	 * current row uses them.
	 */
	private String sendTime;
	private String startDay;
	private String stopDay;
	
	public AskForLeaveAdapter(Context context, List<Object> cardList) {
		this.context = context;
		this.cardList = cardList;
		this.userService = new UserService(context);
		this.loader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return this.cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// Items that are not Leave return the convertView passed in, unchanged.
		if (cardList.get(position) instanceof Leave) {
			final Leave leave = (Leave) cardList.get(position);

			// A new row is inflated on every call, so no listener or background carries over from
			// a recycled view.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.ask_for_leave_item, null);

			LinearLayout leave_finish_layout = (LinearLayout) convertView.findViewById(R.id.leave_finish_layout);
			TextView leave_date = (TextView) convertView.findViewById(R.id.leave_date);
			RoundedImageView leave_kids_head = (RoundedImageView) convertView.findViewById(R.id.leave_kids_head);
			TextView leave_kids_name = (TextView) convertView.findViewById(R.id.leave_kids_name);
			TextView leave_content_text = (TextView) convertView.findViewById(R.id.leave_content_text);
			TextView leave_num = (TextView) convertView.findViewById(R.id.leave_num_text);
			TextView leave_start_end = (TextView) convertView.findViewById(R.id.leave_start_end);
			TextView finishImage = (TextView) convertView.findViewById(R.id.leave_finish_image);
			TextView ok = (TextView) convertView.findViewById(R.id.ask_for_leave_ok);
			
			//判断日期是否为空
			if(!leave.getCreatetime().equals("") && !leave.getStarttime().equals("") && !leave.getStoptime().equals("")){
				// Timestamps are seconds since the epoch, so they are multiplied by 1000 for Date;
				// for example "1400000000" becomes 1400000000000 ms. Sending time is shown to the
				// minute and the leave range as whole days.
				sendTime = TIME_FORMAT.format(new Date(Long.parseLong(leave.getCreatetime()) * 1000));
				startDay = DAY_FORMAT.format(new Date(Long.parseLong(leave.getStarttime()) * 1000));
				stopDay = DAY_FORMAT.format(new Date(Long.parseLong(leave.getStoptime()) * 1000));
				leave_date.setText(sendTime + "发送");
				leave_start_end.setText(startDay + "-" + stopDay);
			}else{
				// Used when any one of the three timestamps is an empty string; fixed text fills
				// both fields.
				leave_date.setText("2014-01-01 00:00发送");
				leave_start_end.setText("2014年01月01日-2014年01月01日");
			}

			
			leave_kids_name.setText(leave.getFrom_name());
			leave_content_text.setText(leave.getContent());
			leave_num.setText(leave.getDays() + "");
			// The avatar is loaded only when the sender uid resolves to a stored User; otherwise
			// the view keeps its layout image.
			if(leave.getFrom_uid() != null){
				User user = userService.find(leave.getFrom_uid());
				if(user != null)
					loader.loadImage(user.getImg(), leave_kids_head);
			}
			// A request that is already read gets the finished background and label and no click
			// listener, so it cannot be approved twice.
			if(leave.getIs_read() == 1){
				leave_finish_layout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
				leave_finish_layout.setClickable(false);
				ok.setText("已批准请假");
				finishImage.setVisibility(View.VISIBLE);
			}else{
				//点击批准请假按钮
				leave_finish_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogShow.showRoundProcessDialog(context, "正在确认请假...");
						// The network call runs off the calling thread; handler closes the
						// progress dialog when it replies.
						new Thread(new MyRunnable(leave.getMsgid(), leave)).start();
					}
					});
			}
		}

		return convertView;
	}


	//弹出Dialog点击键盘返回按钮
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Only the key-down half of Back dismisses the dialog. Returning false lets the event
			// continue to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				mDialog.dismiss();
			}
			return false;
		}
	};
	
	private class MyRunnable implements Runnable {

		private String msgid;
		private Leave leave;
		
		public MyRunnable(String msgid, Leave leave) {
			this.msgid = msgid;
			this.leave = leave;
		}

		@Override
		public void run() {
			// Blocking request; its map is read by handler under the key "teacherConfirm".
			result = HttpDataService.teacherConfirm(type, msgid);
			Message msg = handler.obtainMessage();
			// The Leave travels in the message so handler can update exactly the row that was
			// tapped.
			msg.obj = leave;
			msg.sendToTarget();
		}

	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the adapter, so
	 * handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogShow.closeDialog();
			Leave leave = (Leave) msg.obj;
			// A missing "teacherConfirm" entry is treated as a network failure.
			JSONObject jsonObject = result.get("teacherConfirm");			
			if(jsonObject == null){
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}else{
				int state = jsonObject.optInt("state");
				switch (state) {
					//成功
					case 0:
						// Marking the item read and calling notifyDataSetChanged re-renders the
						// row with the approved style and no click listener.
						leave.setIs_read(1);
						notifyDataSetChanged();
						
						mDialog = new AlertDialog.Builder(context).create();
						mDialog.setOnKeyListener(keyListener);
						mDialog.setCancelable(true);
						mDialog.show();

						// Called after show() so the custom layout replaces the one AlertDialog
						// installs when first shown. The close icon can only be found once this
						// content is set.
						mDialog.setContentView(R.layout.ask_for_leave_dialog);

						ImageView del = (ImageView) mDialog.findViewById(R.id.remind_del);
						del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
						break;
					default:
						// Falls back to the default text when the server gives no "msg".
						String message = jsonObject.optString("msg","获取数据失败，请重试！");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	};
	
}
