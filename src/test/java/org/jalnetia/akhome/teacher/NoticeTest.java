/*
 * Covers the notice board, notice sending, picture posts and baby posts through Robolectric
 * against the SchoolServer state. board builds a NoticeActivity and waits for more than two rows;
 * rows gives the board's list adapter, or an empty one before the list has any, so counts can be
 * polled at any time. The shared pickers drive real screens: pickTwoParents goes through
 * ContactActivity and back, pickTwo through the picture grid's popup, SelectPicGroupActivity and
 * SelectPicActivity and back, and babyPost through the main screen, the conversations and the baby
 * feed. Tests that reshape server data restore the seeded arrays in a finally block.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.jalnetia.akhome.teacher.activity.BabyDynamicActivity;
import org.jalnetia.akhome.teacher.activity.ContactActivity;
import org.jalnetia.akhome.teacher.activity.MessageActivity;
import org.jalnetia.akhome.teacher.activity.NoticeActivity;
import org.jalnetia.akhome.teacher.activity.NoticeDetailActivity;
import org.jalnetia.akhome.teacher.activity.PictureActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.SelectPicActivity;
import org.jalnetia.akhome.teacher.activity.SelectPicGroupActivity;
import org.jalnetia.akhome.teacher.activity.SendBabyActivity;
import org.jalnetia.akhome.teacher.activity.SendNoticeActivity;
import org.jalnetia.akhome.teacher.activity.ShowPicActivity;
import org.jalnetia.akhome.teacher.bean.Card;
import org.jalnetia.akhome.teacher.bean.Notice;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.service.UserService;
import org.jalnetia.akhome.teacher.utils.AnkangUtils;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.SchoolServer;

public class NoticeTest extends AppTest {

	/**
	 * More than two rows means at least one notice has loaded, since the list keeps one position
	 * before the first notice and one after the last, as the positions used below show.
	 */
	static NoticeActivity board() throws Exception {
		NoticeActivity board = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		waitFor(() -> rows(board).getCount() > 2);
		return board;
	}

	static ListAdapter rows(NoticeActivity board) {
		ListAdapter adapter = ((XListView) board.findViewById(R.id.card_list_view)).getAdapter();
		// An ArrayAdapter with no items counts 0, so waits on the count keep polling until the
		// real adapter is set.
		return adapter == null ? new android.widget.ArrayAdapter<Object>(board, 0) : adapter;
	}

	/**
	 * A down at x=from and an up at x=to, 50 ms apart at y=10: a 2-pixel move acts as a tap that
	 * opens the notice, while a 150-pixel leftward drag shows the row's delete button.
	 */
	static void touch(View row, float from, float to) {
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void theBoardListsNoticesDeletesAndOpensThem() throws Exception {
		StartTest.signIn();
		NoticeActivity board = board();
		// Position 1 holds the first notice and count minus 2 the last, so one non-notice row sits
		// at each end.
		Notice first = (Notice) rows(board).getItem(1);
		assertEquals("本周五下午家长会", ((Notice) rows(board).getItem(rows(board).getCount() - 2)).getContent());
		board.onLoadMore();
		// The seeded notices fit on one page, so asking for more only shows the no-more-data
		// toast.
		assertEquals("下面没有数据了", ShadowToast.getTextOfLatestToast());
		XListView list = board.findViewById(R.id.card_list_view);
		// One view serves both touches, so the delete button clicked at the end belongs to the row
		// that was opened first.
		View row = rows(board).getView(1, null, list);
		touch(row, 10, 12);
		Intent detail = shadowOf(board).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		NoticeDetailActivity shown = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
		assertEquals(first.getContent(), ((TextView) shown.findViewById(R.id.notice_detail_content)).getText().toString());
		shown.findViewById(R.id.topbar_right_img).performClick();
		Intent edit = shadowOf(shown).getNextStartedActivity();
		SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, edit).setup().get();
		assertEquals(first.getContent(), ((EditText) send.findViewById(R.id.content)).getText().toString());
		// The count is read before the swipe so the delete can be checked as removing exactly one
		// row.
		int count = rows(board).getCount();
		touch(row, 200, 50);
		row.findViewById(R.id.del).performClick();
		assertEquals(count - 1, rows(board).getCount());
	}

	@Test
	public void aFailedPageOfNoticesIsAskedForAgain() throws Exception {
		StartTest.signIn();
		JsonObject state = server(SchoolServer.class, "state");
		JsonArray seeded = state.getAsJsonArray("notices");
		JsonArray twelve = new JsonArray();
		// Twelve copies of the first seeded notice, 通知0 to 通知11, with timestamps in seconds
		// stepping back one per copy, so 通知0 is newest and 通知11 oldest.
		for (int i = 0; i < 12; i++) {
			JsonObject notice = seeded.get(0).getAsJsonObject().deepCopy();
			notice.addProperty("content", "通知" + i);
			notice.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000 - i));
			twelve.add(notice);
		}
		try {
			state.add("notices", twelve);
			NoticeActivity board = board();
			// With one row at each end, 12 rows is a first page of 10 notices; after the failed
			// page is retried the count reaches 14, all 12 notices, and the last, 通知11, sits at
			// position 12.
			assertEquals(12, rows(board).getCount());
			state.add("notices", new JsonPrimitive("down")); // the server fails this once
			// This page request fails, so the board must keep its 10 notices and ask for the same
			// page on the next onLoadMore.
			board.onLoadMore();
			waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
			state.add("notices", twelve);
			board.onLoadMore();
			waitFor(() -> rows(board).getCount() == 14);
			assertEquals("通知11", ((Notice) rows(board).getItem(12)).getContent());
		} finally {
			state.add("notices", seeded);
		}
	}

	/** In the contacts picker that the view opens: ticks the first two parents and returns them with 完成. */
	static void pickTwoParents(Activity caller, int id) throws Exception {
		// Waits until all 5 contacts are stored locally before the picker is opened.
		waitFor(() -> new UserService(caller).findAll().size() == 5);
		ContactActivity book = tap(caller, id, ContactActivity.class);
		ExpandableListView groups = book.findViewById(R.id.expendlist);
		// Two groups are expected; the second is expanded so that its children get flat list
		// positions.
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2);
		groups.expandGroup(1);
		for (int child = 0; child < 2; child++) {
			// Flat positions depend on which groups are expanded, so they are worked out after
			// expandGroup; clicking the same children on a second call unticks them.
			int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child));
			groups.performItemClick(groups.getExpandableListAdapter().getChildView(1, child, false, null, groups), flat, flat);
		}
		book.findViewById(R.id.topbar_right_text).performClick();
		returnTo(caller, book);
	}

	/** Whether the screen shows a view with exactly this text. */
	static boolean shows(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches every view under the window's decor view, so text anywhere on the screen
		// counts.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.size() > 0;
	}

	@Test
	public void aSentNoticeReachesTheChosenParentsTheBoardAndTheConversationList() throws Exception {
		// Starts from the main screen so its startup loads have run before the board opens.
		MainTest.main();
		SendNoticeActivity send = tap(board(), R.id.topbar_right_img, SendNoticeActivity.class);
		send.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("文字不能为空！", ShadowToast.getTextOfLatestToast());
		pickTwoParents(send, R.id.receive_user_l);
		assertTrue(shows(send, "刘洋爸爸") && shows(send, "孙悦妈妈"));
		((EditText) send.findViewById(R.id.content)).setText("下周一开学");
		send.findViewById(R.id.topbar_right_text).performClick();
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A sent notice leads back to NoticeActivity, and a fresh board shows it at position 1,
		// ahead of the older notices.
		assertEquals(NoticeActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		assertEquals("下周一开学", ((Notice) rows(board()).getItem(1)).getContent());
		String stored = HttpDataService.findNotice(1).get("notice").toString();
		assertTrue(stored, stored.contains("\"content\":\"下周一开学\",\"type\":3,\"uids\":\"p2002,p2003\""));
		assertTrue(HttpDataService.getOneNoticeBaby().get("getOneNotice").toString().contains("下周一开学"));
	}

	@Test
	public void aPicturePostUploadsItsPhotosAndLandsInTheFeed() throws Exception {
		StartTest.signIn();
		PictureActivity post = Robolectric.buildActivity(PictureActivity.class).setup().get();
		((EditText) post.findViewById(R.id.content)).setText("户外活动");
		post.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("请添加图片！", ShadowToast.getTextOfLatestToast());
		pickTwo(post);
		GridView grid = post.findViewById(R.id.picture);
		// Three cells: the two picked pictures plus the add cell, which is the first cell only
		// while the grid is empty.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent show = shadowOf(post).getNextStartedActivity();
		// The viewer is built from a parcelled copy of the intent; its delete and confirm produce
		// a result, and handing that to post leaves 2 cells, one picture and the add cell.
		ShowPicActivity viewer = Robolectric.buildActivity(ShowPicActivity.class, parcelled(show)).setup().get();
		viewer.findViewById(R.id.del).performClick();
		viewer.findViewById(R.id.topbar_right_text).performClick();
		shadowOf(post).receiveResult(show, Activity.RESULT_OK, parcelled(shadowOf(viewer).getResultIntent()));
		assertEquals(2, grid.getAdapter().getCount());
		post.findViewById(R.id.topbar_right_text).performClick();
		waitFor(post::isFinishing);
		// Position 1 of the feed is the newest card, and its first photo must be an uploaded
		// address, not a local path.
		Card card = (Card) CardTest.feed(CardTest.openFeed()).get(1);
		assertEquals("户外活动", card.getContent());
		assertTrue(card.getTrends().get(0).getPhoto1().startsWith("http://files.school.example/up_"));
	}

	@Test
	public void aPostWhosePictureCannotBeUploadedStaysUnsent() throws Exception {
		StartTest.signIn();
		PictureActivity post = Robolectric.buildActivity(PictureActivity.class).setup().get();
		((EditText) post.findViewById(R.id.content)).setText("照片不见了");
		pickTwo(post);
		// Removing b.jpg after it was picked makes its upload fail at send time.
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/b.jpg").delete();
		post.findViewById(R.id.topbar_right_text).performClick();
		waitFor(() -> "网络连接异常！".equals(ShadowToast.getTextOfLatestToast()));
		// The editor stays open, and no card with this text was stored.
		assertFalse(post.isFinishing());
		assertFalse(HttpDataService.findCards(1, 10, AnkangUtils.convertDate(new Date()), 0L).get("card").toString().contains("照片不见了"));
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRebuiltJoinsThePost() throws Exception {
		StartTest.signIn();
		ActivityController<PictureActivity> screen = Robolectric.buildActivity(PictureActivity.class).setup();
		GridView grid = screen.get().findViewById(R.id.picture);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Tapping the empty grid's only cell opens a popup whose take-photo button starts the
		// camera with an output address.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		PictureActivity post = screen.recreate().get(); // reclaimed while the camera was in front
		// The media store no longer holds the row made for the photo: its address stands for its path.
		post.getContentResolver().delete(photo, null, null);
		// The result goes to the recreated screen with no data intent, so the photo can only be
		// found through the output address that screen kept across the rebuild.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		GridView after = post.findViewById(R.id.picture);
		assertEquals(2, after.getAdapter().getCount());
		// The grid then holds the photo, stored by its path, ahead of the add cell.
		assertEquals(photo.getPath(), after.getAdapter().getItem(0));
	}

	/** Puts two pictures on the card and picks both: the picture grid's add cell, the photo popup, the pictures folder. */
	static void pickTwo(Activity caller) throws Exception {
		// Two picture files are made before the pickers open, so the pictures folder holds them.
		AccountTest.photo("a.jpg");
		AccountTest.photo("b.jpg");
		GridView grid = caller.findViewById(R.id.picture);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		SelectPicGroupActivity folders = follow(caller, SelectPicGroupActivity.class);
		((GridView) folders.findViewById(R.id.main_grid)).performItemClick(null, 0, 0);
		SelectPicActivity pictures = follow(folders, SelectPicActivity.class);
		GridView children = pictures.findViewById(R.id.child_grid);
		for (int i = 0; i < 2; i++) {
			children.performItemClick(children.getAdapter().getView(i, null, children), i, i);
		}
		// Confirming returns the picks; results are handed back innermost first, the picture list
		// to the folders, then the folders to the caller.
		pictures.findViewById(R.id.topbar_right_text).performClick();
		returnTo(folders, pictures);
		returnTo(caller, folders);
	}

	/** The baby post editor as the user opens it: the conversations' baby row, then its "+". */
	static SendBabyActivity babyPost() throws Exception {
		MessageActivity list = tap(MainTest.main(), R.id.xiaoxi, MessageActivity.class);
		XListView rows = list.findViewById(R.id.message_list);
		// At least 4 conversation rows are awaited; the row at position 2 is the one that opens
		// the baby feed.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 4);
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		return tap(follow(list, BabyDynamicActivity.class), R.id.topbar_right_img, SendBabyActivity.class);
	}

	@Test
	public void untickingEveryParentShowsThePostGoesToAll() throws Exception {
		SendBabyActivity post = babyPost();
		pickTwoParents(post, R.id.receive_user_l);
		assertTrue(shows(post, "刘洋爸爸"));
		pickTwoParents(post, R.id.receive_user_l); // the same two, ticked off
		assertTrue(shows(post, "全部家长"));
		assertFalse(shows(post, "刘洋爸爸"));
	}

	@Test
	public void aBabyPostFromTheBabyPostsGoesToTwoParents() throws Exception {
		SendBabyActivity post = babyPost();
		post.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("文字不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.content_bady)).setText("午睡");
		assertEquals("2", ((TextView) post.findViewById(R.id.content_bady_prompt_info)).getText().toString());
		post.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("请添加图片！", ShadowToast.getTextOfLatestToast());
		pickTwo(post);
		GridView grid = post.findViewById(R.id.picture);
		assertEquals(3, grid.getAdapter().getCount());
		pickTwoParents(post, R.id.receive_user_l);
		post.findViewById(R.id.topbar_left_it).performClick();
		// The back arrow asks for confirmation; cancelling must keep the editor open with its
		// text, pictures and parents for the send below.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_bady).performClick();
		assertTrue(!post.isFinishing());
		post.findViewById(R.id.topbar_right_text).performClick();
		waitFor(post::isFinishing);
		Card card = (Card) CardTest.feed(CardTest.openFeed()).get(1);
		assertEquals("午睡", card.getContent());
		// Two trends on the card match the two pictures, and the stored card names the two picked
		// parents.
		assertEquals(2, card.getTrends().size());
		String stored = HttpDataService.findCards(1, 10, AnkangUtils.convertDate(new Date()), 0L).get("card").toString();
		assertTrue(stored, stored.contains("\"uids\":\"p2002,p2003\""));
	}
}
