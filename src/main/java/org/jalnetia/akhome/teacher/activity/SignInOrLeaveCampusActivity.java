/*
 * Records sign-in (type 0) or campus leaving (type 1) for a class's children on a given date.
 * loadData runs LoadDataOrSubmitRunnable(0) on a background thread; it fetches the children into
 * the inherited result and posts a message that httpHandlerResultData handles on the handler's
 * thread. That handler fills the lists, preselects children already recorded, and builds the grid.
 * Taps toggle a child's selection, and deselecting one opens a dialog that records a reason. The
 * finish button runs LoadDataOrSubmitRunnable(1), which sends the selected uids plus the reason
 * entries, and a success state closes the activity. The selection lists are shared by the UI code,
 * the grid adapter and the submitting thread.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jalnetia.akhome.teacher.adapter.BabyGridAdapter;
import org.jalnetia.akhome.teacher.bean.Children;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.json.JSONObject;

/**
 * 宝宝签到或离园
 */
@SuppressLint("HandlerLeak")
public class SignInOrLeaveCampusActivity extends MyActivity implements
		AdapterView.OnItemClickListener {
	private TextView topRight;
	private View topLeft;
	private TextView title;
	private GridView babyGrid;
	private BabyGridAdapter adapter;
	private TextView title_content_item1;
	private TextView title_content_item2;
	private TextView numView;
	private TextView numTextView;
	// 班级宝宝列表
	private List<Children> childrens = new ArrayList<Children>();
	/**
	 * Children not on leave (askForLeave == 0); it is the base of the "not yet" count.
	 */
	private List<Children> signInchildrens = new ArrayList<Children>();
	// 选中宝宝列表
	private List<Children> selectedChildrens = new ArrayList<Children>();
	/**
	 * Children deselected and then given a reason in the dialog; the submit step sends them as
	 * uid|||index entries.
	 */
	private List<Children> selectedReasonChildrens = new ArrayList<Children>();
	// 未到院宝宝数
	private TextView num4;
	private TextView title_content_item4;

	private int type = 0; // 默认是入园，1为离园

	private Date date;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_or_leave_campus);
		type = getIntent().getExtras().getInt("type");
		date = (Date) getIntent().getExtras().getSerializable("date");
		System.out.println("date---------------------------->" + date);
		topLeft = findViewById(R.id.topbar_left_img);
		topLeft.setBackgroundResource(R.drawable.goback);
		title = (TextView) findViewById(R.id.title);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		topRight.setText(getResources().getString(R.string.finish));
		title_content_item1 = (TextView) findViewById(R.id.title_content_item1);
		title_content_item2 = (TextView) findViewById(R.id.title_content_item2);
		numView = (TextView) findViewById(R.id.num);
		numTextView = (TextView) findViewById(R.id.num_text);
		num4 = (TextView) findViewById(R.id.num4);
		title_content_item4 = (TextView) findViewById(R.id.title_content_item4);
		babyGrid = (GridView) findViewById(R.id.baby_grid);
		// Only today's date is editable: grid taps and the finish button are wired only here.
		// Other dates show the date in numTextView and disable it.
		if (AnkangUtils.compareDateByDay(date) == 0) {
			babyGrid.setOnItemClickListener(this);
			topRight.setVisibility(View.VISIBLE);
			numTextView.setVisibility(View.VISIBLE);
			title_content_item1.setVisibility(View.VISIBLE);
		} else {
			numTextView.setText(AnkangUtils.convertDate(date));
			numTextView.setEnabled(false);
			numTextView.setVisibility(View.VISIBLE);
			title_content_item1.setVisibility(View.VISIBLE);
		}
		topLeft.setVisibility(View.VISIBLE);
		if (type == 0) {
			title.setText("签到");
			title_content_item1.setText("请选择签到的宝宝");
			title_content_item2.setVisibility(View.GONE);
			numView.setVisibility(View.GONE);
		} else {
			title.setText("离园");
			title_content_item1.setText("请选择离园的宝宝");
			title_content_item2.setVisibility(View.GONE);
			numView.setVisibility(View.GONE);
		}
		title.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogShow.showRoundProcessDialog(
						SignInOrLeaveCampusActivity.this, "正在操作…");
				// Any what other than 0 takes the submit branch of the runnable.
				new Thread(new LoadDataOrSubmitRunnable(1)).start();
			}
		});
		loadData();
	}

	private AlertDialog mDialog;

	/**
	 * Back pressed while the reason dialog is open dismisses it. Returning false leaves the key
	 * event to the dialog's default handling.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				mDialog.dismiss();
			}
			return false;
		}
	};
	/**
	 * onItemClick sets these three before opening the dialog, and the dialog's option handlers
	 * write to the tapped child and its cell label through them.
	 */
	private Children selectedReasonChild;
	private TextView selectedReasonLeave;
	private ImageView selectedReasonMask;

	/**
	 * The layout is set after show(), so it replaces the content the AlertDialog sets up when
	 * shown. The sign-in and sign-out dialogs share the option view ids.
	 */
	private void checkReasonDialog() {
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCancelable(true);
		mDialog.show();
		if (type == 0) {
			mDialog.setContentView(R.layout.signin_reason_dialog);
		} else {
			mDialog.setContentView(R.layout.signout_reason_dialog);
		}
		ImageView del = (ImageView) mDialog.findViewById(R.id.remind_del);
		LinearLayout inspect1 = (LinearLayout) mDialog
				.findViewById(R.id.inspect_morning_dialog);
		LinearLayout inspect2 = (LinearLayout) mDialog
				.findViewById(R.id.inspect_noon_dialog);
		LinearLayout inspect3 = (LinearLayout) mDialog
				.findViewById(R.id.inspect_night_dialog);

		// Each option stores a numeric reason index and its text on the child, adds the child to
		// selectedReasonChildrens, and shows the text on the cell. Only the index is sent when
		// submitting.
		inspect1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					selectedReasonChild.setSignInReasonIndex(1);
					selectedReasonChild.setSignInReason("病假");
				} else {
					selectedReasonChild.setSignOutReasonIndex(1);
					selectedReasonChild.setSignOutReason("滞留");
				}
				selectedReasonChildrens.add(selectedReasonChild);
				selectedReasonLeave.setVisibility(View.VISIBLE);
				selectedReasonLeave.setText(type == 0 ? selectedReasonChild
						.getSignInReason() : selectedReasonChild.getSignOutReason());
				mDialog.dismiss();
			}
		});
		inspect2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					selectedReasonChild.setSignInReasonIndex(2);
					selectedReasonChild.setSignInReason("事假");
				} else {
					selectedReasonChild.setSignOutReasonIndex(2);
					selectedReasonChild.setSignOutReason("其他");
				}
				selectedReasonChild.setSignInReasonIndex(2);
				selectedReasonChildrens.add(selectedReasonChild);
				selectedReasonLeave.setVisibility(View.VISIBLE);
				selectedReasonLeave
						.setText(type == 0 ? selectedReasonChild.getSignInReason()
								: selectedReasonChild.getSignOutReason());
				mDialog.dismiss();
			}
		});
		inspect3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					selectedReasonChild.setSignInReasonIndex(3);
					selectedReasonChild.setSignInReason("其他");
				}
				selectedReasonChildrens.add(selectedReasonChild);
				selectedReasonLeave.setVisibility(View.VISIBLE);
				selectedReasonLeave
						.setText(selectedReasonChild.getSignInReason());
				mDialog.dismiss();
			}
		});
		// Closing without picking leaves the child deselected with no reason entry.
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		DialogShow.showRoundProcessDialog(this, "正在加载…");
		new Thread(new LoadDataOrSubmitRunnable(0)).start();
	}

	@Override
	public void httpHandlerResultData(Message msg) {
		String message;
		JSONObject json;
		int state;
		switch (msg.what) {
		case 0:
			if (result != null && result.size() > 0) {
				json = result.values().iterator().next();
				state = json.optInt("state");
				switch (state) {
				case 0:
					String data = json.optString("data");
					if (data != null && data.length() > 0) {
						// data is a JSON array that Gson turns into a Children list.
						List<Children> list = GsonHandler.getGson().fromJson(data,
								new TypeToken<List<Children>>() {
								}.getType());
						if (list != null && list.size() > 0) {
							childrens.addAll(list);
							// 去掉请假宝宝
							signInchildrens.clear();
							for (Children children : list) {
								if (children.getAskForLeave() == 0) {
									signInchildrens.add(children);
								}
							}
							// Preselects children already recorded for this mode who are not on
							// leave. For example, with 20 children, 2 on leave and 5 already
							// signed in, numView shows 5 and num4 shows 18 − 5 = 13.
							if (type == 0) {
								for (Children chi : list) {
									if (chi.getSignin() != 0) {
										if (chi.getAskForLeave() == 0) {
											selectedChildrens.add(chi);
										}
									}
								}
								title_content_item2.setVisibility(View.VISIBLE);
								numView.setVisibility(View.VISIBLE);
								// Tapping the count text clears every selection and reason, resets
								// the counts, and redraws the grid from the cleared list.
								numTextView
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												selectedChildrens.clear();
												selectedReasonChildrens.clear();
												numView.setText(selectedChildrens
														.size() + "");
												num4.setText(signInchildrens.size()
														- selectedChildrens.size()
														+ "");
												adapter.notifyDataSetChanged();
											}
										});
								title_content_item1.setText("签到");
								numView.setText(selectedChildrens.size() + "");
								title_content_item2.setText("人  未签到");
								num4.setText((signInchildrens.size() - selectedChildrens.size())
										+ "");
								title_content_item4.setText("人");
							} else {
								for (Children chi : list) {
									if (chi.getSignout() != 0) {
										if (chi.getAskForLeave() == 0) {
											selectedChildrens.add(chi);
										}
									}
								}
								title_content_item2.setVisibility(View.VISIBLE);
								numView.setVisibility(View.VISIBLE);
								numTextView
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												selectedChildrens.clear();
												selectedReasonChildrens.clear();
												numView.setText(selectedChildrens
														.size() + "");
												num4.setText(signInchildrens.size()
														- selectedChildrens.size()
														+ "");
												adapter.notifyDataSetChanged();
											}
										});
								title_content_item1.setText("离园");
								numView.setText(selectedChildrens.size() + "");
								title_content_item2.setText("人  未离园");
								num4.setText((signInchildrens.size() - selectedChildrens.size())
										+ "");
								title_content_item4.setText("人");
							}
							// The adapter gets the same selectedChildrens list, so later changes
							// to it show after notifyDataSetChanged.
							adapter = new BabyGridAdapter(this, childrens,
									selectedChildrens, type);
							babyGrid.setAdapter(adapter);
						}
					} else {
						Toast.makeText(this, "没有数据！", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				default:
					message = json.optString("msg", "获取数据失败，请重试！");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			if (result != null && result.size() > 0) {
				json = result.values().iterator().next();
				state = json.optInt("state");
				switch (state) {
				case 0:
					Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
					// A successful submit closes the screen.
					finish();
					break;
				default:
					message = json.optString("msg", "操作失败，请重试！");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes childrens, the same list the adapter was given.
		Children children = childrens.get(position);
		selectedReasonChild = children;
		selectedReasonMask = (ImageView) view.findViewById(R.id.mask);
		selectedReasonLeave = (TextView) view.findViewById(R.id.leave);
		// Children on leave cannot be toggled.
		if (children.getAskForLeave() == 1) {
		    return;
		}
		// Only children not yet recorded on the server in this mode can be toggled; preselected
		// ones stay selected.
		if ((type == 0 && children.getSignin() == 0)
				|| ((type != 0 && children.getSignout() == 0))) {
			// Deselecting a child asks for a reason and shows the unchecked mark.
			if (selectedChildrens.contains(children)) {
				selectedChildrens.remove(children);
				checkReasonDialog();
				selectedReasonMask.setBackgroundResource(R.drawable.radio);
			} else {
				// Selecting a child again drops its reason and hides the label, so the submit loop
				// skips it because its reason is empty.
				if (selectedReasonChildrens.contains(children)) {
					selectedReasonChildrens.remove(children);
					children.setSignInReason("");
					children.setSignOutReason("");
					selectedReasonLeave.setVisibility(View.GONE);
				}
				selectedChildrens.add(children);
				selectedReasonMask
						.setBackgroundResource(R.drawable.radio_checked);
			}

			// For example, with 18 eligible children and 6 selected, the counts show "6" and "12".
			numView.setText(selectedChildrens.size() + "");
			num4.setText(signInchildrens.size() - selectedChildrens.size() + "");
		}
	}

	/**
	 * Runs network work off the UI thread, stores the response in the inherited result, and posts
	 * a message carrying the same what to httpHandler.
	 */
	private class LoadDataOrSubmitRunnable implements Runnable {

		private int what;

		public LoadDataOrSubmitRunnable(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 0:
				String check;
				if (type == 0) {
					check = "in";
				} else {
					check = "out";
				}
				result = HttpDataService.getClassChildren(
						AnkangUtils.convertDate(date), check);
				break;
			default:
				// The selected children's uids are joined with ",".
				String uids = AnkangUtils.fetchChildrenToString(
						selectedChildrens, ",");
				String reasonuids = "";
				String reason;
				// Each child with a reason adds ",uid|||index", and children with an empty reason
				// are skipped. For example, "11,12" plus child 13 with index 2 gives
				// "11,12,13|||2".
				for (Children children : selectedReasonChildrens) {
					if (type == 0) {
						if (children.getSignInReason().equals("")) {
							continue;
						}
						reason = children.getUid() + "|||" + children.getSignInReasonIndex();
					} else {
						if (children.getSignOutReason().equals("")) {
							continue;
						}
						reason = children.getUid() + "|||" + children.getSignOutReasonIndex();
					}
					reasonuids += "," + reason;
				}
				uids += reasonuids;
				result = HttpDataService
						.signin(type == 0 ? "in" : "out", uids);
				break;
			}
			// Copying what into the message tells httpHandlerResultData whether this was a load or
			// a submit.
			Message msg = httpHandler.obtainMessage();
			msg.what = what;
			msg.sendToTarget();
		}
	}
}
