/*
 * Shows two tabs, a weekly meal plan (breakfast, lunch and dinner cards for each weekday) and a
 * monthly course-table image, and lets the user take or pick a photo and upload it for the week or
 * month on screen. A tab click sets `type`. loadDateFood or loadDateCourse then works out the
 * period and calls loadData, which runs LoadDataRunnable on a new thread. The runnable stores the
 * server reply in the `result` map and posts a message whose `what` equals the request kind, so
 * httpHandlerResultData can render it through showFoodView or showCourse. Photos go from
 * popupWindow to the camera or SelectPicGroupActivity, then through onActivityResult into `imgs`,
 * and upSendBackg turns the send button into an upload trigger (request 2 or 3). The view fields
 * are rebuilt on every render, and calendarFromDate must exist before the first food render, which
 * onCreate ensures.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jalnetia.akhome.teacher.R;
import org.jalnetia.akhome.teacher.bean.CookBook;
import org.jalnetia.akhome.teacher.bean.Course;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.utils.AsyncImageLoader;
import org.jalnetia.akhome.teacher.utils.GsonHandler;
import org.jalnetia.akhome.teacher.view.DialogShow;
import org.jalnetia.akhome.teacher.view.DragImageView;
import org.jalnetia.akhome.teacher.view.RoundedImageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 园务助手
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class DirectorAssistantActivity extends MyActivity implements
		OnClickListener {
	// Back arrow in the top bar; its click listener finishes the activity.
	private View topLeft;
	private LinearLayout addFood;
	private LinearLayout send;
	private TextView title;
	// Starts as the food tab header; showFoodView later reassigns it to the inflated food layout,
	// while the header keeps the click listener attached in onCreate.
	private View foodView;
	// Course tab header; clicking it switches `type` to 1 and loads the current month.
	private View classView;
	// Indicator under the food tab; the tab listeners keep exactly one of this and imageClass
	// visible.
	private ImageView imageFood;
	private ImageView imageClass;
	// Read by loadData and by the send button to choose which request kind to start, so it must be
	// set before either runs.
	private int type = 0;// 0:食谱-food 1:课程表-course
	// Container whose children are replaced on every render: the food layout in food mode, the
	// course_no layout in course mode.
	private LinearLayout addView;
	private LayoutInflater layoutInflater;
	// Weekday labels of the food layout; their text is the key into cookBookMap and their tags,
	// parsed as integers 1 to 5, pick the branch in onClick.
	private TextView week1;
	private TextView week2;
	private TextView week3;
	private TextView week4;
	private TextView week5;
	// Inflated course_no layout, also used as the empty placeholder in food mode; initFoodLayout
	// and showCourse re-inflate it, so face, disCourse, addBt, sendOrAdd, courseImg and send
	// always refer to the newest copy.
	private RelativeLayout courseView;
	private ImageView face;
	private TextView disCourse;
	private ImageView addBt;
	private TextView sendOrAdd;
	// Shows the month's course image, or the photo the user just took or picked, before upload.
	private DragImageView courseImg;
	// Header arrows and date label are shared by both tabs; whichever of showFoodView and
	// showCourse ran last decides whether the arrows step by week or by month.
	private ImageView courseLeft;
	private ImageView courseRight;
	private TextView courseDate;

	// Monday and Friday of the displayed week, computed in loadDateFood and only used to build the
	// header text.
	private Date first;
	private Date last;
	// Header format for the week range: zero-padded month and day with the Chinese month and day
	// markers, joined by a dash in loadDateFood.
	private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	// Header format for the course tab: four-digit year and two-digit month.
	private SimpleDateFormat courseSdf = new SimpleDateFormat("yyyy年MM月");
	private SimpleDateFormat courseSdf1 = new SimpleDateFormat("yyyyMM");
	private long datetime;
	private ImageView foodImage1;
	private ImageView foodImage2;
	private ImageView foodImage3;
	private ImageView foodImage4;
	private TextView foodName1;
	private TextView foodName2;
	private TextView foodName3;
	private TextView foodName4;
	// Month shown in the course tab; moved by lastMonthCourse and nextMonthCourse, compared with
	// the current month in showCourse and used as the upload period.
	private Calendar calendarCourse = Calendar.getInstance();
	// Week shown in the food tab; after loadDateFood it rests on that week's Friday, which is the
	// position lastWeek and nextWeek step from and the time the food upload sends.
	private Calendar calendarFood = Calendar.getInstance();
	private AsyncImageLoader loader;
	// Local file paths waiting to be uploaded. The same list object is handed to upSendBackg and
	// to LoadDataRunnable, and loadData and a successful course upload clear it in place.
	private List<String> imgs = new ArrayList<String>();
	// The meal card most recently inflated by initFoodLayout; breakfast, lunch and dinner all
	// reuse this field for their own card.
	private View foodMorningView;
	private RoundedImageView morningImage;
	private TextView textType;
	private ImageView imageType;
	// Last weekday label returned by getWeekByTimestamp.
	private String week;
	// Label of the weekday whose meals are drawn first after a load; showFoodView fixes it before
	// use.
	private String weekForToday;
	// Bottom sheet offering camera, gallery and cancel; created once in onCreate and shown by
	// MyOnClickListener.
	private PopupWindow popupWindow;
	// Path of the last photo taken or picked; it is also appended to imgs.
	private String picPath;
	// Request codes that onActivityResult matches to tell a camera return from a gallery return.
	private static final int SELECT_PIC_BY_TACK_PHOTO = 3;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 4;
	// Content URI the camera writes into; saved in onSaveInstanceState and restored in onCreate so
	// a recreated activity can still find the photo.
	private Uri photoUri;
	// Passed to the picker as its current selection and cleared when a selection comes back.
	private ArrayList<String> paths = new ArrayList<String>();
	// Built fresh from each course reply: holds the first image address, or type 1 when the month
	// has none.
	private Course course;
	private List<CookBook> cookBooks;
	// Entry currently being rendered; overwritten by each loop iteration in showFoodView and by
	// each weekday lookup in onClick.
	private CookBook cookBook;
	private Calendar calendar = Calendar.getInstance();
	// Restores the camera URI, builds the photo popup and the tab listeners, then loads the food
	// tab for the current week.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity was recreated, for example while the camera app was
		// in front, so the pending photo URI is taken back.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// getWeekByTimestamp writes into this calendar without a null check, so it has to exist
		// before the first reply reaches showFoodView.
		calendarFromDate = Calendar.getInstance();
		setContentView(R.layout.director_assistant);
		layoutInflater = getLayoutInflater();
		// One loader for the whole screen, shared by the meal cards and the course preview.
		loader = new AsyncImageLoader(this);
		topLeft = findViewById(R.id.topbar_left_img);
		title = (TextView) findViewById(R.id.title);
		foodView = findViewById(R.id.director_assistant_food_title);
		classView = findViewById(R.id.director_assistant_class_title);
		imageFood = (ImageView) findViewById(R.id.food_navigation);
		imageClass = (ImageView) findViewById(R.id.class_navigation);
		addView = (LinearLayout) findViewById(R.id.add_view);

		topLeft.setBackgroundResource(R.drawable.goback);
		courseDate = (TextView) findViewById(R.id.course_title_text);
		courseLeft = (ImageView) findViewById(R.id.course_title_left);
		courseRight = (ImageView) findViewById(R.id.course_title_right);

		title.setText("园务助手");
		title.setVisibility(View.VISIBLE);
		topLeft.setVisibility(View.VISIBLE);

		// The popup layout is inflated without a parent because the PopupWindow hosts it, not the
		// activity's view tree.
		View selectPic = this.getLayoutInflater().inflate(R.layout.xml_select_pic,
				null);
		popupWindow = new PopupWindow(selectPic, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Focus plus a non-null background lets the popup receive the back key and be closed by
		// touches outside it.
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		// Camera button: takePhoto starts the capture, and the popup is closed later in
		// onActivityResult.
		selectPic.findViewById(R.id.btn_take_photo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						takePhoto();
					}
				});
		// Gallery button: pickPhoto opens the picker limited to one image.
		selectPic.findViewById(R.id.btn_pick_photo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pickPhoto();
					}
				});
		// Cancel only closes the popup; imgs and the send button stay as they were.
		selectPic.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
		// A tap on the popup's background, outside its buttons, also closes it.
		selectPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		topLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Food tab: `type` is set before loading because loadData reads it, and the week is reset
		// to the one holding today rather than the last week browsed.
		foodView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 0;
				imageFood.setVisibility(View.VISIBLE);
				imageClass.setVisibility(View.GONE);
				loadDateFood(new Date());

			}
		});
		// Course tab: switches to request kind 1 and resets to the current month.
		classView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				imageClass.setVisibility(View.VISIBLE);
				imageFood.setVisibility(View.GONE);
				loadDateCourse(new Date());
			}
		});
		// First screen after creation is the food tab for the current week, matching the initial
		// value of `type`.
		loadDateFood(new Date());

	}

	// Clears unsent picks, shows the progress dialog and starts a request on a new thread; the
	// runnable copies `type` now, so switching tabs mid-request does not change which request
	// runs. For example type 1 with a month value calls getCoursetmp.
	private void loadData(long date) {
		imgs.clear();
		DialogShow.showRoundProcessDialog(DirectorAssistantActivity.this,
				"正在加载…");
		// imgs is passed as the same list object, not a copy; for fetch kinds 0 and 1 the runnable
		// never reads it.
		new Thread(new LoadDataRunnable(date, type, imgs)).start();
	}

	// Runs on the handler's thread once LoadDataRunnable has stored its reply; msg.what equals the
	// request kind: 0 menu fetch, 1 course fetch, 2 menu upload, anything else course upload. Each
	// branch reads its own key from `result`, and a missing key is reported as a network failure.
	@Override
	public void httpHandlerResultData(Message msg) {
		switch (msg.what) {
		case 0:
			// Both collections are cleared before parsing, so nothing from the previous week
			// survives; on a missing reply the old cards stay on screen, but tapping a weekday
			// label then finds nothing and shows the placeholder.
			cardList.clear();
			cookBookMap.clear();
			JSONObject jsonFood = result.get("getDietarytmp");
			if (jsonFood == null) {
				Toast.makeText(DirectorAssistantActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// optInt returns 0 when "state" is absent, so a reply without that field takes the
			// success path.
			int state = jsonFood.optInt("state");
			switch (state) {
			case 0:
				JSONArray data = jsonFood.optJSONArray("data");
				// A missing or empty data array draws an empty week, the placeholder and
				// highlighted labels, instead of leaving the old week on screen.
				if (data != null && data.length() > 0) {
					try {
						// Gson builds CookBook objects straight from the array text through a
						// TypeToken, because a generic List type cannot be passed as a plain
						// class.
						cookBooks = GsonHandler.getGson().fromJson(data.toString(),
								new TypeToken<List<CookBook>>() {
								}.getType());
						// If the parsed list is null or empty nothing is redrawn here, and the
						// screen keeps its earlier content.
						if (cookBooks != null && cookBooks.size() > 0) {
							
							cardList.addAll(cookBooks);
							// showFoodView runs inside the try, so an exception there, such as a
							// timestamp that is not a number, is caught and printed and the page
							// stays as far as it got.
							showFoodView(cardList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					showFoodView(new ArrayList<Object>());
				}
				return;
			default:

				break;
			}
			// Uses the server's message when present, otherwise a generic retry hint.
			String message = jsonFood.optString("msg", "获取数据失败，请重试！");
			Toast.makeText(DirectorAssistantActivity.this, message, Toast.LENGTH_SHORT).show();
			// 旧一周的菜谱已清空，页面同样重画
			showFoodView(new ArrayList<Object>());
			return;
		case 1:
			cardList.clear();
			// The course branch clears cardList only; cookBookMap is left as it was because the
			// course view does not read it.
			JSONObject jsonCourse = result.get("getCoursetmp");
			if (jsonCourse == null) {
				Toast.makeText(DirectorAssistantActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			int state1 = jsonCourse.optInt("state");
			switch (state1) {
			case 0:
				// Only the first entry of "imgs" is shown; any further images in the reply are
				// ignored.
				JSONArray data = jsonCourse.optJSONArray("imgs");
				course = new Course();
				if (data != null && data.length() > 0) {
					
					try {
						course.setImgs(data.get(0).toString());
						showCourse(course);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					// No image for this month: type 1 marks the course as empty before showCourse
					// draws it.
					course.setType(1);
					showCourse(course);
				}

				break;

			default:
				// A non-zero state leaves the previous view on screen and only shows the message.
				String message1 = jsonCourse.optString("msg", "获取数据失败，请重试！");
				Toast.makeText(DirectorAssistantActivity.this, message1,
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			return;
		case 2:
			// Reply to a menu upload started from the send button with request kind 2.
			JSONObject setDietarytmp = result.get("setDietarytmp");
			if (setDietarytmp == null) {
				Toast.makeText(DirectorAssistantActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();

				break;
			}

			int state2 = setDietarytmp.optInt("state");
			switch (state2) {
			case 0:
				Toast.makeText(DirectorAssistantActivity.this, "操作成功！", Toast.LENGTH_LONG).show();
				// A successful menu upload closes the whole screen instead of redrawing it.
				finish();

				break;

			default:
				String message2 = setDietarytmp.optString("msg", "获取数据失败，请重试！");
				Toast.makeText(DirectorAssistantActivity.this, message2,
						Toast.LENGTH_SHORT).show();
				break;
			}
			return;
		default:
			// Every other value of msg.what lands here; LoadDataRunnable only sends 3 besides the
			// cases above, the course upload reply.
			JSONObject json = result.get("setCoursetmp");
			if (json == null) {
				Toast.makeText(DirectorAssistantActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			int state3 = json.optInt("state");
			switch (state3) {
			case 0:
				Toast.makeText(DirectorAssistantActivity.this, "操作成功！", Toast.LENGTH_LONG).show();
				// After a successful course upload the layout returns to edit mode, and clearing
				// imgs before upSendBackg makes the send button open the photo popup again.
				addBt.setBackgroundResource(R.drawable.course_write);
				face.setVisibility(View.GONE);
				disCourse.setVisibility(View.GONE);
				courseImg.setVisibility(View.VISIBLE);
				sendOrAdd.setText("编辑");
				imgs.clear();
				
				
				upSendBackg(imgs);

				break;

			default:
				String message2 = json.optString("msg", "获取数据失败，请重试！");
				Toast.makeText(DirectorAssistantActivity.this, message2,
						Toast.LENGTH_SHORT).show();
				break;
			}		
		}
	}
	// Entries of the loaded week as parsed from the reply; showFoodView casts each element back to
	// CookBook.
	private List<Object> cardList = new ArrayList<Object>();
	// Maps a weekday label such as 周三 to that day's CookBook; a later entry for the same weekday
	// replaces an earlier one.
	private HashMap<String, Object> cookBookMap = new HashMap<String, Object>();
	// Rebuilds the whole food page: a fresh placeholder, the inflated week layout, the highlighted
	// first label, the weekday index, the first day's meal cards and the arrow and label
	// listeners.
	private void showFoodView(List<Object> cardList) {
		
		addView.removeAllViews();
		// Inflates the placeholder first, so courseView and its child fields exist before the
		// empty branches below use them.
		initFoodLayout();
		layoutInflater = getLayoutInflater();
		// From here on the foodView field holds this layout, not the tab header.
		foodView = (LinearLayout) layoutInflater.inflate(R.layout.food, null);
		addView.addView(foodView);
		week1 = (TextView) foodView.findViewById(R.id.food_week_item1);
		week2 = (TextView) foodView.findViewById(R.id.food_week_item2);
		week3 = (TextView) foodView.findViewById(R.id.food_week_item3);
		week4 = (TextView) foodView.findViewById(R.id.food_week_item4);
		week5 = (TextView) foodView.findViewById(R.id.food_week_item5);
		addFood = (LinearLayout) foodView.findViewById(R.id.add_food);
		// Clears any meal cards the inflated layout might already hold, so only cards added below
		// appear.
		addFood.removeAllViews();
		// The first day drawn is fixed to the label 周一, whatever today is; the chain below colours
		// whichever of the five labels has that exact text.
		weekForToday = "周一";
		
		if (weekForToday.equals(week1.getText())) {
			week1.setTextColor(Color.parseColor("#71c56b"));
		} else if (weekForToday.equals(week2.getText())) {
			week2.setTextColor(Color.parseColor("#71c56b"));
		} else if (weekForToday.equals(week3.getText())) {
			week3.setTextColor(Color.parseColor("#71c56b"));
		} else if (weekForToday.equals(week4.getText())) {
			week4.setTextColor(Color.parseColor("#71c56b"));
		} else if (weekForToday.equals(week5.getText())) {
			week5.setTextColor(Color.parseColor("#71c56b"));
		}

		// Indexes every entry by weekday before drawing, so weekday clicks can later find their
		// day in cookBookMap without a new request.
		if (cardList != null && cardList.size() > 0) {
			for (int i = 0; i < cardList.size(); i++) {
				// cardList is only filled from the Gson list, so each element is a CookBook.
				cookBook = (CookBook) cardList.get(i);
				
				if (cookBook != null) {
					
					// The day is taken from the first meal present, in the order breakfast, lunch,
					// dinner; timestamps are in seconds and are multiplied by 1000 for Date. A
					// breakfast timestamp that falls on a Wednesday gives DAY_OF_WEEK 4 and the
					// key 周三.
					if (cookBook.getMorning() != null) {
						cookBookType = this.getWeekByTimestamp(new Date(Long
								.parseLong(cookBook.getMorning().getTimestamp()) * 1000));	
					} else if (cookBook.getNoon() != null) {
						cookBookType = this.getWeekByTimestamp(new Date(Long
								.parseLong(cookBook.getNoon().getTimestamp()) * 1000));
					} else if (cookBook.getNight() != null) {
						cookBookType = this.getWeekByTimestamp(new Date(Long
								.parseLong(cookBook.getNight().getTimestamp()) * 1000));
					} else {
						// 没有一餐的记录定不出是哪一天，不放入
						continue;
					}

					// cookBookType is a field, so after the loop it holds the label of the last
					// entry indexed.
					cookBookMap.put(cookBookType, cookBook);
				}
			}
			// 显示当天
			
			if (cookBookMap.get(weekForToday) != null) {
				// The fixed first-day label decides which entry is drawn when the page opens.
				cookBook = (CookBook) cookBookMap.get(weekForToday);
				
				// Each meal gets its own freshly inflated card from initFoodLayout; the card
				// fields below then point to that card until the next meal inflates another.
				if (cookBook.getMorning() != null) {
					initFoodLayout();
					textType.setText("早餐");
					imageType.setBackgroundResource(R.drawable.food_morning);
					if (cookBook.getMorning().getImgs() != null && cookBook.getMorning().getImgs().size() > 0) {
						// Only the first image of the meal is shown, with "-small" appended to its
						// stored address.
						loader.loadImage(cookBook.getMorning().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getMorning().getInfo() != null
							&& cookBook.getMorning().getInfo().size() > 0) {
						// Up to four dish names are shown and their icons made visible; with a
						// count of 6 only the first four appear and the rest are dropped.
						int count = cookBook.getMorning().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodName4.setText(cookBook.getMorning()
									.getInfo().get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_morning_focused);
						}
					}
					// Each card is added only after it is filled, so a day with breakfast and
					// dinner but no lunch shows exactly two cards.
					addFood.addView(foodMorningView);
				}
				// The lunch card repeats the breakfast steps with its own label, icon and
				// drawable.
				if (cookBook.getNoon() != null) {
					initFoodLayout();
					textType.setText("午餐");
					imageType.setBackgroundResource(R.drawable.food_noon);
					if (cookBook.getNoon().getImgs() != null && cookBook.getNoon().getImgs().size() > 0) {
						// The lunch photo goes into the new card's image view, since
						// initFoodLayout just rebound morningImage.
						loader.loadImage(cookBook.getNoon().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNoon().getInfo() != null
							&& cookBook.getNoon().getInfo().size() > 0) {
						// The count decides how many name rows are filled and how many icons stay
						// visible, four at most.
						int count = cookBook.getNoon().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNoon().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_noon_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				// The dinner card follows the same steps with the night label and drawables.
				if (cookBook.getNight() != null) {
					initFoodLayout();
					textType.setText("晚餐");
					imageType.setBackgroundResource(R.drawable.food_night);
					if (cookBook.getNight().getImgs() != null && cookBook.getNight().getImgs().size() > 0) {
						// As for the other meals, only the first image address is used, with the
						// small-size suffix.
						loader.loadImage(cookBook.getNight().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNight().getInfo() != null
							&& cookBook.getNight().getInfo().size() > 0) {
						// The dinner dish count is capped at four in the same way.
						int count = cookBook.getNight().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNight().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_night_focused);
						}
					}
					// Dinner is added last, so cards always appear in breakfast, lunch, dinner
					// order.
					addFood.addView(foodMorningView);
				}
				
			} else {
				// Entries exist but none falls on the first day: the placeholder shows its face
				// icon and text, and the upload controls are hidden because this placeholder only
				// reports an empty day.
				addFood.removeAllViews();
				addFood.addView(courseView);
				face.setVisibility(View.VISIBLE);
				disCourse.setVisibility(View.VISIBLE);
				addBt.setVisibility(View.GONE);
				sendOrAdd.setVisibility(View.GONE);
				courseImg.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
			}

		} else {
			// No entries at all for the week gives the same empty placeholder.
			addFood.removeAllViews();
			addFood.addView(courseView);
			face.setVisibility(View.VISIBLE);
			disCourse.setVisibility(View.VISIBLE);
			addBt.setVisibility(View.GONE);
			sendOrAdd.setVisibility(View.GONE);
			courseImg.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
		}
		// The labels dispatch to this activity's onClick, which relies on their tags being 1 to 5.
		week1.setOnClickListener(this);
		week2.setOnClickListener(this);
		week3.setOnClickListener(this);
		week4.setOnClickListener(this);
		week5.setOnClickListener(this);
		// In food mode the header arrows step whole weeks, replacing the month listeners that
		// showCourse may have set.
		courseLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastWeek();
			}
		});
		courseRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextWeek();
			}
		});
	}

	// Draws the month's course image in a freshly inflated course_no layout, decides whether
	// uploading is allowed for this month, and points the header arrows at month stepping.
	private void showCourse(Course course) {
		addView.removeAllViews();
		courseView = (RelativeLayout) layoutInflater
				.inflate(R.layout.course_no, null);
		face = (ImageView) courseView.findViewById(R.id.course_no_bt);
		disCourse = (TextView) courseView.findViewById(R.id.course_no_tv);
		addBt = (ImageView) courseView.findViewById(R.id.course_add_bt);
		sendOrAdd = (TextView) courseView.findViewById(R.id.course_send_tv);
		courseImg = (DragImageView) courseView.findViewById(R.id.course_img);
		send = (LinearLayout) courseView.findViewById(R.id.course_add_send);
		// Uploading is offered only for the current or a later month. Date.getMonth counts from 0
		// and getYear counts years since 1900. With today in month index 4, a selected month 3 of
		// the same year hides the send area, while month 0 of the next year shows it.
		if (((new Date().getMonth() <= calendarCourse.getTime().getMonth() && new Date()
				.getYear() == calendarCourse.getTime().getYear()) || new Date()
				.getYear() < calendarCourse.getTime().getYear())) {
			send.setVisibility(View.VISIBLE);
		} else {
			send.setVisibility(View.GONE);
		}
		// The stored course address is loaded with "-big" appended, the large variant, into the
		// zoomable view.
		loader.loadImage(course.getImgs() + "-big", courseImg);
		// Starts in edit mode: the image is visible, the empty-state icon and text are hidden, and
		// the button reads 编辑.
		addBt.setBackgroundResource(R.drawable.course_write);
		face.setVisibility(View.GONE);
		disCourse.setVisibility(View.GONE);
		courseImg.setVisibility(View.VISIBLE);
		sendOrAdd.setText("编辑");
		addView.addView(courseView);

		// Photos already picked, if any, switch the button straight to send mode; otherwise a tap
		// opens the photo popup.
		upSendBackg(imgs);
		// In course mode the header arrows step months, replacing the week listeners set by
		// showFoodView.
		courseLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lastMonthCourse();
			}
		});
		courseRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonthCourse();
			}
		});
	}

	// Sets what the send area does: with no picked paths it opens the photo popup, and with at
	// least one it becomes a 发送 button that uploads the list.
	private void upSendBackg(final List<String> imgs) {
		if (imgs.size() == 0) {

			// A new listener is attached each time; it holds no state, so replacing the old one
			// changes nothing else.
			send.setOnClickListener(new MyOnClickListener());
		} else {

			// Send mode swaps the icon, the label and the background so the pending upload is
			// visible.
			addBt.setBackgroundResource(R.drawable.course_send);
			sendOrAdd.setText("发送");
			send.setBackgroundResource(R.drawable.remind_burron_bg_normal);

			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The progress dialog is shown on the click thread before the upload thread
					// starts.
					DialogShow.showRoundProcessDialog(DirectorAssistantActivity.this,
							"正在加载…");
					// The period is chosen when the button is tapped: food mode sends calendarFood
					// in seconds, which is the Friday of the shown week, with request kind 2;
					// course mode sends convertDateYearMonth of calendarCourse with kind 3.
					if (type == 0) {

						// The runnable gets the same imgs list the UI holds, so its contents at
						// the time the request runs are what gets uploaded.
						new Thread(
								new LoadDataRunnable(calendarFood
										.getTimeInMillis() / 1000, 2,
										imgs)).start();
					} else if (type == 1) {
						new Thread(
								new LoadDataRunnable(AnkangUtils.convertDateYearMonth(calendarCourse.getTime()), 3,
										imgs)).start();

					}
				}
			});
		}
	}

	// Computes the Monday to Friday range of the week that holds `date`, writes it into the header
	// and requests that week's menu.
	private void loadDateFood(Date date) {
		calendarFood.setTime(date);
		// Setting DAY_OF_WEEK stays within the calendar's current week, which depends on
		// getFirstDayOfWeek; where weeks start on Sunday, a Sunday date resolves to the Monday
		// that follows it.
		calendarFood.set(Calendar.DAY_OF_WEEK, 2);// 将每周第一天设为周一
		first = calendarFood.getTime();
		// DAY_OF_WEEK 6 is Friday, and the calendar is left there, so the request below and any
		// later upload use Friday's time in seconds.
		calendarFood.set(Calendar.DAY_OF_WEEK, 6);
		last = calendarFood.getTime();
		// Header shows the first and last dates of the range in the month-day format.
		courseDate.setText(sdf.format(first) + "-" + sdf.format(last));
		loadData(calendarFood.getTimeInMillis() / 1000);

	}

	// Steps back from the Friday position. With Sunday as first day it adds 1 - 7 = -6 days,
	// reaching the previous Saturday; with Monday first it adds -5, reaching the previous Sunday.
	// In both cases loadDateFood then resolves Monday of the previous week.
	private void lastWeek() {
		calendarFood.add(Calendar.DAY_OF_WEEK, calendarFood.getFirstDayOfWeek()
				- 7);
		loadDateFood(calendarFood.getTime());
	}

	// Steps forward from Friday by first day + 7: 8 days (next Saturday) with Sunday-first weeks
	// or 9 days (the Sunday ending next week) with Monday-first weeks, both inside the following
	// week.
	private void nextWeek() {
		calendarFood.add(Calendar.DAY_OF_WEEK, calendarFood.getFirstDayOfWeek()
				+ 7);
		loadDateFood(calendarFood.getTime());
	}

	// Points the course calendar at `date`, shows its year and month in the header and requests
	// that month's course data.
	private void loadDateCourse(Date date) {
		calendarCourse.setTime(date);
		courseDate.setText(courseSdf.format(date));
		// Writes the month value to standard output each time a month loads.
		System.out.println("date--------------------->"+AnkangUtils.convertDateYearMonth(calendarCourse.getTime()));
		// The request period comes from AnkangUtils.convertDateYearMonth rather than a millisecond
		// timestamp, and loadData hands it to the runnable as a long.
		loadData(AnkangUtils.convertDateYearMonth(calendarCourse.getTime()));
	}

	// Calendar.add on MONTH carries into the year, so month index 0 minus one becomes month 11 of
	// the previous year, and a day past the end of the new month is pinned to its last day.
	private void lastMonthCourse() {
		calendarCourse.add(Calendar.MONTH, -1);
		loadDateCourse(calendarCourse.getTime());
	}

	// Moves one month ahead with the same year carry and day pinning, then reloads.
	private void nextMonthCourse() {
		calendarCourse.add(Calendar.MONTH, 1);
		loadDateCourse(calendarCourse.getTime());
	}

	// Handler for the send area when nothing is picked yet: it hides the soft keyboard if any view
	// has focus, then shows the photo popup at the bottom of the screen.
	private class MyOnClickListener implements OnClickListener {
		public MyOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			// getCurrentFocus can be null when no view holds focus, and hiding the keyboard needs
			// that view's window token.
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The popup is anchored to the R.id.course_main view and placed at the bottom edge
			// with no offset.
			popupWindow.showAtLocation((View) findViewById(R.id.course_main),
					Gravity.BOTTOM, 0, 0);
		}
	}

	// Starts the camera writing into a new MediaStore entry; the resulting URI is kept in photoUri
	// and read back in onActivityResult.
	private void takePhoto() {
		// Without mounted external storage there is nowhere to write the photo, so the camera is
		// not started.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The entry's title is the current time in year_month_day_hour_minute_second form,
			// which gives each capture its own title.
			ContentValues values = new ContentValues();
			SimpleDateFormat timeStampFormat = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			String filename = timeStampFormat.format(new Date());
			values.put(MediaStore.Images.Media.TITLE, filename);
			// The insert creates the empty image entry first, so the camera app can write the
			// full-size picture into it through EXTRA_OUTPUT.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// The result comes back to onActivityResult under the take-photo request code.
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);

			// The permission hint is shown as soon as the camera is launched, whether or not the
			// capture later succeeds.
			Toast.makeText(DirectorAssistantActivity.this, "如无法拍照，请设置拍照权限！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(DirectorAssistantActivity.this, "内存卡不存在",
					Toast.LENGTH_SHORT).show();
		}
	}

	// Opens the in-app picker with the current selection and a limit of one image, provided
	// external storage is mounted.
	private void pickPhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent();
			// The picker receives the current selection list; onActivityResult clears it once a
			// result arrives.
			intent.putExtra("paths", paths);
			// Limits the picker to a single image; onActivityResult only reads the first returned
			// path.
			intent.putExtra("maxSize", 1);
			intent.setClass(this, SelectPicGroupActivity.class);
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} else {
			Toast.makeText(DirectorAssistantActivity.this, "内存卡不存在",
					Toast.LENGTH_SHORT).show();
		}
	}

	// Handles both photo sources the same way: close the popup, resolve a file path, append it to
	// imgs, preview it in courseImg and switch the send area to upload mode. Results other than
	// RESULT_OK are ignored.
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 拍照
			if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Some camera apps return the picture's URI in the result; when present it is used
				// in place of the pre-inserted entry.
				if (data != null) {
					if (data.getData() != null) {
						photoUri = data.getData();
					}
				}
				// photoUri may also have been restored from saved state if the activity was
				// recreated while the camera was open.
				if (photoUri != null) {
					courseImg.setVisibility(View.VISIBLE);
					face.setVisibility(View.GONE);
					disCourse.setVisibility(View.GONE);
					ContentResolver cr = this.getContentResolver();
					// The loader and the upload both take a file path, so the content URI is
					// turned into one through the content resolver.
					picPath = AnkangUtils.getRealPathFromURI(photoUri, cr);
					// Paths are appended, not replaced, so taking or picking again before sending
					// uploads every collected image.
					imgs.add(picPath);
					try {
						loader.loadImage("file://" + picPath, courseImg);
						// With at least one path now in imgs, the send area switches to upload
						// mode.
						upSendBackg(imgs);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (data.getExtras() != null) {
					List<String> list = (List<String>) data.getExtras()
							.getSerializable("paths");
					if (list != null) {
						// The picker's selection list is cleared, so the next time the picker
						// opens it starts with nothing selected.
						paths.clear();
						// Only the first returned path is used, in line with the limit of one
						// passed to the picker.
						picPath = list.get(0);
						courseImg.setVisibility(View.VISIBLE);
						face.setVisibility(View.GONE);
						disCourse.setVisibility(View.GONE);
						imgs.add(picPath);
						try {
							loader.loadImage("file://" + picPath, courseImg);
							upSendBackg(imgs);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
	}

	// Maps a date to its weekday label using the shared calendarFromDate, in the default time
	// zone. Calendar numbers Sunday as 1 up to Saturday as 7, so DAY_OF_WEEK 1 gives 周日, 2 gives
	// 周一 and 7 falls through to 周六. The result is also kept in the `week` field.
	private String getWeekByTimestamp(Date date) {
		calendarFromDate.setTime(date);
		week = calendarFromDate.get(Calendar.DAY_OF_WEEK) == 1 ? "周日"
				: (calendarFromDate.get(Calendar.DAY_OF_WEEK) == 2 ? "周一"
						: (calendarFromDate.get(Calendar.DAY_OF_WEEK) == 3 ? "周二"
								: (calendarFromDate.get(Calendar.DAY_OF_WEEK) == 4 ? "周三"
										: (calendarFromDate
												.get(Calendar.DAY_OF_WEEK) == 5 ? "周四"
												: (calendarFromDate
														.get(Calendar.DAY_OF_WEEK) == 6 ? "周五"
														: "周六")))));
		return week;
	}

	// Scratch calendar reused for every weekday conversion; onCreate creates it.
	Calendar calendarFromDate;
	// Weekday label of the entry last indexed by showFoodView.
	String cookBookType = null;

	// Click handler for the five weekday labels only. The view's tag is parsed as an integer, 1 to
	// 5 picks a label and any other value does nothing, so every view using this listener needs a
	// numeric tag. Each case colours its label green and the rest grey, then redraws that day's
	// meals from cookBookMap without a network request.
	@Override
	public void onClick(View v) {

		switch (Integer.parseInt(v.getTag().toString())) {
		// Tag 1: the first label is highlighted, and its own text, not a fixed string, is used as
		// the lookup key.
		case 1:
			week1.setTextColor(Color.parseColor("#71c56b"));
			week2.setTextColor(Color.parseColor("#5f5f5f"));
			week3.setTextColor(Color.parseColor("#5f5f5f"));
			week4.setTextColor(Color.parseColor("#5f5f5f"));
			week5.setTextColor(Color.parseColor("#5f5f5f"));
			// Old cards are removed first, so cards from two days never appear together.
			addFood.removeAllViews();
			// The label's text must match the labels produced by getWeekByTimestamp exactly, or
			// the lookup finds nothing and the placeholder is shown.
			if (cookBookMap.get(week1.getText().toString()) != null) {
				cookBook = (CookBook) cookBookMap.get(week1.getText()
						.toString());
				
				// Breakfast card, built the same way as in showFoodView: new card, label, icon,
				// first photo, and up to four dishes.
				if (cookBook.getMorning() != null) {
					initFoodLayout();
					textType.setText("早餐");
					imageType.setBackgroundResource(R.drawable.food_morning);
					if (cookBook.getMorning().getImgs() != null && cookBook.getMorning().getImgs().size() > 0) {
						loader.loadImage(cookBook.getMorning().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getMorning().getInfo() != null
							&& cookBook.getMorning().getInfo().size() > 0) {
						int count = cookBook.getMorning().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodName4.setText(cookBook.getMorning()
									.getInfo().get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_morning_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				// Lunch card for the selected day, added after breakfast.
				if (cookBook.getNoon() != null) {
					initFoodLayout();
					textType.setText("午餐");
					imageType.setBackgroundResource(R.drawable.food_noon);
					if (cookBook.getNoon().getImgs() != null && cookBook.getNoon().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNoon().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNoon().getInfo() != null
							&& cookBook.getNoon().getInfo().size() > 0) {
						int count = cookBook.getNoon().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNoon().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_noon_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				// Dinner card for the selected day, always added last.
				if (cookBook.getNight() != null) {
					initFoodLayout();
					textType.setText("晚餐");
					imageType.setBackgroundResource(R.drawable.food_night);
					if (cookBook.getNight().getImgs() != null && cookBook.getNight().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNight().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNight().getInfo() != null
							&& cookBook.getNight().getInfo().size() > 0) {
						int count = cookBook.getNight().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNight().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_night_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				
			} else {

				// The placeholder added here is the courseView inflated by the most recent
				// initFoodLayout call.
				addFood.removeAllViews();
				addFood.addView(courseView);
				face.setVisibility(View.VISIBLE);
				disCourse.setVisibility(View.VISIBLE);
				addBt.setVisibility(View.GONE);
				sendOrAdd.setVisibility(View.GONE);
				courseImg.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
			}
			break;
		// Tag 2: same steps as tag 1, applied to the second label.
		case 2:
			week1.setTextColor(Color.parseColor("#5f5f5f"));
			week2.setTextColor(Color.parseColor("#71c56b"));
			week3.setTextColor(Color.parseColor("#5f5f5f"));
			week4.setTextColor(Color.parseColor("#5f5f5f"));
			week5.setTextColor(Color.parseColor("#5f5f5f"));
			addFood.removeAllViews();
			// The lookup uses the second label's text as the key.
			if (cookBookMap.get(week2.getText().toString()) != null) {
				cookBook = (CookBook) cookBookMap.get(week2.getText()
						.toString());
			
				if (cookBook.getMorning() != null) {
					initFoodLayout();
					textType.setText("早餐");
					imageType.setBackgroundResource(R.drawable.food_morning);
					if (cookBook.getMorning().getImgs() != null && cookBook.getMorning().getImgs().size() > 0) {
						loader.loadImage(cookBook.getMorning().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getMorning().getInfo() != null
							&& cookBook.getMorning().getInfo().size() > 0) {
						int count = cookBook.getMorning().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodName4.setText(cookBook.getMorning()
									.getInfo().get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_morning_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNoon() != null) {
					initFoodLayout();
					textType.setText("午餐");
					imageType.setBackgroundResource(R.drawable.food_noon);
					if (cookBook.getNoon().getImgs() != null && cookBook.getNoon().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNoon().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNoon().getInfo() != null
							&& cookBook.getNoon().getInfo().size() > 0) {
						int count = cookBook.getNoon().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNoon().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_noon_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNight() != null) {
					initFoodLayout();
					textType.setText("晚餐");
					imageType.setBackgroundResource(R.drawable.food_night);
					if (cookBook.getNight().getImgs() != null && cookBook.getNight().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNight().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNight().getInfo() != null
							&& cookBook.getNight().getInfo().size() > 0) {
						int count = cookBook.getNight().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNight().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_night_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				
			} else {
				// No entry for this label's day: the empty placeholder replaces the cards.
				addFood.removeAllViews();
				addFood.addView(courseView);
				face.setVisibility(View.VISIBLE);
				disCourse.setVisibility(View.VISIBLE);
				addBt.setVisibility(View.GONE);
				sendOrAdd.setVisibility(View.GONE);
				courseImg.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
			}
			break;
		// Tag 3: same steps, applied to the third label.
		case 3:
			week1.setTextColor(Color.parseColor("#5f5f5f"));
			week2.setTextColor(Color.parseColor("#5f5f5f"));
			week3.setTextColor(Color.parseColor("#71c56b"));
			week4.setTextColor(Color.parseColor("#5f5f5f"));
			week5.setTextColor(Color.parseColor("#5f5f5f"));
			addFood.removeAllViews();
			// The lookup uses the third label's text.
			if (cookBookMap.get(week3.getText().toString()) != null) {
				cookBook = (CookBook) cookBookMap.get(week3.getText()
						.toString());
				
				if (cookBook.getMorning() != null) {
					initFoodLayout();
					textType.setText("早餐");
					imageType.setBackgroundResource(R.drawable.food_morning);
					if (cookBook.getMorning().getImgs() != null && cookBook.getMorning().getImgs().size() > 0) {
						loader.loadImage(cookBook.getMorning().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getMorning().getInfo() != null
							&& cookBook.getMorning().getInfo().size() > 0) {
						int count = cookBook.getMorning().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodName4.setText(cookBook.getMorning()
									.getInfo().get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_morning_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNoon() != null) {
					initFoodLayout();
					textType.setText("午餐");
					imageType.setBackgroundResource(R.drawable.food_noon);
					if (cookBook.getNoon().getImgs() != null && cookBook.getNoon().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNoon().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNoon().getInfo() != null
							&& cookBook.getNoon().getInfo().size() > 0) {
						int count = cookBook.getNoon().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNoon().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_noon_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNight() != null) {
					initFoodLayout();
					textType.setText("晚餐");
					imageType.setBackgroundResource(R.drawable.food_night);
					if (cookBook.getNight().getImgs() != null && cookBook.getNight().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNight().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNight().getInfo() != null
							&& cookBook.getNight().getInfo().size() > 0) {
						int count = cookBook.getNight().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNight().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_night_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				
			} else {
				// An empty day again shows the face icon and text with the upload controls hidden.
				addFood.removeAllViews();
				addFood.addView(courseView);
				face.setVisibility(View.VISIBLE);
				disCourse.setVisibility(View.VISIBLE);
				addBt.setVisibility(View.GONE);
				sendOrAdd.setVisibility(View.GONE);
				courseImg.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
			}
			break;
		// Tag 4: same steps, applied to the fourth label.
		case 4:
			week1.setTextColor(Color.parseColor("#5f5f5f"));
			week2.setTextColor(Color.parseColor("#5f5f5f"));
			week3.setTextColor(Color.parseColor("#5f5f5f"));
			week4.setTextColor(Color.parseColor("#71c56b"));
			week5.setTextColor(Color.parseColor("#5f5f5f"));
			addFood.removeAllViews();
			// The lookup uses the fourth label's text.
			if (cookBookMap.get(week4.getText().toString()) != null) {

				cookBook = (CookBook) cookBookMap.get(week4.getText()
						.toString());
				
				if (cookBook.getMorning() != null) {
					initFoodLayout();
					textType.setText("早餐");
					imageType.setBackgroundResource(R.drawable.food_morning);
					if (cookBook.getMorning().getImgs() != null && cookBook.getMorning().getImgs().size() > 0) {
						loader.loadImage(cookBook.getMorning().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getMorning().getInfo() != null
							&& cookBook.getMorning().getInfo().size() > 0) {
						int count = cookBook.getMorning().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodName4.setText(cookBook.getMorning()
									.getInfo().get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_morning_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNoon() != null) {
					initFoodLayout();
					textType.setText("午餐");
					imageType.setBackgroundResource(R.drawable.food_noon);
					if (cookBook.getNoon().getImgs() != null && cookBook.getNoon().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNoon().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNoon().getInfo() != null
							&& cookBook.getNoon().getInfo().size() > 0) {
						int count = cookBook.getNoon().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNoon().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_noon_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNight() != null) {
					initFoodLayout();
					textType.setText("晚餐");
					imageType.setBackgroundResource(R.drawable.food_night);
					if (cookBook.getNight().getImgs() != null && cookBook.getNight().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNight().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNight().getInfo() != null
							&& cookBook.getNight().getInfo().size() > 0) {
						int count = cookBook.getNight().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNight().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_night_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				
			} else {
				// Placeholder for a fourth-label day without entries.
				addFood.removeAllViews();
				addFood.addView(courseView);
				face.setVisibility(View.VISIBLE);
				disCourse.setVisibility(View.VISIBLE);
				addBt.setVisibility(View.GONE);
				sendOrAdd.setVisibility(View.GONE);
				courseImg.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
			}
			break;
		// Tag 5: same steps, applied to the fifth label.
		case 5:
			week1.setTextColor(Color.parseColor("#5f5f5f"));
			week2.setTextColor(Color.parseColor("#5f5f5f"));
			week3.setTextColor(Color.parseColor("#5f5f5f"));
			week4.setTextColor(Color.parseColor("#5f5f5f"));
			week5.setTextColor(Color.parseColor("#71c56b"));
			addFood.removeAllViews();
			// The lookup uses the fifth label's text.
			if (cookBookMap.get(week5.getText().toString()) != null) {
				cookBook = (CookBook) cookBookMap.get(week5.getText()
						.toString());
				
				if (cookBook.getMorning() != null) {
					initFoodLayout();
					textType.setText("早餐");
					imageType.setBackgroundResource(R.drawable.food_morning);
					if (cookBook.getMorning().getImgs() != null && cookBook.getMorning().getImgs().size() > 0) {
						loader.loadImage(cookBook.getMorning().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getMorning().getInfo() != null
							&& cookBook.getMorning().getInfo().size() > 0) {
						int count = cookBook.getMorning().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getMorning()
									.getInfo().get(0));
							foodName2.setText(cookBook.getMorning()
									.getInfo().get(1));
							foodName3.setText(cookBook.getMorning()
									.getInfo().get(2));
							foodName4.setText(cookBook.getMorning()
									.getInfo().get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_morning_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_morning_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNoon() != null) {
					initFoodLayout();
					textType.setText("午餐");
					imageType.setBackgroundResource(R.drawable.food_noon);
					if (cookBook.getNoon().getImgs() != null && cookBook.getNoon().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNoon().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNoon().getInfo() != null
							&& cookBook.getNoon().getInfo().size() > 0) {
						int count = cookBook.getNoon().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNoon().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNoon().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNoon().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNoon().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_noon_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_noon_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				if (cookBook.getNight() != null) {
					initFoodLayout();
					textType.setText("晚餐");
					imageType.setBackgroundResource(R.drawable.food_night);
					if (cookBook.getNight().getImgs() != null && cookBook.getNight().getImgs().size() > 0) {
						loader.loadImage(cookBook.getNight().getImgs().get(0) + "-small", morningImage);
					}
					
					if (cookBook.getNight().getInfo() != null
							&& cookBook.getNight().getInfo().size() > 0) {
						int count = cookBook.getNight().getInfo().size();
						if (count == 1) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName1.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2.setVisibility(View.GONE);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 2) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3.setVisibility(View.GONE);
							foodImage4.setVisibility(View.GONE);
						} else if (count == 3) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4.setVisibility(View.GONE);
						} else if (count >= 4) {
							foodName1.setText(cookBook.getNight().getInfo()
									.get(0));
							foodName2.setText(cookBook.getNight().getInfo()
									.get(1));
							foodName3.setText(cookBook.getNight().getInfo()
									.get(2));
							foodName4.setText(cookBook.getNight().getInfo()
									.get(3));
							foodImage1.setVisibility(View.VISIBLE);
							foodImage2.setVisibility(View.VISIBLE);
							foodImage3.setVisibility(View.VISIBLE);
							foodImage4.setVisibility(View.VISIBLE);
							foodImage1
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage2
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage3
									.setBackgroundResource(R.drawable.page_night_focused);
							foodImage4
									.setBackgroundResource(R.drawable.page_night_focused);
						}
					}
					addFood.addView(foodMorningView);
				}
				
			} else {
				// Placeholder for a fifth-label day without entries.
				addFood.removeAllViews();
				addFood.addView(courseView);
				face.setVisibility(View.VISIBLE);
				disCourse.setVisibility(View.VISIBLE);
				addBt.setVisibility(View.GONE);
				sendOrAdd.setVisibility(View.GONE);
				courseImg.setVisibility(View.GONE);
				send.setVisibility(View.GONE);
			}
			break;

		// Tags outside 1 to 5 leave the colours and cards as they are.
		default:
			break;
		}
	}

	// Inflates one new meal card and one new empty-state layout and rebinds every field that
	// points into them. Neither view is attached here; callers add them to addFood. Because every
	// meal calls this, the placeholder fields end up pointing at the copy from the last call.
	private void initFoodLayout() {
		// A fresh card per call lets several meals be added at once; adding the same view instance
		// twice would fail because it would already have a parent.
		foodMorningView = layoutInflater.inflate(
				R.layout.xml_food_morning_item, null);
		morningImage = (RoundedImageView) foodMorningView
				.findViewById(R.id.img1);
		imageType = (ImageView) foodMorningView
				.findViewById(R.id.food_iamge_type);
		textType = (TextView) foodMorningView.findViewById(R.id.food_name_type);
		foodName1 = (TextView) foodMorningView
				.findViewById(R.id.food_name_item1);
		foodName2 = (TextView) foodMorningView
				.findViewById(R.id.food_name_item2);
		foodName3 = (TextView) foodMorningView
				.findViewById(R.id.food_name_item3);
		foodName4 = (TextView) foodMorningView
				.findViewById(R.id.food_name_item4);
		foodImage1 = (ImageView) foodMorningView
				.findViewById(R.id.food_image_item1);
		foodImage2 = (ImageView) foodMorningView
				.findViewById(R.id.food_image_item2);
		foodImage3 = (ImageView) foodMorningView
				.findViewById(R.id.food_image_item3);
		foodImage4 = (ImageView) foodMorningView
				.findViewById(R.id.food_image_item4);
		// The course_no layout is inflated again on each call, so face, disCourse, addBt,
		// sendOrAdd, courseImg and send never refer to a view already placed in the page by an
		// earlier render.
		courseView = (RelativeLayout) layoutInflater
				.inflate(R.layout.course_no, null);
		face = (ImageView) courseView.findViewById(R.id.course_no_bt);
		disCourse = (TextView) courseView.findViewById(R.id.course_no_tv);
		addBt = (ImageView) courseView.findViewById(R.id.course_add_bt);
		sendOrAdd = (TextView) courseView.findViewById(R.id.course_send_tv);
		courseImg = (DragImageView) courseView.findViewById(R.id.course_img);
		send = (LinearLayout) courseView.findViewById(R.id.course_add_send);
	}

	// Background job for one request: it runs the HttpDataService call chosen by `type`, stores
	// the reply in `result`, then posts a message so the UI work happens on the handler's thread.
	private class LoadDataRunnable implements Runnable {
		/**
		 * These fields shadow the activity's fields of the same names, so the request uses the
		 * period and kind captured at creation; imgs, however, is the caller's list object.
		 */
		private long datetime;
		private int type;
		private List<String> imgs;

		private LoadDataRunnable(long datetime, int type, List<String> imgs) {
			super();
			this.datetime = datetime;
			this.type = type;
			this.imgs = imgs;

		}

		@Override
		public void run() {
			// Kinds 0 and 1 fetch the menu and the course for the period; 2 and 3 upload the image
			// paths for it. Any other kind leaves `result` unchanged but still posts a message.
			switch (type) {
			case 0:
				result = HttpDataService.getDietarytmp(datetime);
				break;
			case 1:
				result = HttpDataService.getCoursetmp(datetime);
				break;
			// Menu upload: the path list together with the week's Friday timestamp in seconds.
			case 2:
				result = HttpDataService.setDietarytmp(imgs, datetime);

				break;
			// Course upload: the path list together with the month value from
			// convertDateYearMonth.
			case 3:
				result = HttpDataService.setCoursetmp(imgs, datetime);
				break;
			}
			// The message is obtained and sent only after `result` is assigned, so the handler
			// always reads this request's reply.
			Message msg = httpHandler.obtainMessage();
			// Carrying the request kind in `what` is what lets httpHandlerResultData tell the four
			// replies apart.
			msg.what = type;
			msg.sendToTarget();
		}
	}

	// 相机打开时界面可能被回收重建，照片地址随界面状态保存
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads from the restored bundle.
		outState.putParcelable("photoUri", photoUri);
	}
}
