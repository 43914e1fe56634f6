/*
 * Robolectric tests of DirectorAssistantActivity, opened from the main screen's menu1: the weekly
 * menu, the monthly timetable picture and uploading a new timetable. open waits until the add_food
 * container exists, and the helpers text, meals and dish read what the screen currently shows. The
 * menu test steps back two weeks and forward two, ending on the week it started from. The upload
 * test first leaves the picture picker with nothing chosen, then sends one photo and reads the
 * result back from the server.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.jalnetia.akhome.teacher.activity.DirectorAssistantActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.SelectPicActivity;
import org.jalnetia.akhome.teacher.activity.SelectPicGroupActivity;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DirectorTest extends AppTest {

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static DirectorAssistantActivity open() throws Exception {
		DirectorAssistantActivity assistant = tap(MainTest.main(), R.id.menu1, DirectorAssistantActivity.class);
		waitFor(() -> assistant.findViewById(R.id.add_food) != null);
		return assistant;
	}

	static int meals(Activity screen) {
		// The number of meal views in add_food for the selected day.
		return ((ViewGroup) screen.findViewById(R.id.add_food)).getChildCount();
	}

	/** The first dish shown, or "" when the day shows none. */
	static String dish(Activity screen) {
		// The search stays inside add_food and finds nothing when the day has no dishes, which
		// gives "".
		TextView dish = screen.findViewById(R.id.add_food).findViewById(R.id.food_name_item1);
		return dish == null ? "" : dish.getText().toString();
	}

	@Test
	public void theWeeklyMenuShowsEachDayAndMovesByWeek() throws Exception {
		DirectorAssistantActivity assistant = open();
		String week = text(assistant, R.id.course_title_text);
		// The week title is a range, so it contains "-".
		assertTrue(week, week.contains("-"));
		// The opening day shows three meals.
		assertEquals(3, meals(assistant));
		assertEquals("小米粥", dish(assistant));
		// food_week_item3 and food_week_item5 select other weekdays; the item5 day has no menu and
		// shows course_no_bt.
		assistant.findViewById(R.id.food_week_item3).performClick();
		assertEquals(1, meals(assistant));
		assistant.findViewById(R.id.food_week_item5).performClick();
		assertEquals(View.VISIBLE, assistant.findViewById(R.id.course_no_bt).getVisibility());
		assistant.findViewById(R.id.course_title_left).performClick();
		// The left arrow loads the week before; the wait covers both the new title and that week's
		// first dish.
		waitFor(() -> !week.equals(text(assistant, R.id.course_title_text)) && "馒头".equals(dish(assistant)));
		assertEquals(1, meals(assistant));
		assistant.findViewById(R.id.course_title_left).performClick();
		// Two weeks back there is no menu, so dish gives "".
		waitFor(() -> "".equals(dish(assistant)));
		assertEquals(View.VISIBLE, assistant.findViewById(R.id.course_no_bt).getVisibility());
		assistant.findViewById(R.id.course_title_right).performClick();
		waitFor(() -> "馒头".equals(dish(assistant)));
		assistant.findViewById(R.id.course_title_right).performClick();
		// Two steps right return to the starting title and dish.
		waitFor(() -> week.equals(text(assistant, R.id.course_title_text)) && "小米粥".equals(dish(assistant)));
	}

	@Test
	public void theTimetableShowsThisMonthsPictureAndEditsOnlyFromNowOn() throws Exception {
		DirectorAssistantActivity assistant = open();
		assistant.findViewById(R.id.director_assistant_class_title).performClick();
		waitFor(() -> assistant.findViewById(R.id.course_img) != null);
		String month = text(assistant, R.id.course_title_text);
		// The timetable title is a month, ending with the month character.
		assertTrue(month, month.endsWith("月"));
		assertEquals(View.VISIBLE, assistant.findViewById(R.id.course_img).getVisibility());
		assertEquals(View.VISIBLE, assistant.findViewById(R.id.course_add_send).getVisibility());
		// An earlier month hides course_add_send, so only the current month or later can be
		// edited.
		assistant.findViewById(R.id.course_title_left).performClick();
		waitFor(() -> !month.equals(text(assistant, R.id.course_title_text))
				&& assistant.findViewById(R.id.course_add_send).getVisibility() == View.GONE);
	}

	@Test
	public void aNewTimetableIsUploadedAndShownOnReopening() throws Exception {
		DirectorAssistantActivity assistant = open();
		assistant.findViewById(R.id.director_assistant_class_title).performClick();
		waitFor(() -> assistant.findViewById(R.id.course_img) != null);
		assistant.findViewById(R.id.course_add_send).performClick();
		AccountTest.photo("timetable.jpg");
		// The popup's pick photo item opens the folder list; the folder is opened and its picker
		// left with no selection.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		SelectPicGroupActivity folders = follow(assistant, SelectPicGroupActivity.class);
		((GridView) folders.findViewById(R.id.main_grid)).performItemClick(null, 0, 0);
		SelectPicActivity none = follow(folders, SelectPicActivity.class);
		none.findViewById(R.id.topbar_right_text).performClick();
		returnTo(folders, none);
		returnTo(assistant, folders);
		// Leaving with no selection returns RESULT_CANCELED, and the button still reads as edit.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(folders).getResultCode());
		assertEquals("编辑", text(assistant, R.id.course_send_tv));
		assistant.findViewById(R.id.course_add_send).performClick();
		Intent pick = AccountTest.pickFromAlbum(assistant);
		// The second tap opens the album picker with maxSize 1, so only one picture can be chosen.
		assertEquals(1, pick.getIntExtra("maxSize", 0));
		ArrayList<String> one = new ArrayList<String>();
		one.add(AccountTest.photo("timetable.jpg"));
		// Returning one path switches the button to send.
		shadowOf(assistant).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("paths", one));
		assertEquals("发送", text(assistant, R.id.course_send_tv));
		assistant.findViewById(R.id.course_add_send).performClick();
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the server's timetable for the current year and month; its first image must be an
		// uploaded file.
		String img = HttpDataService.getCoursetmp(AnkangUtils.convertDateYearMonth(new Date()))
				.get("getCoursetmp").getJSONArray("imgs").getString(0);
		assertTrue(img, img.startsWith("http://files.school.example/up_"));
	}
}
