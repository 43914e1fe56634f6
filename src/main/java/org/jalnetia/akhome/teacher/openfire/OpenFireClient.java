/*
 * Keeps one XMPP connection for the logged-in user and turns incoming chat messages into stored
 * ChatMessage records plus broadcasts. getInst returns a process-wide instance bound to the first
 * Context it receives. login replaces any existing connection through close and conServer, then
 * retries connecting and logging in until it succeeds. It saves offline messages and broadcasts
 * them once, announces presence, and registers a connection listener and a chat listener, so later
 * messages take the same save-and-broadcast path. close detaches both listeners before
 * disconnecting; changePassword and deleteAccount act on a connection passed in rather than on the
 * stored one.
 */
package org.jalnetia.akhome.teacher.openfire;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jalnetia.akhome.teacher.application.AnkangHomeApplication;
import org.jalnetia.akhome.teacher.bean.ChatMessage;
import org.jalnetia.akhome.teacher.bean.User;
import org.jalnetia.akhome.teacher.constants.AnkangConstants;
import org.jalnetia.akhome.teacher.service.ChatMessageService;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;

public class OpenFireClient {
	/**
	 * Created once and kept for the process lifetime, together with the Context it holds; later
	 * Context arguments to getInst are ignored.
	 */
	private static OpenFireClient client;
	private Context context;
	private ConnectionListener connectionListener;
	private ChatManagerListener chatManagerListener;
	private ChatMessageService messageService;
	private XMPPConnection connection;

