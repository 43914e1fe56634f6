/*
 * Robolectric tests of the teacher's chat: messages waiting at sign-in, sign-out, the
 * conversations list, the contacts book, sending, receiving, copying, resending and keeping a
 * single session. A second Smack connection, opened by parent() and signed in as p2001, plays the
 * other side, and leave closes it after each test. history reads the stored messages between p2001
 * and t1001 through ChatMessageService. connection and chatSignedIn read private fields of
 * OpenFireClient by reflection. Some tests change ChatServer or SchoolServer state through
 * server(...).
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.database.sqlite.SQLiteDatabase;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.jalnetia.akhome.teacher.activity.BabyDynamicActivity;
import org.jalnetia.akhome.teacher.activity.ChatActivity;
import org.jalnetia.akhome.teacher.activity.ContactActivity;
import org.jalnetia.akhome.teacher.activity.MainActivity;
import org.jalnetia.akhome.teacher.activity.MessageActivity;
import org.jalnetia.akhome.teacher.activity.NoticeActivity;
import org.jalnetia.akhome.teacher.activity.PersonalActivity;
import org.jalnetia.akhome.teacher.activity.PopMenuActivity;
import org.jalnetia.akhome.teacher.activity.QuickAddActivity;
import org.jalnetia.akhome.teacher.activity.R;
import org.jalnetia.akhome.teacher.activity.VipActivity;
import org.jalnetia.akhome.teacher.bean.ChatMessage;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.dao.DataBaseHelper;
import org.jalnetia.akhome.teacher.openfire.OpenFireClient;
import org.jalnetia.akhome.teacher.service.ChatMessageService;
import org.jalnetia.akhome.teacher.view.xlist.XListView;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.ChatServer;
import standin.SchoolServer;

public class ChatTest extends AppTest {
	/**
	 * Holds the last connection parent() opened, so leave can close it; null when a test never
	 * opens one.
	 */
	private XMPPConnection parent;

	/** The parent's own chat client, signed in to the chat server. */
	XMPPConnection parent() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("chat.schoolhome.example", 5222);
		// With TLS and SASL both off, login sends the name and password plainly.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		parent = new XMPPConnection(config);
		parent.connect();
		parent.login("p2001", "123456");
		return parent;
	}

	@After
	public void leave() {
		if (parent != null) {
			parent.disconnect();
		}
	}

	static void say(XMPPConnection from, String to, String text) throws Exception {
		// Each address is the user name plus the chat host; with no listener the reply is not
		// watched here, and tests read replies through a PacketCollector.
		from.getChatManager().createChat(to + "@openfire.chathost.example", null).sendMessage(text);
	}

	static List<ChatMessage> history() {
		// The first argument is the friend and the second the owner, matching how the tests fill
		// friendUserName and userName.
		return new ChatMessageService(RuntimeEnvironment.getApplication()).findAll("p2001", "t1001");
	}

	/** Signs the teacher in to the chat server as InitLoadTask does. */
	static void chatLogin() throws Exception {
		// Login runs on its own thread, and the wait ends once that thread has finished, whether
		// login worked or failed.
		Thread login = new Thread(() -> OpenFireClient.getInst(RuntimeEnvironment.getApplication()).login());
		login.start();
		waitFor(() -> !login.isAlive());
	}

	@Test
	public void messagesSentWhileAwayArriveAtSignInAndLogoutGoesAway() throws Exception {
		StartTest.signIn();
		say(parent(), "t1001", "老师好");
		Thread.sleep(500); // the parent's client sends in the background
		// A notice from the chat server itself, whose address holds no user part.
		ChatServer.start();
		// The offline map holds, for each user, pairs of sender and text waiting for them; this
		// pair's sender has no user part.
		Map<String, List<String[]>> offline = server(ChatServer.class, "offline");
		offline.get("t1001").add(new String[] { "openfire.chathost.example", "服务器维护通知" });
		// Sign-in stores the waiting messages; the parent's message is checked as the first stored
		// one.
		chatLogin();
		assertEquals("老师好", history().get(0).getContent());
		say(parent, "t1001", "在吗");
		// A message sent after sign-in is stored as well, which makes two.
		waitFor(() -> history().size() == 2);
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// Signs out through the personal screen and its confirmation dialog.
		personal.findViewById(R.id.teacher_finish_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bady).performClick();
		say(parent, "t1001", "下线了吗");
		Thread.sleep(500);
		// After sign-out nothing new is stored: the count stays at 2.
		assertEquals(2, history().size());
		// Signing in again delivers the message that was sent while signed out.
		chatLogin();
		assertTrue(history().stream().anyMatch(m -> "下线了吗".equals(m.getContent())));
	}

	/** The teacher's chat connection, as OpenFireClient holds it. */
	static XMPPConnection connection() throws Exception {
		// Reads the private field named "connection"; renaming that field makes this throw
		// NoSuchFieldException.
		Field field = OpenFireClient.class.getDeclaredField("connection");
		field.setAccessible(true);
		return (XMPPConnection) field.get(OpenFireClient.getInst(RuntimeEnvironment.getApplication()));
	}

	/** Whether the teacher's chat sign-in has gone all the way, to listening for chats. */
	static boolean chatSignedIn() throws Exception {
		Field field = OpenFireClient.class.getDeclaredField("chatManagerListener");
		field.setAccessible(true);
		// Sign-in counts as complete only when the connection and the chat listener are both set.
		return connection() != null && field.get(OpenFireClient.getInst(RuntimeEnvironment.getApplication())) != null;
	}

	/** The contacts book as the conversations list opens it, once the main screen has stored the contacts. */
	static ContactActivity contacts(MainActivity main) throws Exception {
		// Main screen, then MessageActivity, then ContactActivity through submenu2.
		MessageActivity list = tap(main, R.id.xiaoxi, MessageActivity.class);
		ContactActivity book = tap(list, R.id.submenu2, ContactActivity.class);
		ExpandableListView groups = book.findViewById(R.id.expendlist);
		// Waits until there are exactly two groups; both are expanded, because only children of
		// expanded groups have flat list positions.
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2);
		groups.expandGroup(0);
		groups.expandGroup(1);
		return book;
	}

	/** The row of the contact with that name, tapped when tap is set. */
	static View contact(ContactActivity book, String name, boolean tap) {
		ExpandableListView groups = book.findViewById(R.id.expendlist);
		// Searches both groups in turn; the first row with a matching name wins, and no match
		// throws an AssertionError carrying the name.
		for (int group = 0; group < 2; group++) {
			for (int child = 0; child < groups.getExpandableListAdapter().getChildrenCount(group); child++) {
				View row = groups.getExpandableListAdapter().getChildView(group, child, false, null, groups);
				if (name.equals(((TextView) row.findViewById(R.id.txt)).getText().toString())) {
					if (tap) {
						// performItemClick needs the flat position, so the group and child are
						// packed and then converted.
						int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
						groups.performItemClick(row, flat, flat);
					}
					return row;
				}
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void conversationsListThePinnedRowsThenEachParent() throws Exception {
		MainActivity main = MainTest.main();
		ChatMessage received = new ChatMessage();
		received.setFriendUserName("p2001");
		received.setUserName("t1001");
		received.setContent("谢谢老师");
		received.setDate(System.currentTimeMillis() / 1000);
		// Saved straight into storage, with no chat sign-in, so the list builds the row from
		// stored history alone.
		new ChatMessageService(RuntimeEnvironment.getApplication()).save(received);
		MessageActivity list = tap(main, R.id.xiaoxi, MessageActivity.class);
		XListView view = list.findViewById(R.id.message_list);
		// The pinned rows sit at positions 1 and 2 and the parent's conversation at 3, so at least
		// 5 rows must be loaded first.
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() >= 5);
		ListAdapter rows = view.getAdapter();
		View third = rows.getView(3, null, view);
		assertEquals("谢谢老师", ((TextView) third.findViewById(R.id.msg)).getText().toString());
		// The num badge is shown for the conversation with the stored message.
		assertEquals(View.VISIBLE, third.findViewById(R.id.num).getVisibility());
		view.performItemClick(rows.getView(1, null, view), 1, 1);
		assertEquals(NoticeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		view.performItemClick(rows.getView(2, null, view), 2, 2);
		assertEquals(BabyDynamicActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		view.performItemClick(third, 3, 3);
		// follow starts the screen the list asked for, and its "user" extra carries the parent's
		// uid.
		assertEquals("p2001", ((User) follow(list, ChatActivity.class).getIntent().getSerializableExtra("user")).getUid());
	}

	@Test
	public void withoutNoticesTheBabyRowLeadsAndEachUnknownFriendKeepsAChat() throws Exception {
		MainActivity main = MainTest.main();
		for (String friend : new String[] { "p9001", "p9002" }) {
			ChatMessage m = new ChatMessage();
			m.setFriendUserName(friend);
			m.setUserName("t1001");
			m.setContent("你好" + friend);
			m.setDate(System.currentTimeMillis() / 1000);
			new ChatMessageService(RuntimeEnvironment.getApplication()).save(m);
		}
		// Swaps the server's notices for an empty array; the finally block puts the originals back
		// for later tests.
		JsonObject state = server(SchoolServer.class, "state");
		JsonElement notices = state.remove("notices");
		state.add("notices", new JsonArray());
		try {
			MessageActivity list = tap(main, R.id.xiaoxi, MessageActivity.class);
			XListView view = list.findViewById(R.id.message_list);
			waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() >= 5);
			ListAdapter rows = view.getAdapter();
			// With no notices the baby row moves up to position 1.
			view.performItemClick(rows.getView(1, null, view), 1, 1);
			assertEquals(BabyDynamicActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
			List<String> friends = new java.util.ArrayList<String>();
			// Every row from 2 up to the one before last is a conversation; opening each collects
			// its uid, and both unknown friends must have their own row.
			for (int i = 2; i < rows.getCount() - 1; i++) {
				view.performItemClick(rows.getView(i, null, view), i, i);
				friends.add(((User) shadowOf(list).getNextStartedActivity().getSerializableExtra("user")).getUid());
			}
			assertTrue(friends.toString(), friends.contains("p9001") && friends.contains("p9002"));
		} finally {
			state.add("notices", notices);
		}
	}

	@Test
	public void aMessageArrivingBeforeTheHistoryLoadsShowsWithIt() throws Exception {
		StartTest.signIn();
		chatLogin();
		User user = new User();
		user.setUid("p2001");
		user.setName("张明妈妈");
		ChatMessage m = new ChatMessage();
		m.setFriendUserName("p2001");
		m.setUserName("t1001");
		m.setContent("刚到");
		m.setDate(System.currentTimeMillis() / 1000);
		new ChatMessageService(RuntimeEnvironment.getApplication()).save(m); // as the chat client does before it tells
		// A separate helper opens a transaction on the same database, so reads of the history
		// block until endTransaction in the finally block.
		SQLiteDatabase lock = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		lock.beginTransaction(); // the history loads slowly: its reads wait for this
		ChatActivity chat;
		try {
			// Only create runs here; the broadcast below arrives while loading the history is
			// still blocked.
			chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("user", user)).create().get();
			chat.sendBroadcast(new Intent("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message").putExtra("message", m));
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} finally {
			lock.endTransaction();
			lock.close();
		}
		XListView list = chat.findViewById(R.id.chat_message_view);
		// Waits until the message is the second to last item, the last message before the list's
		// final position.
		waitFor(() -> list.getAdapter() != null
				&& "刚到".equals(((ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 2)).getContent()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int shown = 0;
		// Counts the message among positions 1 to count - 2; it is both stored and broadcast, and
		// must be shown once.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			shown += "刚到".equals(((ChatMessage) list.getAdapter().getItem(i)).getContent()) ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void contactsShowTeachersWithTheirRoleAndDialParents() throws Exception {
		ContactActivity book = contacts(MainTest.main());
		View teacher = contact(book, "赵老师", false);
		// A teacher's row shows the role in txt2, while a parent's row has no txt2 view at all.
		assertEquals("保育员", ((TextView) teacher.findViewById(R.id.txt2)).getText().toString());
		View parent = contact(book, "刘洋爸爸", false);
		assertNull(parent.findViewById(R.id.txt2));
		// The phone icon starts ACTION_DIAL, with a tel: URI holding the parent's number.
		parent.findViewById(R.id.teleimg).performClick();
		Intent dial = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	@Test
	public void aChatDeliversBothWaysAndCopies() throws Exception {
		MainActivity main = MainTest.main();
		XMPPConnection mother = parent();
		// The collector is made before the teacher sends, so it catches the message; nextResult
		// waits up to 5000 ms and returns null if nothing arrives.
		PacketCollector inbox = mother.createPacketCollector(new PacketTypeFilter(Message.class));
		ContactActivity book = contacts(main);
		contact(book, "张明妈妈", true);
		ChatActivity chat = follow(book, ChatActivity.class);
		assertEquals("张明妈妈", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		XListView list = chat.findViewById(R.id.chat_message_view);
		waitFor(() -> list.getAdapter() != null);
		((EditText) chat.findViewById(R.id.msg)).setText("明天见");
		chat.findViewById(R.id.send).performClick();
		Message got = (Message) inbox.nextResult(5000);
		assertEquals("明天见", got.getBody());
		// A stored status of 0 marks a sent message; the resend test sees 1 after a send fails.
		waitFor(() -> history().size() == 1 && history().get(0).getStatus() == 0);
		say(mother, "t1001", "好的");
		// Four adapter positions: the sent and received messages plus one position at each end,
		// which puts the reply at position 2.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("好的", ((ChatMessage) list.getAdapter().getItem(2)).getContent());
		// The stored count for t1001 must fall to 0 while the chat is open.
		waitFor(() -> new ChatMessageService(chat).count("t1001") == 0);
		View bubble = list.getAdapter().getView(2, null, list).findViewById(R.id.msg);
		// A long press opens a popup window whose copy item puts the bubble's text on the
		// clipboard.
		bubble.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("好的", clipboard.getText().toString());
		// The top-left button finishes the chat screen.
		chat.findViewById(R.id.topbar_left_it).performClick();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void aMessageThatFailedIsResent() throws Exception {
		StartTest.signIn();
		PacketCollector inbox = parent().createPacketCollector(new PacketTypeFilter(Message.class));
		chatLogin();
		// Keeps the teacher's connection object so it can be reconnected by hand after close drops
		// it.
		XMPPConnection teacher = connection();
		User user = new User();
		user.setUid("p2001");
		user.setName("张明妈妈");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("user", user)).setup().get();
		XListView list = chat.findViewById(R.id.chat_message_view);
		waitFor(() -> list.getAdapter() != null);
		OpenFireClient.getInst(chat).close(); // the line drops
		((EditText) chat.findViewById(R.id.msg)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		// The failed send is stored with status 1, and its row shows the msg_error icon.
		waitFor(() -> history().size() == 1 && history().get(0).getStatus() == 1);
		View failed = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.msg_error).getVisibility());
		// Reconnects and signs in the same connection object, so resending through the popup can
		// go out.
		teacher.connect();
		teacher.login("t1001", "123456");
		failed.findViewById(R.id.msg).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.resend).performClick();
		assertEquals("在吗", ((Message) inbox.nextResult(5000)).getBody());
		waitFor(() -> history().get(0).getStatus() == 0);
		// leave closes only the parent's connection, so the teacher's is closed here.
		teacher.disconnect();
	}

	@Test
	public void returningToTheMainScreenKeepsOneChatSession() throws Exception {
		StartTest.signIn();
		// The controller is kept so MainTest.home can resume the main screen after a child screen
		// finishes.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// Waits for the full sign-in before recording the session, so a later reconnect would show
		// up as a different object.
		waitFor(ChatTest::chatSignedIn);
		XMPPConnection session = connection();
		MessageActivity list = tap(main, R.id.xiaoxi, MessageActivity.class);
		list.findViewById(R.id.topbar_left_it).performClick();
		// Leaving the message list must bring back the same MainActivity instance.
		assertSame(main, MainTest.home(list, screen));
		PopMenuActivity pop = tap(main, R.id.quickadd, PopMenuActivity.class);
		QuickAddActivity chooser = tap(pop, R.id.add, QuickAddActivity.class);
		chooser.findViewById(R.id.topbar_left_it).performClick();
		assertSame(main, MainTest.home(chooser, screen));
		say(parent(), "t1001", "还在吗");
		waitFor(() -> history().size() == 1);
		// The same connection object is still in use, so returning to the main screen did not open
		// a second session.
		assertSame(session, connection());
		PersonalActivity personal = tap(tap(main, R.id.menu3, VipActivity.class), R.id.teacher_head_iamge, PersonalActivity.class);
		personal.findViewById(R.id.teacher_finish_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_bady).performClick();
		// Signing out clears the field and disconnects the session held before.
		assertNull(connection());
		assertFalse(session.isConnected());
	}
}
