/*
 * Checks the daily roll call screen, the calendar that opens it, the class counts on VipActivity
 * and the health-check flow. rollCall builds SignInOrLeaveCampusActivity from a type and a date
 * extra and waits for the children grid to get its adapter; cell finds a child by name in that
 * grid and usually taps it; text reads a TextView's text. Counts are read from the num and num4
 * labels and compared before and after taps, sends and reopenings.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.jalnetia.akhome.teacher.activity.MainActivity;
import org.jalnetia.akhome.teacher.activity.PersonalActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.SendThreeInspectActivity;
import org.jalnetia.akhome.teacher.activity.SignInOrLeaveCampusActivity;
import org.jalnetia.akhome.teacher.activity.SignInOrLeaveCampusCalendarActivity;
import org.jalnetia.akhome.teacher.activity.ThreeInspectActivity;
import org.jalnetia.akhome.teacher.activity.ThreeInspectExceptionActivity;
import org.jalnetia.akhome.teacher.activity.VipActivity;
import org.jalnetia.akhome.teacher.bean.Children;
import org.jalnetia.akhome.teacher.bean.ThreeInspect;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RollCallTest extends AppTest {

	/**
	 * type follows the add menu's buttons, 0 from sign-in and 1 from leave-campus; date chooses
	 * the day shown.
	 */
	static SignInOrLeaveCampusActivity rollCall(int type, Date date) throws Exception {
		Intent intent = new Intent().putExtra("type", type).putExtra("date", date);
		SignInOrLeaveCampusActivity roll = Robolectric.buildActivity(SignInOrLeaveCampusActivity.class, intent).setup().get();
		waitFor(() -> ((GridView) roll.findViewById(R.id.baby_grid)).getAdapter() != null);
		return roll;
	}

	static View cell(SignInOrLeaveCampusActivity roll, String name) {
		return cell(roll, name, true);
	}

	/** The cell of the child with that name, tapped when tap is set. */
	static View cell(SignInOrLeaveCampusActivity roll, String name, boolean tap) {
		// Each call renders a new view for the matching position, so a cell read after other taps
		// shows its current state; every item is cast to Children, and a name not in the grid
		// fails with that name.
		GridView grid = roll.findViewById(R.id.baby_grid);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Children) adapter.getItem(i)).getName().equals(name)) {
				View view = adapter.getView(i, null, grid);
				if (tap) {
					grid.performItemClick(view, i, i);
				}
				return view;
			}
		}
		throw new AssertionError(name);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theCalendarOpensDaysUpToTodayAndMarksEveryoneGone() throws Exception {
		StartTest.signIn();
		SignInOrLeaveCampusCalendarActivity calendar = Robolectric.buildActivity(SignInOrLeaveCampusCalendarActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		waitFor(() -> text(calendar, R.id.calendar_title).length() > 0);
		String thisMonth = text(calendar, R.id.calendar_title);
		// Moving a month ahead shows the right-hand top button, which brings the calendar back to
		// the current month.
		calendar.findViewById(R.id.calendar_next_month).performClick();
		waitFor(() -> !text(calendar, R.id.calendar_title).equals(thisMonth));
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.topbar_right_text).getVisibility());
		calendar.findViewById(R.id.topbar_right_text).performClick();
		waitFor(() -> text(calendar, R.id.calendar_title).equals(thisMonth));
		// Cells are tagged calendar_row_item_0 to 6 within each week row; going two parents up
		// from the first row's first cell reaches the container of all rows.
		ViewGroup first = (ViewGroup) calendar.findViewById(R.id.calendar_detail).findViewWithTag("calendar_row_item_0");
		View day1 = null;
		ViewGroup month = (ViewGroup) first.getParent().getParent();
		// Rows, and the seven cells in each, are scanned in order until one whose day label reads
		// "1".
		for (int row = 0; day1 == null; row++) {
			for (int i = 0; i < 7 && day1 == null; i++) {
				View item = month.getChildAt(row).findViewWithTag("calendar_row_item_" + i);
				if ("1".equals(((TextView) item.findViewWithTag("calendar_row_item_" + i + "_day")).getText().toString())) {
					day1 = item;
				}
			}
		}
		day1.performClick();
		Intent open = shadowOf(calendar).getNextStartedActivity();
		assertEquals(SignInOrLeaveCampusActivity.class.getName(), open.getComponent().getClassName());
		// Day 1 opens the roll call for that date, read back as day of month 1.
		assertEquals(1, ((Date) open.getSerializableExtra("date")).getDate());
		calendar.findViewById(R.id.no_button).performClick();
		// no_button opens the roll call with a date that compareDateByDay scores as 0.
		assertEquals(0, AnkangUtils.compareDateByDay((Date) shadowOf(calendar).getNextStartedActivity().getSerializableExtra("date")));
		calendar.findViewById(R.id.all_button).performClick();
		// all_button sends at once and closes the calendar after the success toast; the reopened
		// leave-campus roll for today then shows num 4 and num4 0.
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(calendar.isFinishing());
		SignInOrLeaveCampusActivity gone = rollCall(1, new Date());
		assertEquals("4", text(gone, R.id.num));
		assertEquals("0", text(gone, R.id.num4));
	}

	@Test
	public void todaysRollCallIsSentAndShownWhenReopened() throws Exception {
		StartTest.signIn();
		SignInOrLeaveCampusActivity roll = rollCall(0, new Date());
		// 孙悦 is tapped first and leaves num at 0; the other three taps raise it to 3, and num4
		// ends at 1.
		cell(roll, "孙悦");
		assertEquals("0", text(roll, R.id.num));
		for (String name : new String[] { "张明", "刘洋", "陈晨" }) {
			cell(roll, name);
		}
		assertEquals("3", text(roll, R.id.num));
		assertEquals("1", text(roll, R.id.num4));
		cell(roll, "赵雪");
		cell(roll, "赵雪");
		// After two taps on 赵雪 a dialog is open; choosing its morning inspection item leaves both
		// counts unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.inspect_morning_dialog).performClick();
		assertEquals("3", text(roll, R.id.num));
		assertEquals("1", text(roll, R.id.num4));
		roll.findViewById(R.id.topbar_right_text).performClick();
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		SignInOrLeaveCampusActivity again = rollCall(0, new Date());
		assertEquals("3", text(again, R.id.num));
		// Reopening today's roll shows the sent count of 3 and 赵雪 labelled 病假; that cell is read
		// without tapping.
		assertEquals("病假", ((TextView) cell(again, "赵雪", false).findViewById(R.id.leave)).getText().toString());
		// Tapping 张明 again on the reopened screen keeps 3, while clicking num_text clears the
		// count to 0.
		cell(again, "张明");
		assertEquals("3", text(again, R.id.num));
		again.findViewById(R.id.num_text).performClick();
		assertEquals("0", text(again, R.id.num));
	}

	@Test
	public void aPastDayIsReadOnly() throws Exception {
		StartTest.signIn();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		SignInOrLeaveCampusActivity roll = rollCall(0, yesterday.getTime());
		// For yesterday the send button is gone, the date label shows that day, and a tap counts
		// nothing.
		assertEquals(View.GONE, roll.findViewById(R.id.topbar_right_text).getVisibility());
		assertEquals(AnkangUtils.convertDate(yesterday.getTime()), text(roll, R.id.num_text));
		cell(roll, "张明");
		assertEquals("0", text(roll, R.id.num));
	}

	@Test
	public void classCountsShowTodaysRoll() throws Exception {
		VipActivity vip = tap(MainTest.main(), R.id.menu3, VipActivity.class);
		// The wait skips the empty and 0 values shown before the class data arrives; then 5
		// children and 1 on leave are expected.
		waitFor(() -> !"".equals(text(vip, R.id.class_kids_nub)) && !"0".equals(text(vip, R.id.class_kids_nub)));
		assertEquals("王老师", text(vip, R.id.teacher_name));
		assertEquals("5", text(vip, R.id.class_kids_nub));
		assertEquals("1", text(vip, R.id.kids_leave_nub));
		vip.findViewById(R.id.teacher_head_iamge).performClick();
		assertEquals(PersonalActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewHealthCheckTopsTheHistory() throws Exception {
		MainActivity main = MainTest.main();
		main.findViewById(R.id.menu2).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreeInspectActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so the history screen can be paused and resumed after the new
		// check is sent.
		ActivityController<ThreeInspectActivity> screen = Robolectric.buildActivity(ThreeInspectActivity.class, open).setup();
		ThreeInspectActivity history = screen.get();
		XListView list = history.findViewById(R.id.card_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		history.onLoadMore();
		// The seeded history fits on one page, so asking for more gives the no-more-data toast.
		assertEquals("下面没有数据了", ShadowToast.getTextOfLatestToast());
		SendThreeInspectActivity send = tap(history, R.id.topbar_right_img, SendThreeInspectActivity.class);
		send.findViewById(R.id.topbar_right_b).performClick();
		assertEquals("异常类型不能为空！", ShadowToast.getTextOfLatestToast());
		ThreeInspectExceptionActivity types = tap(send, R.id.inspect_exception, ThreeInspectExceptionActivity.class);
		ListView rows = types.findViewById(R.id.card_list_view);
		// The type list loads 3 entries; picking the first, 发烧, fills the editor's type field once
		// the result is returned.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		returnTo(send, types);
		assertEquals("发烧", text(send, R.id.inspect_exception_content));
		NoticeTest.pickTwoParents(send, R.id.receive_user_l);
		((EditText) send.findViewById(R.id.unusual_content)).setText("体温38度");
		((EditText) send.findViewById(R.id.manage_content)).setText("通知家长");
		send.findViewById(R.id.topbar_right_b).performClick();
		waitFor(() -> send.isFinishing());
		// Pausing and resuming the history screen is what the test relies on to reload it; the
		// wait then polls until position 1, the top entry, is the new check.
		screen.pause().resume();
		waitFor(() -> list.getAdapter().getItem(1) instanceof ThreeInspect
				&& "体温38度".equals(((ThreeInspect) list.getAdapter().getItem(1)).getInfo().getAbnormalities()));
		ThreeInspect top = (ThreeInspect) list.getAdapter().getItem(1);
		assertEquals("发烧", top.getInfo().getType());
		// The stored check names the 2 picked parents.
		assertEquals(2, top.getUids().size());
	}
}
