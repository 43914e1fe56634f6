package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.jalnetia.akhome.teacher.bean.AKConstant;
import org.jalnetia.akhome.teacher.openfire.OpenFireClient;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ChatServer;
import standin.SchoolServer;

/** Starts the stand-in servers once and lets a test idle the main looper while the app's threads talk to them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void servers() throws Exception {
		SchoolServer.start(new File("stubs"));
		ChatServer.start();
	}

	@Before
	public void grant() throws Exception {
		// Each test is a fresh start of the app: the chat client made by an earlier one is closed.
		Field client = OpenFireClient.class.getDeclaredField("client");
		client.setAccessible(true);
		if (client.get(null) != null) {
			((OpenFireClient) client.get(null)).close();
			client.set(null, null);
			Thread.sleep(300); // lets the chat server see the session end
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app's folder on the card, where the image cache lives.
		new File(AKConstant.SDCard.IMAGE).mkdirs();
	}

	/** A static field of a stand-in server, such as the school server's state. */
	@SuppressWarnings("unchecked")
	protected static <T> T server(Class<?> server, String field) throws Exception {
		Field f = server.getDeclaredField(field);
		f.setAccessible(true);
		return (T) f.get(null);
	}

	/** The intent as another screen receives it: written to a parcel and read back, extras copied. */
	protected static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Taps the view and starts the screen it opens, checking which. */
	protected static <T extends Activity> T tap(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return follow(from, screen);
	}

	/** Starts the screen that from opened last, checking which, with the intent as the system hands it on. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, parcelled(intent)).setup().get();
	}

	/** Hands the result of a finished screen back to the screen that opened it for one. */
	protected static void returnTo(Activity caller, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
