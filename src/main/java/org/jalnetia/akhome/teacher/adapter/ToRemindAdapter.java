/*
 * Renders medication-reminder cards in a list and sends a teacher's confirmation of which dose
 * period was given. getView builds a new row for each Leave item and shows morning, noon and night
 * buttons from a bitmask schedule in which morning is 4, noon is 2 and night is 1. A click on a
 * period writes its weight into the Leave and arms the finish button. Pressing finish runs
 * MyRunnable on a new thread; it stores the network reply in the shared result field and posts the
 * Leave to handler on the adapter's creating thread. On success the handler saves the summed
 * weights as confirm_status and calls notifyDataSetChanged, so the next getView draws the card as
 * completed.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.activity.LatelyDetailActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.bean.Leave;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.service.UserService;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.RoundedImageView;
import org.json.JSONObject;

/**
 * 类名就知道，需要提醒的适配器
 *
 */
@SuppressLint("SimpleDateFormat")
public class ToRemindAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, start LatelyDetailActivity, show toasts and the progress dialog, and
	 * to build the UserService and AsyncImageLoader in the constructor.
	 */
	private Context context;
	/**
	 * The constructor stores the caller's list itself, and getCount and getItem read it directly.
	 * A caller that changes the list must call notifyDataSetChanged so the ListView asks for
	 * counts and rows again. Items may be of any type, but only Leave items are drawn.
	 */
	private List<Object> cardList;
	/**
	 * Shared by every row; it loads the child's head image and up to two thumbnail images into
	 * RoundedImageViews.
	 */
	private AsyncImageLoader loader;
	/**
	 * Looks up the sender's User by from_uid so the row can show that user's image.
	 */
	private UserService userService;
	/**
	 * Written by MyRunnable on its worker thread and read by handler on the creating thread. It is
	 * one field shared by every row, so each handled message reads whatever map the most recent
	 * run stored.
	 */
	private Map<String,JSONObject>result;
	/**
	 * Passed as the first argument of every teacherConfirm call. Nothing in the adapter reassigns
	 * it, so every confirmation is sent with "1".
	 */
	private String type="1";

	/**
	 * One static formatter serves both dates on a card, the creation time and the start time.
	 * Every use is inside getView, so all formatting happens on the thread that draws the list.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy.MM.dd");

	/**
	 * Both helpers are built from the given context once, here, so every row shares the same
	 * UserService and image loader.
	 */
	public ToRemindAdapter(Context context, List<Object> cardList) {
		this.context = context;
		this.cardList = cardList;
		this.userService = new UserService(context);
		loader = new AsyncImageLoader(context);
	}

	/*
	 * 对话框
	 */
	private AlertDialog mDialog;
	/**
	 * The dismiss only works if mDialog already holds a dialog when the back key arrives. The
	 * listener has to be attached to that same dialog for the key events to reach it.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {// 按下返回键对话框跟着消失
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
							 KeyEvent event) {
			// The dismiss happens only on ACTION_DOWN, so a single back press closes the dialog
			// once and the matching ACTION_UP does nothing.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				mDialog.dismiss();
			}
			// Returning false leaves the key event unconsumed, so the dialog's normal back
			// handling still runs after the dismiss.
			return false;
		}
	};

	@Override
	public int getCount() {
		// The row count is the full list size, including non-Leave entries, which getView does not
		// draw.
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if items are inserted or removed.
		return position;
	}

	/**
	 * Draws one Leave as a reminder card. The period buttons shown depend on medicine_period_day,
	 * and the buttons already marked done depend on confirm_status. Both are sums of the period
	 * weights: morning 4, noon 2, night 1. Listeners are attached to captured final views and the
	 * final leave, so every click changes that same Leave object and that row's views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only Leave entries get a card. For any other item the method hands back convertView
		// exactly as it was passed in.
		if (cardList.get(position) instanceof Leave) {
		final	Leave leave = (Leave) cardList.get(position);
			// createtime holds seconds as a decimal string. Multiplying by 1000 gives the
			// milliseconds Date expects, so "60" becomes 60000 ms. Long.parseLong throws
			// NumberFormatException if the string is null or not numeric.
			String dateText = DATE_FORMAT.format(new Date(Long.parseLong(leave
					.getCreatetime()) * 1000));

			// A new layout is inflated on every call and the recycled convertView is discarded.
			// Because of this, every row starts from the layout's own visibility, colours and
			// listeners. The state set below never carries over from another position.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.to_remind_item, null);
			final TextView morningTv = (TextView) convertView
					.findViewById(R.id.remind_morning_but);
			final  TextView noonTv = (TextView) convertView
					.findViewById(R.id.remind_noon_but);
			final  TextView nightTv = (TextView) convertView
					.findViewById(R.id.remind_night_but);
			final TextView finishImage= (TextView)convertView.findViewById(R.id.remind_finish_image);
			final TextView finishTv= (TextView)convertView.findViewById(R.id.remind_finish_text);
			final LinearLayout finishLayout= (LinearLayout)convertView.findViewById(R.id.remind_finish_loyout);
			final TextView remind_morning_text= (TextView)convertView.findViewById(R.id.remind_morning_text);
			final TextView remind_noon_text= (TextView)convertView.findViewById(R.id.remind_noon_text);
			final TextView remind_night_text= (TextView)convertView.findViewById(R.id.remind_night_text);
			final TextView remind_rice_text= (TextView)convertView.findViewById(R.id.remind_rice_text);
			final TextView remind_send_time= (TextView)convertView.findViewById(R.id.remind_send_time);
			final TextView kids_name_text= (TextView)convertView.findViewById(R.id.kids_name_text);
			final TextView drug_name= (TextView)convertView.findViewById(R.id.drug_name);
			final TextView drug_calculate= (TextView)convertView.findViewById(R.id.drug_calculate);
			final TextView drug_method= (TextView)convertView.findViewById(R.id.drug_method);
			final TextView drug_num= (TextView)convertView.findViewById(R.id.drug_num);
			final TextView drug_context_text= (TextView)convertView.findViewById(R.id.drug_context_text);
			final RoundedImageView kids_head_image=(RoundedImageView)convertView.findViewById(R.id.kids_head_image);
			final RoundedImageView img1 = (RoundedImageView)convertView.findViewById(R.id.img1);
			final RoundedImageView img2 = (RoundedImageView)convertView.findViewById(R.id.img2);
			final RoundedImageView img3 = (RoundedImageView)convertView.findViewById(R.id.img3);
			final RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.drug_image_layout);
			// leave.getInfo() is dereferenced without a check, so each Leave drawn here must carry
			// a non-null info object.
			remind_rice_text.setText(leave.getInfo().getMedicine_period_food());
			remind_send_time.setText(dateText);
			kids_name_text.setText(leave.getFrom_name());
			drug_name.setText(leave.getName());
			drug_calculate.setText(leave.getInfo().getMedicine_dosage());
			// The schedule is a sum of period weights. For example, 5 = 4 + 1 shows morning and
			// night, 6 = 4 + 2 shows morning and noon, and 7 shows all three. The case numbers
			// below follow that decoding. For any value outside 1 to 7, no period button is made
			// visible or clickable.
			switch (leave.getInfo().getMedicine_period_day()){
				// Night only, weight 1. confirm_status 1 means night is already confirmed, so the
				// button is styled as finished and gets no listener.
				case 1:
					remind_night_text.setVisibility(View.VISIBLE);
					nightTv.setVisibility(View.VISIBLE);
					if(leave.getConfirm_status() == 1){
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
					}else{
						// Selecting night writes its weight and arms the finish button. Nothing is
						// sent until finish is pressed.
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								nightTv.setTextColor(Color.parseColor("#ffffff"));
								finishTv.setText("完成医嘱");
								// The finish area turns green with the text "完成医嘱" and becomes
								// clickable. This is the ready-to-send state; the "已完成医嘱" state is
								// the finished one.
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog opened here is paired with
										// DialogShow.closeDialog in handler, which runs once the
										// request returns. The weight sum is read when finish is
										// pressed, not when the period was chosen, so every
										// earlier period click is included.
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										// The sent value is the sum of the three period fields.
										// With morning 0, noon 0 and night 1 it sends 1, which
										// matches confirm_status 1 for this night-only schedule.
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}
					break;
				// Noon only, weight 2. confirm_status 2 means noon is already done; any other
				// value makes noon selectable.
				case 2:
					remind_noon_text.setVisibility(View.VISIBLE);
					noonTv.setVisibility(View.VISIBLE);
					if(leave.getConfirm_status() == 2){
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
					}else{
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								// This background is replaced two lines later by the green one, so
								// the green background is what shows.
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}
					break;
				// Noon plus night (2 + 1 = 3). confirm_status tells which of the two is already
				// done: 3 means both, 1 night, 2 noon, 0 neither.
				case 3:
					remind_night_text.setVisibility(View.VISIBLE);
					nightTv.setVisibility(View.VISIBLE);
					remind_noon_text.setVisibility(View.VISIBLE);
					noonTv.setVisibility(View.VISIBLE);
					// Both periods are confirmed, so both buttons look finished. Neither gets a
					// listener, so taps on them do nothing.
					if(leave.getConfirm_status() == 3){
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
					}else if(leave.getConfirm_status() == 1){
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setNight(0);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						// Tapping the already-done night button greys noon and shows the finished
						// state without sending anything. If noon had been chosen first, this also
						// makes finish unclickable, though noon's finish listener stays attached.
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
					}else if(leave.getConfirm_status() == 2){
						// Mirror of the status-1 branch. Noon is done, so choosing night arms
						// finish, and tapping noon again shows the finished state without a
						// request.
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
						// morningTv1 is the same view as nightTv; only the local name differs.
						final TextView morningTv1 = nightTv;
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								morningTv1.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv1.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Noon's weight is rewritten and night is cleared, so a later
								// finish press, if finish were re-armed, would not include a night
								// chosen earlier.
								leave.setNoon(2);
								leave.setNight(0);
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
					}else if(leave.getConfirm_status() ==0){
						// Neither period is done. Each button selects itself, clears the other's
						// weight and greys it, so only one of 1 or 2 is added to morning in the
						// sum.
						final TextView morningTv1 = nightTv;
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setNoon(0);
								morningTv1.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv1.setTextColor(Color.parseColor("#ffffff"));
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setNight(0);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}
					break;
				// Morning only, weight 4. confirm_status 4 means it is already confirmed.
				case 4:
					remind_morning_text.setVisibility(View.VISIBLE);
					morningTv.setVisibility(View.VISIBLE);
					if(leave.getConfirm_status() == 4){
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));
					}else{
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(4);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}
					break;
				// Morning plus night (4 + 1 = 5). confirm_status 5 means both are done, 1 night
				// only, 4 morning only, and 0 neither.
				case 5:
					remind_morning_text.setVisibility(View.VISIBLE);
					morningTv.setVisibility(View.VISIBLE);
					remind_night_text.setVisibility(View.VISIBLE);
					nightTv.setVisibility(View.VISIBLE);
					if(leave.getConfirm_status() == 5){
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));
					}else if(leave.getConfirm_status() == 1){
						// Night is done. Choosing morning writes 4 and leaves night's field
						// unchanged, so the sum is 4 + noon + whatever night already holds.
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});

						// Tapping the done night button clears morning and shows the finished look
						// locally. No request is sent.
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setMorning(0);
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
					}else if(leave.getConfirm_status() == 4){
						// Morning is done. Choosing night arms finish, and tapping morning again
						// clears night and shows the finished look without a request.
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								nightTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								leave.setNight(0);
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
					}else if(leave.getConfirm_status() == 0){
						// Neither period is done. Each choice zeroes the other period's weight, so
						// with noon 0 the finish press sends exactly 1 for night or 4 for morning.
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setMorning(0);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								nightTv.setTextColor(Color.parseColor("#ffffff"));
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								leave.setNight(0);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}
					break;
				// Morning plus noon (4 + 2 = 6). The branches mirror case 5 with noon in place of
				// night: 6 both done, 2 noon done, 4 morning done, 0 neither.
				case 6:
					 remind_morning_text.setVisibility(View.VISIBLE);
					morningTv.setVisibility(View.VISIBLE);
					remind_noon_text.setVisibility(View.VISIBLE);
					noonTv.setVisibility(View.VISIBLE);
					if(leave.getConfirm_status() == 6){
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));
					}else if(leave.getConfirm_status() == 2){
						// Noon is done. Choosing morning adds 4 without clearing noon, and tapping
						// noon again clears morning and shows the finished look locally.
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setMorning(0);
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
					}else if(leave.getConfirm_status() == 4){
						// Morning is done. Choosing noon arms finish, and tapping morning clears
						// noon and marks the card finished without sending.
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								leave.setNoon(0);
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
					}else if(leave.getConfirm_status() == 0){
						// Neither is done. Each choice clears the other's field, so the finish
						// press sends 2 or 4 plus whatever night holds.
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setMorning(0);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								leave.setNoon(0);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}
					break;
				// All three periods (4 + 2 + 1 = 7). Every sub-sum from 0 to 7 can appear as
				// confirm_status, and each branch styles the confirmed buttons as finished.
				case 7:
					remind_morning_text.setVisibility(View.VISIBLE);
					morningTv.setVisibility(View.VISIBLE);
					remind_noon_text.setVisibility(View.VISIBLE);
					noonTv.setVisibility(View.VISIBLE);
					remind_night_text.setVisibility(View.VISIBLE);
					nightTv.setVisibility(View.VISIBLE);
					if(leave.getConfirm_status() == 7){
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
					}else if(leave.getConfirm_status() == 1){
						// Night is done. Tapping night clears the other two and shows the finished
						// look. Choosing morning or noon clears only the other unconfirmed period,
						// so night's field still counts in the sent sum.
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setNoon(0);
								leave.setMorning(0);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
						// For example, if night already holds 1 from an earlier tap, morning sends
						// 4 + 0 + 1 = 5. If night holds 0, it sends 4.
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(0);
								leave.setMorning(4);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setMorning(0);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}else if(leave.getConfirm_status() == 2){
						// Noon is done. Tapping noon clears morning and night and marks the card
						// finished. Choosing morning clears night; choosing night clears morning.
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(0);
								leave.setNoon(2);
								leave.setMorning(0);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(0);
								leave.setMorning(4);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setMorning(0);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								nightTv.setTextColor(Color.parseColor("#ffffff"));
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}else if(leave.getConfirm_status() == 4){
						// Morning is done. Tapping morning clears the others and shows the
						// finished look. Choosing night clears noon, and choosing noon clears
						// night.
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(0);
								leave.setNoon(0);
								leave.setMorning(4);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});

						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setNoon(0);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								nightTv.setTextColor(Color.parseColor("#ffffff"));
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(0);
								leave.setNoon(2);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}else if(leave.getConfirm_status() == 3){
						// Night and noon are done, so only morning can be sent. Tapping either
						// finished button clears morning's weight and reverts to the finished
						// look.
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));

						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setMorning(0);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});

						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setMorning(0);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}else if (leave.getConfirm_status() == 5){
						// Morning and night are done, so only noon remains selectable. Tapping
						// either finished button clears noon and restores the finished look.
						nightTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						nightTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));

						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(0);
								leave.setMorning(4);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});

						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(0);
								leave.setNight(1);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}else if (leave.getConfirm_status() == 6){
						// Morning and noon are done, leaving night. Tapping a finished button
						// clears night and shows the finished look without any request.
						noonTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						noonTv.setTextColor(Color.parseColor("#ffffff"));
						morningTv.setBackgroundResource(R.drawable.remind_burron_bg_finish);
						morningTv.setTextColor(Color.parseColor("#ffffff"));

						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(0);
								leave.setMorning(4);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});

						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setNight(0);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
								finishTv.setText("已完成医嘱");
								finishImage.setVisibility(View.VISIBLE);
								finishTv.setClickable(false);
							}
						});

						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								nightTv.setTextColor(Color.parseColor("#ffffff"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});

					}else if(leave.getConfirm_status() == 0){

						// Nothing is confirmed yet. Each button writes its weight and zeroes the
						// other two, so the finish press sends exactly 2 for noon, 4 for morning
						// or 1 for night.
						noonTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNoon(2);
								leave.setNight(0);
								leave.setMorning(0);
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								noonTv.setTextColor(Color.parseColor("#ffffff"));
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						morningTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setMorning(4);
								leave.setNoon(0);
								leave.setNight(0);
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								morningTv.setTextColor(Color.parseColor("#ffffff"));
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								nightTv.setTextColor(Color.parseColor("#bbbdb9"));
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
						nightTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								leave.setNight(1);
								leave.setMorning(0);
								leave.setNoon(0);
								nightTv.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								nightTv.setTextColor(Color.parseColor("#ffffff"));
								noonTv.setTextColor(Color.parseColor("#bbbdb9"));
								noonTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								morningTv.setTextColor(Color.parseColor("#bbbdb9"));
								morningTv.setBackgroundResource(R.drawable.remind_burron_bg_hover);
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_normal);
								finishTv.setText("完成医嘱");
								finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_green);
								finishImage.setVisibility(View.GONE);
								finishTv.setClickable(true);
								finishTv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogShow.showRoundProcessDialog(context, "正在确认医嘱...");
										new Thread(new MyRunnable(leave.getMsgid(), leave.getMorning()+leave.getNoon()+leave.getNight(),leave)).start();
										System.out.println("update_type--------------->" + leave.getMorning()+leave.getNoon()+leave.getNight());
									}
								});
							}
						});
					}
					break;
			}
			// This runs after the switch and sets the initial finish area for any partly or fully
			// confirmed card to the finished look. Only confirm_status 0 leaves the layout's
			// default finish state, and only a later period click arms it.
			if(leave.getConfirm_status()!=0){
				finishLayout.setBackgroundResource(R.drawable.remind_burron_bg_finish);
				finishTv.setText("已完成医嘱");
				finishImage.setVisibility(View.VISIBLE);
				finishTv.setClickable(false);
			}
			// A null or empty image list hides the whole image area. Since that area is also the
			// click target for the detail screen, such cards cannot open it.
			if (leave.getImgs()!=null
					&& leave.getImgs().size() > 0) {
				// The "-small" suffix is appended to each stored path before loading, so the
				// thumbnails request a variant of the same path.
				if (leave.getImgs().size() == 1) {
					loader.loadImage(leave.getImgs().get(0)+"-small",
							img1);
					img1.setVisibility(View.VISIBLE);
				} else {
					// With two or more images only the first two are shown, the second in img2 and
					// the first in img3. Any images after index 1 are not displayed on the card.
					loader.loadImage(leave.getImgs().get(1)+"-small",
							img2);
					loader.loadImage(leave.getImgs().get(0)+"-small",
							img3);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
				}

			}else{
				layout.setVisibility(View.GONE);
			}
			// "1" shows 口服 and "2" shows 冲剂. Any other non-empty value leaves drug_method with the
			// text it has in the layout, while null or empty sets it to empty.
			if(leave.getInfo().getMedicine_ways()!=null&&!"".equals(leave.getInfo().getMedicine_ways())){
				if (leave.getInfo().getMedicine_ways().equals("1")) {
					drug_method.setText("口服");
				}
				else if (leave.getInfo().getMedicine_ways().equals("2")) {
					drug_method.setText("冲剂");
				}
			}else{
				drug_method.setText("");
			}
			// starttime is also seconds as a string and is converted like createtime, so the same
			// parse rules apply.
			drug_num.setText(DATE_FORMAT.format(new Date(Long.parseLong(leave
					.getStarttime()) * 1000)));
			drug_context_text.setText(leave.getContent());
			User user = null;
			// The head image loads only when from_uid is set and the local lookup finds a user.
			// Otherwise the layout's default image stays.
			if (leave.getFrom_uid() != null) {
				user = userService
						.find(leave.getFrom_uid());

				if (user != null) {
					loader.loadImage(user.getImg(),
							kids_head_image);
				}
			}
			// Opens the detail screen with the whole Leave and its image paths. Putting leave into
			// the Intent requires Leave to be Parcelable or Serializable.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context,LatelyDetailActivity.class);
					intent.putExtra("leave", leave);
					// The cast succeeds only if getImgs returns an ArrayList. Any other List
					// implementation throws ClassCastException when this click runs.
					intent.putStringArrayListExtra("paths",
							(ArrayList<String>) leave.getImgs());
					context.startActivity(intent);
				}
			});
		}
		// For Leave items this is the newly inflated card. For other items it is the caller's
		// convertView, unchanged.
		return convertView;
	}
/**
 * Carries one confirmation request off the UI thread. It holds the message id, the weight sum and
 * the Leave, which is handed back so the handler updates the right card.
 */
