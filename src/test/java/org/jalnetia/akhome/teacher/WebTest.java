package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalnetia.akhome.teacher.activity.ChatActivity;
import org.jalnetia.akhome.teacher.activity.FindActivity;
import org.jalnetia.akhome.teacher.activity.H5WebViewActivity;
import org.jalnetia.akhome.teacher.activity.LoginActivity;
import org.jalnetia.akhome.teacher.activity.PopMenuActivity;
import org.jalnetia.akhome.teacher.activity.QuickAddActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.WebViewActivity;
import org.jalnetia.akhome.teacher.bean.AKConstant;
import org.jalnetia.akhome.teacher.bean.MenuItem;
import org.jalnetia.akhome.teacher.bean.QuickAdd;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.service.HttpDataService;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebTest extends AppTest {

	static PopMenuActivity popup(int type) {
		return Robolectric.buildActivity(PopMenuActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	static H5WebViewActivity page(String url) {
		MenuItem item = new MenuItem();
		item.setTitle("");
		item.setOnlineurl(url);
		return Robolectric.buildActivity(H5WebViewActivity.class, new Intent().putExtra("menuItem", item)).setup().get();
	}

	static Object call(Activity page, String method, String... args) throws Exception {
		Object bridge = shadowOf((WebView) page.findViewById(R.id.web)).getJavascriptInterface("OCModel");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		return m.invoke(bridge, (Object[]) args);
	}

	@Test
	public void thePopupShowsTheTeachersMenusAndOpensThem() throws Exception {
		StartTest.signIn();
		PopMenuActivity pop = popup(1);
		assertEquals(View.VISIBLE, pop.findViewById(R.id.quickadd).getVisibility());
		assertEquals("通知", ((TextView) pop.findViewById(R.id.submenutxt1)).getText().toString());
		pop.findViewById(R.id.submenu1).performClick();
		Intent open = shadowOf(pop).getNextStartedActivity();
		assertEquals(H5WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://app.kindergarten.example/menu/notice.html", ((MenuItem) open.getSerializableExtra("menuItem")).getOnlineurl());
		assertTrue(pop.isFinishing());
		PopMenuActivity routine = popup(2);
		assertEquals("晨检", ((TextView) routine.findViewById(R.id.submenutxt1)).getText().toString());
		routine.findViewById(R.id.add).performClick();
		assertEquals(2, shadowOf(routine).getNextStartedActivity().getIntExtra("type", 0));
		routine.findViewById(R.id.close).performClick();
		assertTrue(routine.isFinishing());
	}

	/** The teacher's quick-add menus as the server keeps them. */
	static String kept() throws Exception {
		return HttpDataService.login("13800000001", "123456", "phonenumber", "1.0").get("result").getJSONObject("data").getString("usermenu1");
	}

	@Test
	public void aChosenMenuIsKeptByTheServer() throws Exception {
		StartTest.signIn();
		QuickAddActivity chooser = tap(popup(1), R.id.add, QuickAddActivity.class);
		XListView list = chooser.findViewById(R.id.card_list_view);
		ListAdapter rows = list.getAdapter();
		int album = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			album = rows.getItem(i) instanceof QuickAdd && "m2".equals(((QuickAdd) rows.getItem(i)).getMenuid()) ? i : album;
		}
		View row = rows.getView(album, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.action1).getVisibility());
		row.findViewById(R.id.action1).performClick();
		waitFor(() -> kept().contains("\"m2\""));
		StartTest.signIn();
		assertEquals("相册", ((TextView) popup(1).findViewById(R.id.submenutxt2)).getText().toString());
		QuickAddActivity again = tap(popup(1), R.id.add, QuickAddActivity.class);
		XListView list2 = again.findViewById(R.id.card_list_view);
		View added = list2.getAdapter().getView(album, null, list2);
		added.findViewById(R.id.action2).performClick();
		waitFor(() -> !kept().contains("\"m2\""));
		StartTest.signIn();
		assertEquals("", ((TextView) popup(1).findViewById(R.id.submenutxt2)).getText().toString());
	}

	@Test
	public void aWebPageNavigatesAndTalksToTheBridge() throws Exception {
		StartTest.signIn();
		H5WebViewActivity page = page("http://app.kindergarten.example/menu/notice.html");
		WebView web = page.findViewById(R.id.web);
		assertEquals("http://app.kindergarten.example/menu/notice.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getUserAgentString().endsWith(" KimTeacher_android"));
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "objc://tele:13900000001");
		assertEquals("tel:13900000001", shadowOf(page).getNextStartedActivity().getData().toString());
		client.shouldOverrideUrlLoading(web, "http://app.kindergarten.example/menu/more.html");
		Intent more = shadowOf(page).getNextStartedActivity();
		assertEquals("http://app.kindergarten.example/menu/more.html", ((MenuItem) more.getSerializableExtra("menuItem")).getOnlineurl());
		client.shouldOverrideUrlLoading(web, "objc://goto:http://api.example/discovery/show?id=3");
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null); // as the engine does
		assertEquals(null, call(page, "callGetUserInfoSuccbackFailback", "0", "gotInfo", "noInfo"));
		client.shouldOverrideUrlLoading(web, "objc://goto:http://app.kindergarten.example/menu/album.html");
		assertEquals("http://app.kindergarten.example/menu/album.html", shadowOf(web).getLastLoadedUrl());
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);

		String info = (String) call(page, "callGetUserInfoSuccbackFailback", "0", "gotInfo", "noInfo");
		assertTrue(info, info.contains("\"Uid\":\"t1001\""));
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript: gotInfo("));

		AccountTest.photo("upload.jpg");
		call(page, "callUploadPicSuccbackFailback", "1", "uploaded", "failed");
		Intent pick = AccountTest.pickFromAlbum(page);
		ArrayList<String> one = new ArrayList<String>();
		one.add(AccountTest.photo("upload.jpg"));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("paths", one));
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript: uploaded("));
		assertTrue(shadowOf(web).getLastLoadedUrl().replace("\\/", "/").contains("http://files.school.example/up_"));

		client.shouldOverrideUrlLoading(web, "objc://back");
		assertEquals(99, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void theBridgeSharesSavesPicturesAndSignsOut() throws Exception {
		StartTest.signIn();
		H5WebViewActivity page = page("http://app.kindergarten.example/menu/album.html");
		WebView web = page.findViewById(R.id.web);
		call(page, "callShareActionShareappImageTitleDefaultcontentContentUrlDescSuccbackFailback", "1", "weixin",
				"http://files.school.example/photo.png", "相册", "", "", "http://app.kindergarten.example/menu/album.html",
				"班级相册", "shared", "notShared");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
		waitFor(() -> "javascript: shared('success')".equals(shadowOf(web).getLastLoadedUrl()));
		call(page, "callStorageFiles", "[{\"des_name\":\"photo.png\",\"src_name\":\"class\",\"img_ext\":\".png\"}]");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(new File(AKConstant.SDCard.IMAGE_DOWNLOAD, "class.png").exists());
		call(page, "callLogout", "1");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("isloginout"));
	}

	@Test
	public void discoveryPagesShowTheirOwnTextAndChatLinks() throws Exception {
		FindActivity find = tap(MainTest.main(), R.id.menu4, FindActivity.class);
		find.findViewById(R.id.youhuitiyan).performClick();
		WebViewActivity web = follow(find, WebViewActivity.class);
		WebView view = web.findViewById(R.id.web);
		String url = shadowOf(view).getLastLoadedUrl();
		assertEquals("http://api.example/discovery/show?id=3", url);
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("新学期绘本馆免费体验一周"));
		Matcher link = Pattern.compile("href=\"([^\"]*/msg\\?uid=[^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
		assertEquals("p2003", ((User) follow(web, ChatActivity.class).getIntent().getSerializableExtra("user")).getUid());
		find.findViewById(R.id.ankanghuodong).performClick();
		String other = shadowOf((WebView) follow(find, WebViewActivity.class).findViewById(R.id.web)).getLastLoadedUrl();
		assertTrue(new String(new URL(other).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("亲子运动会"));
	}
}
