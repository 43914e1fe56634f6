/*
 * Builds the signed-in main screen and checks what its startup stores and shows, where each hub
 * and add-menu button leads, and what the back key does. main signs in first, then waits until the
 * course list is saved in preferences and ChatTest reports the chat signed in, so startup work is
 * done before any assertion; other tests reuse it as their entry point. assertOpens and home
 * follow started intents the way the system would, building the target screen so that its own
 * startup runs too.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.jalnetia.akhome.teacher.activity.AddActivity;
import org.jalnetia.akhome.teacher.activity.CourseActivity;
import org.jalnetia.akhome.teacher.activity.MainActivity;
import org.jalnetia.akhome.teacher.activity.MeActivity;
import org.jalnetia.akhome.teacher.activity.MessageActivity;
import org.jalnetia.akhome.teacher.activity.PictureActivity;
import org.jalnetia.akhome.teacher.activity.PopMenuActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.RemindActivity;
import org.jalnetia.akhome.teacher.activity.SignInOrLeaveCampusCalendarActivity;
import org.jalnetia.akhome.teacher.activity.ToRemindActivity;
import org.jalnetia.akhome.teacher.service.UserGroupService;
import org.jalnetia.akhome.teacher.service.UserService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

	static MainActivity main() throws Exception {
		StartTest.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Its start loads the contacts and courses and signs in to the chat; a test ends after that.
		waitFor(() -> !main.getSharedPreferences("courses", Context.MODE_PRIVATE).getString("courses", "").isEmpty()
				&& ChatTest.chatSignedIn());
		return main;
	}

	@Test
	public void startupStoresContactsAndCoursesAndShowsTheRedDots() throws Exception {
		MainActivity main = main();
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.school)).getText().toString());
		// main waits only on the courses and the chat, so the contacts are waited for here before
		// they are counted: 5 users in 2 groups.
		waitFor(() -> new UserService(main).find("p2001") != null
				&& !main.getSharedPreferences("courses", Context.MODE_PRIVATE).getString("courses", "").isEmpty());
		assertEquals("张明妈妈", new UserService(main).find("p2001").getName());
		assertEquals(5, new UserService(main).findAll().size());
		assertEquals(2, new UserGroupService(main).findAll().size());
		assertTrue(main.getSharedPreferences("courses", Context.MODE_PRIVATE).getString("courses", "").contains("语言"));
		// The red dots are polled because they may turn visible after main returns.
		waitFor(() -> main.findViewById(R.id.xiaoxi_red).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.daiban_red).getVisibility() == View.VISIBLE);
	}

	@Test
	public void hubButtonsOpenTheirScreens() throws Exception {
		MainActivity main = main();
		assertOpens(main, R.id.xiaoxi, MessageActivity.class);
		assertOpens(main, R.id.daiban, ToRemindActivity.class);
		// Both buttons open PopMenuActivity and differ in the type extra: 2 for routine, 1 for
		// quick add.
		assertEquals(2, assertOpens(main, R.id.routine, PopMenuActivity.class).getIntExtra("type", 0));
		assertEquals(1, assertOpens(main, R.id.quickadd, PopMenuActivity.class).getIntExtra("type", 0));
		assertOpens(main, R.id.message_button, MessageActivity.class);
		assertOpens(main, R.id.add_button, AddActivity.class);
		// assertOpens returns the intent, not the screen, so an AddActivity is built here to test
		// its own buttons.
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		assertOpens(add, R.id.me, MeActivity.class);
		assertOpens(add, R.id.picture, PictureActivity.class);
		assertOpens(add, R.id.schedule, CourseActivity.class);
		assertOpens(add, R.id.remind, RemindActivity.class);
		// The default of -1 tells a missing extra apart from the real type 0 sent by the sign-in
		// button.
		assertEquals(0, assertOpens(add, R.id.sign_in, SignInOrLeaveCampusCalendarActivity.class).getIntExtra("type", -1));
		assertEquals(1, assertOpens(add, R.id.leave_campus, SignInOrLeaveCampusCalendarActivity.class).getIntExtra("type", -1));
		add.findViewById(R.id.add_button).performClick();
		assertTrue(add.isFinishing());
	}

	@Test
	public void backOnTheMainScreenSendsTheTaskToTheBack() throws Exception {
		MainActivity main = main();
		// The back key must move the task to the back and leave the screen running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertTrue(!main.isFinishing());
	}

	/**
	 * Follows the intent that from sent to the main screen as the system does: a singleTask screen
	 * that is already running gets it as a new intent instead of starting again.
	 */
	static MainActivity home(Activity from, ActivityController<MainActivity> running) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The launch mode comes from the manifest through the package manager; singleTask hands
		// the intent to the running controller, otherwise a new MainActivity is built from it.
		if (from.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			return running.newIntent(intent).get();
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Clicks the view, checks the screen it starts, and starts that screen as the user would see it. */
	static Intent assertOpens(Activity from, int id, Class<? extends Activity> screen) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The built screen is dropped; setting it up only proves the target starts with this
		// intent without throwing.
		Robolectric.buildActivity(screen, intent).setup();
		return intent;
	}
}