	static {
		try {
			// Loading the class forces its static initializer to run before any connection is
			// made, so the reconnection support it sets up is already in place.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OpenFireClient(Context context) {
		this.context = context;
		messageService = new ChatMessageService(context);
	}

	/**
	 * synchronized so that two threads calling it for the first time still create only one
	 * instance.
	 */
	public static synchronized OpenFireClient getInst(Context context) {
		if (client == null) {
			client = new OpenFireClient(context);
		}
		return client;
	}

	/**
	 * Blocks with network calls and Thread.sleep until login succeeds, so it has to run off the
	 * main thread.
	 */
	public void login() {
		try {
			try {
				if (connection != null) {
					close();
				}
				// 连接openfire服务器
				conServer();
			} catch (Throwable e) {
				e.printStackTrace();
				System.out.println("APP调试:OpenFireClient->login error"
						+ e.getMessage());
			}
			User user = AnkangHomeApplication.getInst().getLoginUser();

			// 连接并登录，失败时等待后重试
			while (true) {
				// When not connected, the loop calls connect; once connected, it tries to log in.
				// A rejected login waits 3 seconds, and any exception waits 5 seconds, before the
				// next pass. For example, with the server down, connect throws, the loop sleeps 5
				// seconds, and it tries connect again.
				try {
					if (connection.isConnected()) {
						if (loginServer(user.getUid(), user.getPassword()))
							break;
						System.out
								.println("APP调试：openfireclient->loginserver 不能正常登录到服务器，请检查---------");
						Thread.sleep(3000);
					} else {
						connection.connect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out
							.println("APP调试:OpenFireClient->login->connect:不能正常连接到服务器，请检查----------- "
									+ e.getMessage());
					Thread.sleep(5000);
				}
			}

			// Reads messages the server stored while the user was offline; this runs before any
			// available presence is sent, because conServer disables automatic presence and a
			// server delivers stored messages on its own once it sees available presence.
			OfflineMessageManager offlineManager = new OfflineMessageManager(
					connection);
			Iterator<Message> it = offlineManager
					.getMessages();
			ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
			while (it.hasNext()) {
				Message message = it.next();
				String from = message.getFrom();
				String to = message.getTo();
				// Null or whitespace-only bodies are skipped; a body of "  hi " is stored as "hi".
				String body = message.getBody() == null ? "" : message.getBody().trim();
				if (!"".equals(body)) {
					ChatMessage m = new ChatMessage();
					// parseName keeps the part before '@', so "t01@host/res" becomes "t01".
					m.setFriendUserName(StringUtils.parseName(from));
					m.setUserName(StringUtils.parseName(to));
					m.setContent(body);
					// The date is the time of receipt on this device in seconds, not the time the
					// message was sent.
					m.setDate(System.currentTimeMillis() / 1000);
					messages.add(m);

					System.out.println("APP调试:OpenfireClient->login->from: "
							+ from + ",to:" + to + ", body:" + body);
				}
			}

			// The offline batch goes out as one broadcast under the extra "messages", while live
			// messages use the extra "message", so receivers of this action must check both keys.
			if (messages.size() > 0) {
				messageService.save(messages);
				Intent intent = new Intent();
				intent.setAction("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message");
				intent.putExtra("messages", messages);
				context.sendBroadcast(intent);
			}

			// Deletion comes after saving; if saving throws, the outer catch skips this step and
			// the server keeps the messages for the next login.
			offlineManager.deleteMessages();
			// 发送上线状态
			setPresence(0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Automatic presence is disabled in conServer, so after a successful reconnect available
		// presence has to be sent again here.
		connectionListener = new ConnectionListener() {
			@Override
			public void reconnectionSuccessful() {
				setPresence(0);
			}

			@Override
			public void reconnectionFailed(Exception exception) {
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void connectionClosedOnError(Exception exception) {
			}

			@Override
			public void connectionClosed() {
				// close removes this listener before it calls disconnect, so this call does not
				// run close a second time.
				close();
			}
		};
		connection.addConnectionListener(connectionListener);
		chatManagerListener = new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				// chatCreated fires for chats opened remotely and for those made through
				// createChat, so every chat's incoming messages are saved and broadcast.
				chat.addMessageListener(new MessageListener() {
					@Override
					public void processMessage(Chat chat,
							Message message) {
						String from = message.getFrom();
						String to = message.getTo();
						String body = message.getBody() == null ? "" : message.getBody().trim();
						if (!"".equals(body)) {
							ChatMessage m = new ChatMessage();
							m.setFriendUserName(StringUtils.parseName(from));
							m.setUserName(StringUtils.parseName(to));
							m.setContent(body);
							m.setDate(System.currentTimeMillis() / 1000);
							messageService.save(m);
							Intent intent = new Intent();
							intent.setAction("org.jalnetia.akhome.teacher.openfire.OpenFireClient.receive_message");
							intent.putExtra("message", m);
							context.sendBroadcast(intent);

							System.out
									.println("APP调试:OpenFireClient-> from: "
											+ from + ",to:" + to + ", body:"
											+ body);
						}
					}
				});
			}
		};
		connection.getChatManager().addChatListener(chatManagerListener);
	}

	public Chat createChat(String userJID) {
		// Passes no message listener because the chat listener registered in login attaches one to
		// every new chat.
		return connection.getChatManager().createChat(userJID, null);
	}

	public void conServer() {
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(
					AnkangConstants.OPENFIRE_SERVER,
					AnkangConstants.OPENFIRE_PORT);
			// No TLS and no SASL, so login falls back to the non-SASL authentication Smack offers
			// when SASL is disabled.
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(false);
			config.setReconnectionAllowed(true);
			config.setSendPresence(false);
			// This setting is static and applies to every roster, so subscription requests from
			// anyone are accepted automatically.
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
			// The connection is only configured here; login's retry loop makes the actual connect
			// call.
			connection = new XMPPConnection(config);
		} catch (Exception e) {
			System.out.println("APP调试:OpenFireClient->conServer exception error");
			e.printStackTrace();
		}

	}

	/**
	 * 登录openfire服务器
	 * 
	 * @param username
	 * @param password
	 * @return 是否登录成功
	 */
	private boolean loginServer(String username, String password) {
		// Returns false both when there is no connection and when login throws, and login's loop
		// treats either case as a reason to retry.
		boolean result = false;
		try {
			if (connection != null) {
				connection.login(username, password);
				result = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("APP调试:OpenFireClient->loginServer error"
					+ e.getMessage());
		}
		return result;
	}

	/**
	 * 修改密码
	 * 
	 * @param connection
	 * @param pwd
	 * @return 是否修改成功
	 */
	public boolean changePassword(XMPPConnection connection, String pwd) {
		// Uses the connection passed in, not the one this client holds; any exception is reported
		// as false.
		boolean success = true;
		try {
			AccountManager accountManager = connection.getAccountManager();
			accountManager.changePassword(pwd);
		} catch (Exception e) {
			System.out.println("APP调试:OpenFireClient->changePassword error"
					+ e.getMessage());
			success = false;
		}
		return success;
	}

	// 修改状态
	public void setPresence(int code) {
		// Codes 0 to 5 each send presence; any other code sends nothing and does not fail.
		if (connection == null)
			return;

		try {
			Presence presence;
			switch (code) {
			case 0:
				presence = new Presence(Presence.Type.available);
				connection.sendPacket(presence);
				Log.v("state", "设置在线");
				break;
			case 1:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.chat);
				connection.sendPacket(presence);
				Log.v("state", "设置Q我吧");
				System.out.println(presence.toXML());
				break;
			case 2:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.dnd);
				connection.sendPacket(presence);
				Log.v("state", "设置忙碌");
				System.out.println(presence.toXML());
				break;
			case 3:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.away);
				connection.sendPacket(presence);
				Log.v("state", "设置离开");
				System.out.println(presence.toXML());
				break;
			case 4:
				// Code 4 sends unavailable presence to each roster contact and to the user's own
				// bare address, so the user appears offline while the connection stays open.
				Roster roster = connection.getRoster();
				Collection<RosterEntry> entries = roster.getEntries();
				for (RosterEntry entry : entries) {
					presence = new Presence(Presence.Type.unavailable);
					presence.setPacketID("ID_NOT_AVAILABLE");
					presence.setFrom(connection.getUser());
					presence.setTo(entry.getUser());
					connection.sendPacket(presence);
					System.out.println(presence.toXML());
				}
				presence = new Presence(Presence.Type.unavailable);
				presence.setPacketID("ID_NOT_AVAILABLE");
				presence.setFrom(connection.getUser());
				// parseBareAddress drops the resource part, so "t01@host/res" becomes "t01@host".
				presence.setTo(StringUtils.parseBareAddress(connection.getUser()));
				connection.sendPacket(presence);
				Log.v("state", "设置隐身");
				break;
			case 5:
				presence = new Presence(Presence.Type.unavailable);
				connection.sendPacket(presence);
				Log.v("state", "设置离线");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("APP调试:OpenFireClient->setPresence error" + e.getMessage());
		}
	}

	/**
	 * 删除当前用户
	 * 
	 * @param connection
	 * @return 是否删除成功
	 */
	public boolean deleteAccount(XMPPConnection connection) {
		boolean success = true;
		try {
			AccountManager accountManager = connection.getAccountManager();
			accountManager.deleteAccount();
		} catch (Exception e) {
			System.out.println("APP调试:OpenFireClient->deleteAccount error" + e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Does nothing when there is no connection, so repeated calls have no further effect; setting
	 * the field to null makes setPresence return early afterwards.
	 */
	public void close() {
		try {
			if (connection != null) {
				if (connectionListener != null) {
					connection.removeConnectionListener(connectionListener);
				}
				if (chatManagerListener != null) {
					connection.getChatManager().removeChatListener(
							chatManagerListener);
				}
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("APP调试:OpenFireClient->close error" + e.getMessage());
		}
	}

}
