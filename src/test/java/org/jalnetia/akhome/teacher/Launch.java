/*
 * Drives the app the way a user would, starting from FiringActivity. open follows whatever screen
 * the current one started, building it from the same intent, so each step depends on the step
 * before it having started an activity. run idles through the splash screen, waits for its dialog
 * to close, and signs in only when the phone property is set. show prints the visible texts of a
 * view tree, and the native graphics mode lets the drawn decor view become real pixels.
 */
package org.jalnetia.akhome.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.jalnetia.akhome.teacher.activity.FiringActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the app from its splash screen, signs in with -Dphone and
 * -Dpassword when given, prints the texts of the screen it reached and writes it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(FiringActivity.class).setup().get();
		// Runs the main looper's work that falls due within 2 seconds, so the splash screen can
		// start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		screen = open(screen);
		// Waits until the most recent dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String phone = System.getProperty("phone", "");
		if (!phone.isEmpty()) {
			show(screen);
			((EditText) screen.findViewById(R.id.user_name)).setText(phone);
			((EditText) screen.findViewById(R.id.passwd)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.submit).performClick();
			// An effectively final copy, so the lambda below can use it.
			Activity login = screen;
			// The wait ends once the login screen starts another activity or shows a toast; peek
			// leaves the intent in place for open to take.
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
			if (shadowOf(login).peekNextStartedActivity() != null) {
				screen = open(login);
			} else {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Gives the reached screen one second of main looper time to settle before it is
			// printed and drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		show(screen);
		View root = screen.getWindow().getDecorView();
		// The bitmap has the decor view's size, and draw renders the whole window into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}

	private static Activity open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Builds the activity with the intent that started it, so its extras reach the new screen.
		return (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// ClassNotFoundException is rethrown as an unchecked IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested first because it is also a TextView; it prints as [text|hint] even
		// when empty, while other text views print only when they hold text.
		if (view instanceof EditText) {
			System.out.println("[" + ((EditText) view).getText() + "|" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
