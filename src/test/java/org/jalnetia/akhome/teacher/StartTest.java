package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.jalnetia.akhome.teacher.activity.FiringActivity;
import org.jalnetia.akhome.teacher.activity.LoginActivity;
import org.jalnetia.akhome.teacher.activity.MainActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	@Test
	public void splashCountsTheLaunchAndOpensLoginAfterTwoSeconds() {
		FiringActivity firing = Robolectric.buildActivity(FiringActivity.class).setup().get();
		assertNull(shadowOf(firing).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(firing).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(firing.isFinishing());
		assertEquals(1, firing.getSharedPreferences("count", Context.MODE_PRIVATE).getInt("count", 0));
	}

	@Test
	public void emptyFieldsToastAndSendNothing() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.submit).performClick();
		assertEquals("请添加账号！", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.user_name)).setText("13800000001");
		login.findViewById(R.id.submit).performClick();
		assertEquals("请添加密码！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = submit("13800000001", "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordOpensMainWithTheUserStored() throws Exception {
		LoginActivity login = submit("13800000001", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("t1001", AnkangHomeApplication.getInst().getLoginUser().getUid());
		assertEquals("王老师", AnkangHomeApplication.getInst().getLoginUser().getName());
		assertEquals("123456", AnkangHomeApplication.getInst().getLoginUser().getPassword());
	}

	@Test
	public void savedCredentialsSignInByThemselves() throws Exception {
		signIn();
		LoginActivity again = login();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherServerVersionShowsTheUpdateDialogInstead() throws Exception {
		signIn();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("1.0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(again).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(again).getNextStartedActivity().getAction());
	}

	/** Signs the seeded teacher in and returns the intent that opens the main screen. */
	static Intent signIn() throws Exception {
		LoginActivity login = submit("13800000001", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	static LoginActivity login() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return login;
	}

	static LoginActivity submit(String phone, String password) throws Exception {
		LoginActivity login = login();
		((EditText) login.findViewById(R.id.user_name)).setText(phone);
		((EditText) login.findViewById(R.id.passwd)).setText(password);
		login.findViewById(R.id.submit).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("正在登录…", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_process_dialog_text)).getText().toString());
		return login;
	}
}
