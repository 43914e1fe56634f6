/*
 * Robolectric tests of the teacher's card feed on MeActivity, of collecting a card and of entering
 * a day's courses. The helpers feed, card and row read the feed list's adapter. feed drops the
 * first and last adapter positions, so feed index i is adapter position i + 1, and row relies on
 * that when it renders an item. openFeed builds the screen and waits until the feed holds its
 * "END" item before any test reads it. Each test first signs in, through StartTest.signIn or
 * MainTest.main.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.jalnetia.akhome.teacher.activity.AddActivity;
import org.jalnetia.akhome.teacher.activity.AddCourseActivity;
import org.jalnetia.akhome.teacher.activity.CourseActivity;
import org.jalnetia.akhome.teacher.activity.CustomCourseActivity;
import org.jalnetia.akhome.teacher.activity.MeActivity;
import org.jalnetia.akhome.teacher.activity.PersonalActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.ShowPicActivity;
import org.jalnetia.akhome.teacher.bean.Card;
import org.jalnetia.akhome.teacher.bean.Schedule;
import org.jalnetia.akhome.teacher.view.WheelView;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CardTest extends AppTest {

	/** The feed's items (without the list's pull header). */
	static List<Object> feed(MeActivity me) {
		// The adapter can still be null while the list is empty; the loop condition tests it, so
		// feed then returns an empty list.
		ListAdapter adapter = ((XListView) me.findViewById(R.id.card_list_view)).getAdapter();
		List<Object> items = new ArrayList<Object>();
		// Starts at 1 and stops before getCount() - 1, so both end positions are dropped: with 7
		// adapter rows, positions 1 to 5 give five items.
		for (int i = 1; adapter != null && i < adapter.getCount() - 1; i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	static MeActivity openFeed() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Waits until the feed holds the "END" item, so later reads see the whole feed.
		waitFor(() -> feed(me).contains("END"));
		return me;
	}

	/**
	 * Returns the first card of that type in feed order, or null when the feed has none.
	 */
	static Card card(MeActivity me, int type) {
		for (Object o : feed(me)) {
			if (o instanceof Card && ((Card) o).getType() == type) {
				return (Card) o;
			}
		}
		return null;
	}

	static View row(MeActivity me, Object item) {
		XListView list = me.findViewById(R.id.card_list_view);
		// Adds 1 to turn the feed index back into an adapter position; an item not in the feed
		// gives indexOf -1 and so renders position 0.
		return list.getAdapter().getView(feed(me).indexOf(item) + 1, null, list);
	}

	@Test
	public void theFeedShowsTodaysCardsUnderTheTeachersHeader() throws Exception {
		StartTest.signIn();
		MeActivity me = openFeed();
		List<Object> items = feed(me);
		// The feed opens with the "vip" item, which renders as the teacher's header, and closes
		// with "END".
		assertEquals("vip", items.get(0));
		assertEquals("END", items.get(items.size() - 1));
		// Each card type from 1 to 4 must appear at least once.
		for (int type = 1; type <= 4; type++) {
			assertNotNull("type " + type, card(me, type));
		}
		View header = row(me, "vip");
		assertEquals("王老师", ((TextView) header.findViewById(R.id.head_username)).getText().toString());
		header.performClick();
		assertEquals(PersonalActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		Card seeded = null;
		// Keeps the last card whose id is 1; if there is none, seeded stays null and row falls
		// back to position 0.
		for (Object o : items) {
			seeded = o instanceof Card && ((Card) o).getCardid() == 1 ? (Card) o : seeded;
		}
		View dynamic = row(me, seeded);
		assertEquals("今天的手工课", ((TextView) dynamic.findViewById(R.id.teacher_card_text)).getText().toString());
		// Tapping the card's body opens ShowPicActivity, with the card's pictures in the "paths"
		// extra.
		dynamic.performClick();
		Intent pictures = shadowOf(me).getNextStartedActivity();
		assertEquals(ShowPicActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals("http://files.school.example/photo.png", pictures.getStringArrayListExtra("paths").get(0));
		dynamic.findViewById(R.id.teacher_card_share).performClick();
		// Runs the work the share button posts to the main looper, so the chooser intent exists
		// before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(me).getNextStartedActivity().getAction());
		// A type 4 card renders each schedule entry as a child of class_card_layout, and the first
		// child shows the first entry's course.
		View schedule = row(me, card(me, 4));
		assertEquals(card(me, 4).getSchedule().get(0).getCourse(), ((TextView) ((LinearLayout) schedule
				.findViewById(R.id.class_card_layout)).getChildAt(0).findViewById(R.id.classtext_content)).getText().toString());
	}

	@Test
	public void collectTogglesOnTheServer() throws Exception {
		StartTest.signIn();
		MeActivity me = openFeed();
		Card news = card(me, 1);
		// The flag is taken to be 0 or 1, so 1 - before is its other value: 0 becomes 1, and 1
		// becomes 0.
		int before = news.getCollect();
		row(me, news).findViewById(R.id.teacher_card_collect).performClick();
		// First waits for the card object in memory to change; reopening the feed then shows
		// whether the server stored the change.
		waitFor(() -> news.getCollect() != before);
		MeActivity again = openFeed();
		assertEquals(1 - before, card(again, 1).getCollect());
		// Toggling back returns the server's flag to its starting value, so later tests see the
		// card as it was.
		row(again, card(again, 1)).findViewById(R.id.teacher_card_collect).performClick();
		waitFor(() -> card(again, 1).getCollect() == before);
	}

	@Test
	public void coursesChosenOrCustomAreSortedSentAndShownInTheFeed() throws Exception {
		// Main screen, then AddActivity, then CourseActivity.
		CourseActivity course = tap(tap(MainTest.main(), R.id.add_button, AddActivity.class), R.id.schedule, CourseActivity.class);
		// Sending with no course entered only shows the toast asking for a course.
		course.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("请添加课程！", ShadowToast.getTextOfLatestToast());
		// Waits until the course names are stored in the "courses" preferences before the picker
		// is opened.
		waitFor(() -> !course.getSharedPreferences("courses", Context.MODE_PRIVATE).getString("courses", "").isEmpty());
		AddCourseActivity add = tap(course, R.id.add_course, AddCourseActivity.class);
		((WheelView) add.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) add.findViewById(R.id.minute)).setCurrentItem(5);
		((WheelView) add.findViewById(R.id.course_name)).setCurrentItem(1);
		// These wheel positions give the second row asserted below, which shows 09:05 and the
		// course at name position 1.
		add.findViewById(R.id.topbar_right_text).performClick();
		returnTo(course, add);
		AddCourseActivity another = tap(course, R.id.add_course, AddCourseActivity.class);
		CustomCourseActivity custom = tap(another, R.id.custom_course, CustomCourseActivity.class);
		// An empty name is refused with a toast.
		custom.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("请输入课程名称！", ShadowToast.getTextOfLatestToast());
		((EditText) custom.findViewById(R.id.name)).setText("散步");
		custom.findViewById(R.id.topbar_right_text).performClick();
		returnTo(another, custom);
		returnTo(course, another);
		// The custom course was added second but is at 08:30, so it is listed first: rows are
		// sorted by time, not by the order they were added.
		LinearLayout rows = course.findViewById(R.id.course);
		assertEquals("08:30", ((TextView) rows.getChildAt(0).findViewById(R.id.time)).getText().toString());
		assertEquals("散步", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("09:05", ((TextView) rows.getChildAt(1).findViewById(R.id.time)).getText().toString());
		assertEquals("数学", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
		course.findViewById(R.id.topbar_right_text).performClick();
		// Waits for the success toast from sending the day's courses.
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		boolean found = false;
		for (Object o : feed(openFeed())) {
			// Each type 4 card with two entries overwrites found, so the last such card decides;
			// its first entry must be the custom course, in the same sorted order.
			if (o instanceof Card && ((Card) o).getType() == 4 && ((Card) o).getSchedule().size() == 2) {
				found = "散步".equals(((Card) o).getSchedule().get(0).getCourse());
			}
		}
		assertTrue(found);
	}
}
