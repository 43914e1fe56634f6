/*
 * Exercises the app's account screens under Robolectric against the servers AppTest starts.
 * Covered are resetting a forgotten password with a texted code, the order of the reset form's
 * checks, uploading an album photo as the head picture, changing the password, signing out, the
 * back result and the log viewer. Screens are built and driven through their views. Steps that
 * wait on replies idle the main looper with waitFor until a toast or a started activity appears.
 * Helpers fill text fields, open the change-password dialog, press the photo popup's album button
 * and write a small JPEG to external storage.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalnetia.akhome.teacher.activity.DirectorAssistantActivity;
import org.jalnetia.akhome.teacher.activity.FindPasswdActivity;
import org.jalnetia.akhome.teacher.activity.LoginActivity;
import org.jalnetia.akhome.teacher.activity.MainActivity;
import org.jalnetia.akhome.teacher.activity.PersonalActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.SelectPicGroupActivity;
import org.jalnetia.akhome.teacher.activity.ViewLogActivity;
import org.jalnetia.akhome.teacher.bean.AKConstant;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.utils.LogcatHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
		FindPasswdActivity find = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
		type(find, R.id.phone, "13800000003");
		// Standard output is captured while the code is requested, because the code is read from
		// it as the phone number followed by " is " and six digits.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// An autoflush UTF-8 stream, so the printed text is already in the buffer when it is read.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			find.findViewById(R.id.find_code).performClick();
			waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so a timeout does not leave standard output redirected for later
			// tests.
			System.setOut(out);
		}
		assertEquals(View.VISIBLE, find.findViewById(R.id.find_code_note).getVisibility());
		Matcher code = Pattern.compile("13800000003 is (\\d{6})").matcher(log.toString("UTF-8"));
		assertTrue(code.find());
		// Picks a code sure to differ from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(find, R.id.code, "000000".equals(code.group(1)) ? "111111" : "000000");
		type(find, R.id.passwd, "abc123");
		type(find, R.id.passwd2, "abc123");
		find.findViewById(R.id.submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(find, R.id.code, code.group(1));
		find.findViewById(R.id.submit).performClick();
		waitFor(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(find.isFinishing());

		// The old password is now refused and the new one signs in to MainActivity.
		StartTest.submit("13800000003", "123456");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivity login = StartTest.submit("13800000003", "abc123");
		// Sign-in is awaited rather than immediate, so the test idles until a started activity is
		// queued.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theResetFormIsCheckedInOrder() throws Exception {
		FindPasswdActivity find = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
		// Each step fills one more field than the one before, so each click stops at the next
		// check. A seven-digit phone fails first, then an empty code, then an empty new password,
		// and finally two passwords that differ.
		String[][] steps = { { "1380000", "", "", "", "手机号错误" }, { "13800000003", "", "", "", "验证码不能为空" },
				{ "13800000003", "123456", "", "", "新密码不能为空" }, { "13800000003", "123456", "a", "b", "两次密码不一致" } };
		for (String[] step : steps) {
			type(find, R.id.phone, step[0]);
			type(find, R.id.code, step[1]);
			type(find, R.id.passwd, step[2]);
			type(find, R.id.passwd2, step[3]);
			find.findViewById(R.id.submit).performClick();
			assertEquals(step[4], ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected submits leaves a dialog showing.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewPhotoFromTheAlbumIsUploadedAndKept() throws Exception {
		StartTest.signIn();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("王老师", ((TextView) personal.findViewById(R.id.teacher_name)).getText().toString());
		assertEquals("13800000001", ((TextView) personal.findViewById(R.id.teacher_username)).getText().toString());
		// Tapping change head opens the photo popup that pickFromAlbum works through.
		personal.findViewById(R.id.teacher_change_head).performClick();
		Intent pick = pickFromAlbum(personal);
		assertEquals(SelectPicGroupActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is asked for one picture at most.
		assertEquals(1, pick.getIntExtra("maxSize", 0));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo("head.jpg"));
		// The picker's answer is simulated as an OK result carrying one written photo path in
		// paths.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("paths", paths));
		personal.findViewById(R.id.topbar_right_text).performClick();
		waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored user info now holds an image address with the upload prefix, so the new
		// picture was both uploaded and kept.
		String img = HttpDataService.findUserInfo().get("info").getJSONObject("data").getString("img");
		assertTrue(img, img.startsWith("http://files.school.example/up_"));
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
		LoginActivity login = StartTest.submit("13800000002", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// The mismatch toast is checked right after the click, with no waiting, so this
		// old-password check runs on the click itself.
		Dialog dialog = changePassword(personal, "nope");
		assertEquals("两次原密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.old_password)).setText("123456");
		// The same dialog is confirmed again, now with the correct old password.
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// changePassword always sets the same new password, which now signs in.
		LoginActivity again = StartTest.submit("13800000002", "654321");
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoCachedUserTheServerChecksTheOldPassword() throws Exception {
		// Signs in through HttpDataService directly instead of the login screen. The wrong old
		// password is then refused only after a wait, as a failed change.
		HttpDataService.login("13800000001", "123456", "phonenumber", "1.0");
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		changePassword(personal, "nope");
		waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signOutAsksThenReturnsToLoginWithoutThePassword() throws Exception {
		StartTest.signIn();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.teacher_finish_layout).performClick();
		// Confirms the sign-out in the dialog it opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bady).performClick();
		Intent next = shadowOf(personal).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen receives isloginout "1" and shows the user name with an empty password
		// field.
		assertEquals("1", next.getStringExtra("isloginout"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.passwd)).getText().toString());
	}

	@Test
	public void backReturnsNinetyNineWithRefresh() throws Exception {
		StartTest.signIn();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		View back = personal.findViewById(R.id.topbar_left_it);
		// The back control must be shown and laid out with a width, not merely present.
		assertTrue(back.isShown() && back.getWidth() > 0);
		back.performClick();
		// Going back returns result code 99 with is_refresh set to "1" for the caller.
		assertEquals(99, shadowOf(personal).getResultCode());
		assertEquals("1", shadowOf(personal).getResultIntent().getStringExtra("is_refresh"));
	}

	@Test
	public void theLogButtonShowsWhatTheAppLoggedAndClearsIt() throws Exception {
		MainActivity main = MainTest.main();
		tap(main, R.id.menu1, DirectorAssistantActivity.class);
		// Opening the menu entry sends a request whose parameters get logged, and the test waits
		// until LogcatHelper's file holds that line.
		waitFor(() -> LogcatHelper.getFileLog().contains("请求参数:{\"action\":\"getDietarytmp\""));
		View button = main.findViewById(R.id.log_button);
		long now = SystemClock.uptimeMillis();
		// A tap delivered as raw touch events: down, then up 50 ms later at the same point.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		ViewLogActivity viewer = follow(main, ViewLogActivity.class);
		TextView text = viewer.findViewById(R.id.text_log);
		assertTrue(text.getText().toString().contains("请求参数:{\"action\":\"getDietarytmp\""));
		// Clearing empties both the shown text and the log file.
		viewer.findViewById(R.id.topbar_right_text).performClick();
		assertEquals("", text.getText().toString());
		assertFalse(LogcatHelper.getFileLog().contains("getDietarytmp"));
	}

	/** Opens the password dialog, types the old password and 654321 as the new one, and confirms. */
	static Dialog changePassword(PersonalActivity personal, String old) {
		personal.findViewById(R.id.teacher_change_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.old_password)).setText(old);
		((EditText) dialog.findViewById(R.id.new_password)).setText("654321");
		dialog.findViewById(R.id.ok).performClick();
		return dialog;
	}

	/** Opens the photo popup's album button and returns the picker intent it starts. */
	static Intent pickFromAlbum(Activity screen) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/** A small picture in the pictures folder of external storage. */
	static String photo(String name) throws Exception {
		// Writes an empty 8×8 bitmap as a quality-90 JPEG, replacing any file of that name, and
		// returns its absolute path.
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Sets the text directly, without key events, on a view that must be an EditText.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