private class MyRunnable implements Runnable{
	private String msgid;
	private int update_type;
	private Leave leave;
	/**
	 * update_type is fixed when finish is pressed. Later period clicks on the same card do not
	 * change a request that is already running.
	 */
	public MyRunnable(String msgid,int update_type,Leave leave){
		this.msgid = msgid;
		this.update_type=update_type;
		this.leave = leave;
	}
	@Override
	public void run() {
		// This blocking call runs on the worker thread. Its map overwrites the shared result field
		// before the message is sent, so the handler sees it when the message arrives.
		result = HttpDataService.teacherConfirm(type,update_type,msgid);
		// obtainMessage ties the message to handler, so sendToTarget delivers it on the handler's
		// thread rather than this worker thread.
		Message msg  = handler.obtainMessage();
		msg.obj = leave;
		msg.sendToTarget();

	}
}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, because
	 * this field initializes during construction. The adapter must therefore be created on a
	 * thread with a Looper, normally the main thread, where toasts and notifyDataSetChanged
	 * belong.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The dialog is closed before the outcome is checked, so it goes away on every path:
			// no reply, success or error.
			DialogShow.closeDialog();
			Leave leave = (Leave)msg.obj;
			// The reply is looked up under the key "teacherConfirm". A missing entry is reported
			// as a network failure, and the card keeps its ready-to-send state.
			JSONObject jsonObject = result.get("teacherConfirm");
			if (jsonObject==null){
				Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
			}else{
				// optInt returns 0 when "state" is absent or not numeric, so this switch treats
				// such a reply the same as an explicit 0.
				int state = jsonObject.optInt("state");
				switch (state){
					case 0:
						// The stored confirmation becomes the same weight sum that was sent,
						// unless period clicks changed the fields while the request ran.
						// notifyDataSetChanged then redraws the card, and the finished look
						// follows from confirm_status no longer being 0.
						leave.setConfirm_status(leave.getMorning()+leave.getNoon()+leave.getNight());
						notifyDataSetChanged();
						break;
					default:
						// optString falls back to the default text when "msg" is missing, so every
						// non-zero state still shows a toast.
						String message = jsonObject.optString("msg", "获取数据失败，请重试！");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						break;
				}

			}
		};
	};

}
