/*
 * Drives the to-do screen's medicine orders and leave requests, the baby-post feed's picture
 * viewer and the reminder editor through Robolectric, checking each result on screen and again in
 * what HttpDataService or the SchoolServer state returns afterwards. The helpers form a chain:
 * orders builds a fresh ToRemindActivity and waits for order "1", item finds a Leave in any
 * screen's card list by msgid, and row renders the view for that exact object so its buttons can
 * be clicked. The paging test edits the shared server state and puts the seeded leaves back in a
 * finally block, so later tests start from the same data.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.jalnetia.akhome.teacher.activity.AddActivity;
import org.jalnetia.akhome.teacher.activity.BabyDynamicActivity;
import org.jalnetia.akhome.teacher.activity.LatelyDetailActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.RemindActivity;
import org.jalnetia.akhome.teacher.activity.ToRemindActivity;
import org.jalnetia.akhome.teacher.bean.AKConstant;
import org.jalnetia.akhome.teacher.bean.Leave;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.SchoolServer;

public class LeaveTest extends AppTest {

	/**
	 * Returns null instead of failing while the list has no adapter yet or holds no matching
	 * Leave, which lets it serve as a waitFor condition; rows that are not Leave objects are
	 * skipped by the instanceof check.
	 */
	static Leave item(Activity screen, String msgid) {
		ListAdapter adapter = ((XListView) screen.findViewById(R.id.card_list_view)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Leave && msgid.equals(((Leave) adapter.getItem(i)).getMsgid())) {
				return (Leave) adapter.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Matches by identity, so the Leave must be the object the adapter holds, as item returns it;
	 * each call builds a new view with no recycled one, and a missing item fails with its msgid.
	 */
	static View row(Activity screen, Leave leave) {
		XListView list = screen.findViewById(R.id.card_list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == leave) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError(leave.getMsgid());
	}

	/**
	 * Every call builds a new screen that loads the orders again, so a second call shows what was
	 * stored rather than what an earlier screen holds in memory.
	 */
	static ToRemindActivity orders() throws Exception {
		ToRemindActivity remind = Robolectric.buildActivity(ToRemindActivity.class).setup().get();
		waitFor(() -> item(remind, "1") != null);
		return remind;
	}

	@Test
	public void medicineDosesAreConfirmedInTwoSteps() throws Exception {
		StartTest.signIn();
		ToRemindActivity remind = orders();
		Leave order = item(remind, "1");
		View row = row(remind, order);
		assertEquals("感冒灵", ((TextView) row.findViewById(R.id.drug_name)).getText().toString());
		assertEquals("口服", ((TextView) row.findViewById(R.id.drug_method)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.remind_noon_but).getVisibility());
		row.findViewById(R.id.remind_morning_but).performClick();
		row.findViewById(R.id.remind_finish_text).performClick();
		// order is the first screen's own adapter item, so this waits on the change that screen
		// makes after the finish tap; the fresh screen that follows shows the morning value of 4
		// was kept.
		waitFor(() -> order.getConfirm_status() == 4);
		ToRemindActivity again = orders();
		assertEquals(4, item(again, "1").getMorning());
		View next = row(again, item(again, "1"));
		next.findViewById(R.id.remind_noon_but).performClick();
		next.findViewById(R.id.remind_finish_text).performClick();
		// The second round starts from status 4 and must end at 6, with noon stored as 2, as the
		// fresh load below confirms.
		waitFor(() -> item(again, "1").getConfirm_status() == 6);
		Leave stored = (Leave) item(orders(), "1");
		assertEquals(6, stored.getConfirm_status());
		assertEquals(2, stored.getNoon());
	}

	@Test
	public void aTappedDoseCountsItsFullSlotAndNoOther() throws Exception {
		StartTest.signIn();
		ToRemindActivity remind = orders();
		Leave order = item(remind, "1");
		// The row is rendered after the status is set, so its click handler sees status 5; a
		// morning tap must still give morning the value 4.
		order.setConfirm_status(5);
		row(remind, order).findViewById(R.id.remind_morning_but).performClick();
		assertEquals(4, order.getMorning());
		// Back at status 0 a new row is rendered and two slots are tapped, yet the three counts
		// must sum to 1.
		order.setConfirm_status(0);
		View row = row(remind, order);
		row.findViewById(R.id.remind_morning_but).performClick();
		row.findViewById(R.id.remind_night_but).performClick();
		assertEquals(1, order.getMorning() + order.getNoon() + order.getNight());
	}

	@Test
	public void aFailedPageOfOrdersIsAskedForAgain() throws Exception {
		StartTest.signIn();
		JsonObject state = server(SchoolServer.class, "state");
		JsonArray seeded = state.getAsJsonArray("leaves");
		JsonArray more = seeded.deepCopy();
		JsonObject first = seeded.get(0).getAsJsonObject();
		// Eleven copies of the first leave, msgids c1 to c11, each with createtime lowered by its
		// index, so c11 is the oldest and only shows up after paging.
		for (int i = 1; i <= 11; i++) {
			JsonObject copy = first.deepCopy();
			copy.addProperty("msgid", "c" + i);
			copy.addProperty("createtime", String.valueOf(first.get("createtime").getAsLong() - i));
			more.add(copy);
		}
		try {
			state.add("leaves", more);
			ToRemindActivity remind = orders();
			XListView list = remind.findViewById(R.id.card_list_view);
			// 12 rows after the first page; once the failed page is retried the count reaches 14
			// and includes c11.
			assertEquals(12, list.getAdapter().getCount());
			state.add("leaves", new JsonPrimitive("down")); // the server fails this once
			// This request fails, so the list must keep its 12 rows and the next onLoadMore must
			// ask for the same page again rather than skip it.
			remind.onLoadMore();
			waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
			state.add("leaves", more);
			remind.onLoadMore();
			waitFor(() -> list.getAdapter().getCount() == 14);
			assertNotNull(item(remind, "c11"));
		} finally {
			state.add("leaves", seeded);
		}
	}

	@Test
	public void aLeaveRequestIsApproved() throws Exception {
		StartTest.signIn();
		ToRemindActivity remind = orders();
		remind.findViewById(R.id.ask_for_leave).performClick();
		waitFor(() -> item(remind, "2") != null);
		Leave request = item(remind, "2");
		// A new request starts unread (0); tapping its finish area must mark it read (1), show the
		// finish image and store is_read 1.
		assertEquals(0, request.getIs_read());
		row(remind, request).findViewById(R.id.leave_finish_layout).performClick();
		waitFor(() -> request.getIs_read() == 1);
		assertEquals(View.VISIBLE, row(remind, request).findViewById(R.id.leave_finish_image).getVisibility());
		assertTrue(HttpDataService.findToRemind("2", 1).get("teacherGetMsg2").toString().contains("\"is_read\":1"));
	}

	@Test
	public void babyPostsOpenTheirPicturesWhichShareAndSave() throws Exception {
		StartTest.signIn();
		BabyDynamicActivity posts = Robolectric.buildActivity(BabyDynamicActivity.class).setup().get();
		waitFor(() -> item(posts, "3") != null);
		Leave post = item(posts, "3");
		// Tapping a post's row starts LatelyDetailActivity with type "1"; the detail screen is
		// then built from that same intent.
		row(posts, post).performClick();
		Intent open = shadowOf(posts).getNextStartedActivity();
		assertEquals(LatelyDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("type"));
		LatelyDetailActivity detail = Robolectric.buildActivity(LatelyDetailActivity.class, open).setup().get();
		assertEquals("周末去公园", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		ViewPager pager = detail.findViewById(R.id.guidePages);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		detail.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
		// The large version of the second picture is cached under its path plus "-big"; the wait
		// lets that download finish before the save tap.
		String big = open.getStringArrayListExtra("paths").get(1) + "-big";
		waitFor(() -> ImageLoader.getInstance().getDiscCache().get(big).exists());
		detail.findViewById(R.id.topbar_right_text).performClick();
		// The saved file is named by the MD5 of that cache key plus ".jpg" in the download folder.
		assertTrue(new File(AKConstant.SDCard.IMAGE_DOWNLOAD, AnkangUtils.encodeByMD5(big) + ".jpg").exists());
		assertNotNull(ShadowToast.getLatestToast().getView());
	}

	@Test
	public void aReminderGoesToTheChosenParents() throws Exception {
		// Reaches the reminder editor as a user would, from the main screen through the add menu;
		// MainTest.main also signs in.
		RemindActivity remind = tap(tap(MainTest.main(), R.id.add_button, AddActivity.class), R.id.remind, RemindActivity.class);
		remind.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("提醒内容不能为空！", ShadowToast.getTextOfLatestToast());
		NoticeTest.pickTwoParents(remind, R.id.receive_user_l);
		((EditText) remind.findViewById(R.id.content)).setText("明天带水杯");
		remind.findViewById(R.id.topbar_right_text).performClick();
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(remind.isFinishing());
		String stored = HttpDataService.findNotice(1).get("notice").toString();
		// The stored notice carries type 3 and the two picked parents as a comma-joined uids list.
		assertTrue(stored, stored.contains("\"content\":\"明天带水杯\",\"type\":3,\"uids\":\"p2002,p2003\""));
	}
}
