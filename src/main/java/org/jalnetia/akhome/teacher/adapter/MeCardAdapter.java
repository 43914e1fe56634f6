/*
 * Builds the rows of a timeline list whose entries are the marker strings "vip" and "END" or Card
 * objects, inflating a fresh view for every row: a profile header, a closing row, or one of four
 * card layouts chosen by the card type. Photo grids inside cards are fed by GridviewAdapter and
 * GridviewCookAdapter, and taps open ShowPicActivity with the image URLs. The collect button
 * starts a MyRunnable on a new thread, which stores the server reply in the shared result map and
 * sends a message. The handler then reads that map on its own thread, toggles the card and
 * refreshes the list.
 */
package org.jalnetia.akhome.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.activity.PersonalActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.ShowPicActivity;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.Card;
import org.jalnetia.akhome.teacher.bean.Photo;
import org.jalnetia.akhome.teacher.bean.Schedule;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.ShareShow;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MeCardAdapter extends BaseAdapter {

	/**
	 * All rows share this one formatter, and the pattern keeps its leading space, so a time is
	 * shown as " 08:05".
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			" HH:mm");// 时间格式化（显示小时和分钟）
	/**
	 * It is built with the no-argument constructor, so it delivers to the Looper of the thread
	 * that creates the adapter; MyRunnable sends its message here so that the toast and
	 * notifyDataSetChanged run on that thread and not on the worker.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// The progress dialog opened by the collect click is closed first, whatever the reply
			// is.
			DialogShow.closeDialog();
			Card card = (Card) msg.obj;
			switch (msg.what) { // 获取消息
			case 0: // 收藏
				// This reads the reply that MyRunnable stored in the shared result field just
				// before sending the message; a null entry is reported as a network error.
				JSONObject jsonObject = result.get("Addcollect");
				int state;
				if (jsonObject == null) {
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					state = jsonObject.optInt("state");
					switch (state) {
					case 0: // 收藏成功
					{
						// This flips the flag, so 0 becomes 1 (collected) and 1 becomes 0; the
						// same request therefore toggles both ways, and the toast wording is
						// chosen from the new value.
						int i = (card.getCollect() + 1) % 2;
						card.setCollect(i);
						notifyDataSetChanged();
						String msgstr = "收藏成功！";
						if (card.getCollect() == 0) {
							msgstr = "已取消收藏！";
						}
						Toast.makeText(context, msgstr, Toast.LENGTH_SHORT)
								.show();
					}
						break;
					default:// 收藏或取消收藏失败
					{
						// The server's msg text is used when present; otherwise the fallback is
						// chosen from the unchanged flag, where 0 means the attempt was to
						// collect.
						String msgstr = jsonObject.optString("msg",
								card.getCollect() == 0 ? "收藏失败，请重试！"
										: "取消收藏失败，请重试！");
						Toast.makeText(context, msgstr, Toast.LENGTH_SHORT)
								.show();
					}
						break;
					}
				}
				break;
			default:// 标记已读
			{
				// This is the mark-as-read path: only a state of 0 sets isread to 1 and refreshes
				// the list, and any other reply, or none, is ignored without a toast.
				JSONObject jsonObject1 = result.get("Updateisread");
				if (jsonObject1 != null) {
					state = jsonObject1.optInt("state");
					switch (state) {
					case 0: // 更新已读状态成功
					{
						card.setIsread(1);
						notifyDataSetChanged();
					}
						break;
					}
				}
			}
				break;
			}

		}
	};

	private ShareShow showShare;// 分享

	/**
	 * MyRunnable writes this on the worker thread and the handler reads it; it holds only the
	 * latest reply, keyed by request name such as Addcollect.
	 */
	private Map<String, JSONObject> result;

	/**
	 * The list is mixed: the strings "vip" and "END" mark the header and footer rows, and every
	 * other entry is cast to Card in getView.
	 */
	private List<Object> cardList;

	private Context context;

	public MeCardAdapter(Context context, List<Object> cardList) {
		this.context = context;
		this.cardList = cardList;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type;
		// These stay null for layouts that have no share or collect button, such as the message
		// card, so the listener wiring after the switch skips them.
		ImageButton btshare = null;// 分享
		ImageButton btcollect = null;// 收藏
		Object o = cardList.get(position);
		// Every branch overwrites the recycled view argument, so each row is inflated anew and no
		// holder is kept.
		if ("vip".equals(o)) {
			view = LayoutInflater.from(context).inflate(R.layout.vip_activity,
					null);

			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context);
			ImageView imageHead = (ImageView) view
					.findViewById(R.id.vip_head_image1);
			TextView userName = (TextView) view.findViewById(R.id.head_username);
			TextView userSchool = (TextView) view
					.findViewById(R.id.head_userschool);
			// The header data comes from the logged-in user held by the application, not from the
			// list entry.
			String head = AnkangHomeApplication.getInst().getLoginUser().getImg();
			String name = AnkangHomeApplication.getInst().getLoginUser().getName();
			
			asyncImageLoader.loadImage(head, imageHead);
			// School and class are joined and the "班" suffix is added; for example, school "A" and
			// class "3" give "A3班".
			String school = AnkangHomeApplication.getInst().getLoginUser()
					.getSchool()
					+ AnkangHomeApplication.getInst().getLoginUser().getClas()
					+ "班";
			userName.setText(name);
			userSchool.setText(school);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, PersonalActivity.class);
					context.startActivity(intent);
				}

			});

		} else if ("END".equals(cardList.get(position))){// 显示更多
			view = LayoutInflater.from(context).inflate(R.layout.xml_end_card,
					null);
		} else {
			final Card card = (Card) cardList.get(position);
			// The timestamp is a decimal string in seconds, multiplied by 1000 to get the epoch
			// milliseconds that Date needs; for example, "3600" becomes 3600000 ms. A value that
			// is not numeric makes parseLong throw NumberFormatException.
			String strDate = DATE_FORMAT.format(new Date(Long.parseLong(card
					.getTimestamp()) * 1000));
			type = card.getType();
			switch (type) {
			case 1:
				// 我的动态
				view = LayoutInflater.from(context).inflate(
						R.layout.dynamic_card, null);
				final List<String> pList = new ArrayList<String>();
				ImageView oneImage = (ImageView) view
						.findViewById(R.id.image_one);
				GridView gridview = (GridView) view.findViewById(R.id.gridview);
				btshare = (ImageButton) view.findViewById(R.id.teacher_card_share);
				btcollect = (ImageButton) view.findViewById(R.id.teacher_card_collect);

				TextView teacher_card_text = (TextView) view
						.findViewById(R.id.teacher_card_text);
				teacher_card_text.setText(card.getContent());
				TextView teacher_card_time = (TextView) view
						.findViewById(R.id.teacher_card_time);
				teacher_card_time.setText(strDate);

				// Exactly one photo is shown in a single large ImageView, and the whole card
				// becomes clickable. Any other count, including zero, shows the grid instead, and
				// the grid stays empty when there are no photos.
				if (card.getTrends().size() == 1) {
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
							context);
					String picImageOne = card.getTrends()
							.get(0).getPhoto1();
					asyncImageLoader.loadImage(picImageOne, oneImage);
					oneImage.setVisibility(View.VISIBLE);
					pList.add(picImageOne);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// At click time the URLs are rebuilt from the card and copied into an
							// ArrayList, the type that putExtra accepts for a string list.
							List<String> urllist = new ArrayList<String>();
							for (Photo s : card.getTrends()) {
								urllist.add(s.getPhoto1());
							}
							ArrayList<String> sl = new ArrayList<String>();
							sl.addAll(urllist);
							Intent intent = new Intent();
							intent.putExtra("paths", sl);
							intent.putExtra("requestType", 1);// 图片来自网络
							intent.setClass(context, ShowPicActivity.class);
							context.startActivity(intent);

						}
					});

				} else {
					gridview.setVisibility(View.VISIBLE);
					for (int i = 0; i < card.getTrends().size(); i++) {
						pList.add(card.getTrends().get(i).getPhoto1());
					}

					gridview.setAdapter(new GridviewAdapter(context, pList));

					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							List<String> urllist = new ArrayList<String>();
							for (Photo s : card.getTrends()) {
								urllist.add(s.getPhoto1());
							}
							ArrayList<String> sl = new ArrayList<String>();
							sl.addAll(urllist);
							Intent intent = new Intent();
							intent.putExtra("paths", sl);
							// The position of the tapped cell is passed as index, along with the
							// full list of URLs.
							intent.putExtra("index", position);
							intent.putExtra("requestType", 1);// 图片来自网络
							intent.setClass(context, ShowPicActivity.class);
							context.startActivity(intent);
						}
					});
				}

				break;
			case 2:
				// 我的食谱
				view = LayoutInflater.from(context).inflate(
						R.layout.cookbook_card, null);
				final List<String> pList1 = new ArrayList<String>();

				GridView gridview1 = (GridView) view
						.findViewById(R.id.gridview_cookbook);

				ImageView cookImage = (ImageView) view
						.findViewById(R.id.image_cookbook);
				TextView cookbook_card_time = (TextView) view
						.findViewById(R.id.cookbook_card_time);
				cookbook_card_time.setText(strDate);
				btshare = (ImageButton) view
						.findViewById(R.id.cookbook_card_share);
				btcollect = (ImageButton) view.findViewById(R.id.cookbook_card_collect);
				
				ImageView image_cookbook_m = (ImageView) view
						.findViewById(R.id.image_cookbook_m);
				// The meal type picks the banner image and colour: 1 gives the morning style, 2
				// the noon style, and every other value, not only 3, the evening style.
				int findtype = card.getFoodinfo().getType(); //1.早餐 2.中餐 3.晚餐
				if (findtype == 1) {
					image_cookbook_m.setImageResource(R.drawable.morning_cookbook);
					image_cookbook_m.setBackgroundColor(Color.parseColor("#cb6968"));
				} else if(findtype == 2){
					image_cookbook_m.setImageResource(R.drawable.noon_cookbook);
					image_cookbook_m.setBackgroundColor(Color.parseColor("#dc9279"));
				}else {
					image_cookbook_m.setImageResource(R.drawable.night_cookbook);
					image_cookbook_m.setBackgroundColor(Color.parseColor("#8b94a5"));
				}

				// This listener is attached before the grid has an adapter, and it can fire only
				// when the multi-image branch below makes the grid visible and fills it.
				gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent intent = new Intent();
						// The food info image list is passed as it is, and the position of the
						// tapped cell goes along as index.
						intent.putExtra("paths", card.getFoodinfo().getImg());
						intent.putExtra("index", position);
						intent.putExtra("requestType", 1);// 0 图片来自本地 1 图片来自网络
						intent.setClass(context, ShowPicActivity.class);
						context.startActivity(intent);

					}
				});

				// The rule is the same as for the dynamic card: one image shows large, and zero or
				// several images go to the grid.
				if (card.getFoodinfo().getImg().size() == 1) {
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
							context);
					String picImageOne = card.getFoodinfo().getImg().get(0);
					asyncImageLoader.loadImage(picImageOne, cookImage);
					cookImage.setVisibility(View.VISIBLE);
					pList1.add(picImageOne);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("paths", card.getFoodinfo().getImg());
							intent.putExtra("requestType", 1);// 0 图片来自本地 1
																		// 图片来自网络
							intent.setClass(context, ShowPicActivity.class);
							context.startActivity(intent);
						}
					});

				} else {
					gridview1.setVisibility(View.VISIBLE);
					gridview1.setAdapter(new GridviewCookAdapter(context, card
							.getFoodinfo().getImg()));
				}

				break;
			case 3:
				// 我的消息
				view = LayoutInflater.from(context).inflate(
						R.layout.news_card, null);
				TextView news_card_text = (TextView) view
						.findViewById(R.id.news_card_text);
				news_card_text.setText(card.getContent());
				TextView news_card_time = (TextView) view
						.findViewById(R.id.news_card_time);
				news_card_time.setText(strDate);

				break;
			case 4:
				// 我的课程表
				view = LayoutInflater.from(context).inflate(
						R.layout.class_card, null);
				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.class_card_layout);
				btshare = (ImageButton) view.findViewById(R.id.class_card_share);
				btcollect = (ImageButton) view.findViewById(R.id.class_card_collect);

				// One class_book row is inflated for each schedule entry and appended in list
				// order, with the time beside the course name.
				for (int i = 0; i < card.getSchedule().size(); i++) {
					View view1 = LayoutInflater.from(context).inflate(
							R.layout.class_book, null);
					TextView class_book_time = (TextView) view1
							.findViewById(R.id.classtext_time);
					class_book_time.setText(card.getSchedule().get(i)
							.getPtime());
					TextView class_book_text = (TextView) view1
							.findViewById(R.id.classtext_content);
					class_book_text.setText(card.getSchedule().get(i)
							.getCourse());
					linearLayout.addView(view1);
				}
				TextView class_card_text = (TextView) view
						.findViewById(R.id.class_card_text);
				class_card_text.setText(AnkangHomeApplication.getInst()
						.getLoginUser().getClas()
						+ "班小朋友们的课程");

				TextView class_card_time = (TextView) view
						.findViewById(R.id.class_card_time);
				class_card_time.setText(strDate);
				break;
			default:
				// 不认识的卡片类型没有布局，显示为空行
				return new View(context);
			}
			// When the previous row is also a Card, the time_axis view gets new params (wrap
			// width, full height, no margins) that replace those from the XML. The first row, and
			// a card that follows the vip header, keep the layout's own params.
			if ((position - 1) >= 0) {
				if (cardList.get(position - 1) instanceof Card) {
					View view1 = view.findViewById(R.id.time_axis);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.setMargins(0, 0, 0, 0);
					view1.setLayoutParams(lp);
				}
			}
			
			// 分享按钮点击事件
			if (btshare != null) {
				btshare.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// The Handler is created inside onClick on the UI thread, so the share
						// dialog is posted to run after the current click dispatch finishes.
						new Handler().post(new Runnable() {
	
							@Override
							public void run() {
								// 显示分享对话框
								ShareShow.showShare(context, true, null);
							}
						});
					}
	
				});
			}
	
			if (btcollect != null) {// 收藏按钮点击事件
				// A collected card shows the highlighted icon; an uncollected one keeps the
				// layout's default background, because every row is freshly inflated.
				if (card.getCollect() == 1) {
					btcollect.setBackgroundResource(R.drawable.enshrine_hover);
				}
				btcollect.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// The dialog text is chosen from the current flag, and the handler closes
						// the dialog when the worker's reply arrives.
						DialogShow.showRoundProcessDialog(context,
							card.getCollect() == 0 ? "正在收藏…"
									: "正在取消收藏…");
						// The network call runs off the UI thread; a what of 0 selects the collect
						// request in MyRunnable and the matching branch in the handler.
						new Thread(new MyRunnable(0, card)).start();
					}
				});
			}
		}
		return view;
	}

	/**
	 * Appends in place and ignores null or empty input. It does not notify, so the list redraws
	 * only after notifyDataSetChanged is called.
	 */
	public void addItemList(List<Object> objList) {
		if (objList != null && objList.size() > 0) {
			this.cardList.addAll(objList);
		}
	}

	// 在后台线程请求网络，结果交给handler处理
	private class MyRunnable implements Runnable {
		/**
		 * 0 means the collect toggle and any other value means mark-as-read; the same code is sent
		 * back as msg.what so that the handler picks the matching branch.
		 */
		private int what;
		private Card card;

		public MyRunnable(int what, Card card) {
			this.what = what;
			this.card = card;
		}

		@Override
		public void run() {
			switch (what) {// 获取不同信息
			case 0:
				// 收藏或取消收藏
				result = HttpDataService.addCollect(card.getCardid());
				break;
			default:
				// 更新已读状态
				result = HttpDataService.updateIsread(card.getCardid());
				break;
			}
			// obtainMessage ties the message to handler, so sendToTarget delivers it on the
			// handler's thread with the card attached as obj.
			Message msg = handler.obtainMessage();// 获取消息
			msg.what = what;// 把信息传出去
			msg.obj = card;
			msg.sendToTarget();// 发送
		}
	}

}
