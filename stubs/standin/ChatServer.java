// Stand-in for the OpenFire chat server: XMPP on 127.0.0.1:5222 for chat.schoolhome.example,
// domain openfire.chathost.example (announced as the stream's from). No TLS; non-SASL plain
// login (XEP-0078) against the school server's accounts; empty roster; XEP-0013 offline fetch and
// purge; presence; messages to a bare JID go to that user's live session or are stored until the
// next offline fetch.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class ChatServer {
	static final String DOMAIN = "openfire.chathost.example";
	static final Map<String, Session> live = new ConcurrentHashMap<String, Session>();
	static final Map<String, List<String[]>> offline = new ConcurrentHashMap<String, List<String[]>>();
	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		started = true;
		final ServerSocket server;
		try {
			server = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			System.out.println("chat server: port 5222 taken, reusing the running server");
			return;
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread t = new Thread(new Session(socket));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** One parsed stanza: its name, attributes, text and child elements. */
	static class Node {
		String name;
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		StringBuilder text = new StringBuilder();
		List<Node> children = new ArrayList<Node>();

		Node child(String name) {
			for (Node c : children) {
				if (c.name.equals(name)) {
					return c;
				}
			}
			return null;
		}

		String ns() {
			return attrs.get("xmlns");
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** from is the sender's full address; to a uid. */
	static void deliver(String from, String to, String body) {
		Session session = live.get(to);
		String stanza = "<message from=\"" + esc(from) + "\" to=\"" + to + "@" + DOMAIN
				+ "\" type=\"chat\"><body>" + esc(body) + "</body></message>";
		if (session != null && session.available) {
			session.write(stanza);
		} else {
			offline.computeIfAbsent(to, k -> new ArrayList<String[]>()).add(new String[] { from, body });
		}
	}

	static class Session implements Runnable {
		final Socket socket;
		OutputStream out;
		String uid;
		boolean available;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void write(String xml) {
			try {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (uid != null && live.get(uid) == this) {
				live.remove(uid);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				XMLInputFactory factory = XMLInputFactory.newInstance();
				factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
				XMLStreamReader reader = factory.createXMLStreamReader(in, "UTF-8");
				while (reader.hasNext()) {
					int event = reader.next();
					if (event == XMLStreamConstants.START_ELEMENT) {
						if (reader.getLocalName().equals("stream:stream")) {
							write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
									+ " xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
									+ UUID.randomUUID().toString().substring(0, 8) + "\" from=\"" + DOMAIN
									+ "\" version=\"1.0\"><stream:features><auth xmlns=\"http://jabber.org/features/iq-auth\"/>"
									+ "</stream:features>");
						} else {
							handle(read(reader));
						}
					} else if (event == XMLStreamConstants.END_ELEMENT) {
						write("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// the client went away
			}
			close();
		}

		private Node read(XMLStreamReader reader) throws Exception {
			Node node = new Node();
			node.name = reader.getLocalName();
			for (int i = 0; i < reader.getAttributeCount(); i++) {
				node.attrs.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
			}
			for (int i = 0; i < reader.getNamespaceCount(); i++) {
				if (reader.getNamespacePrefix(i) == null) {
					node.attrs.put("xmlns", reader.getNamespaceURI(i));
				}
			}
			while (true) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					node.children.add(read(reader));
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
					node.text.append(reader.getText());
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					return node;
				}
			}
		}

		private void handle(Node stanza) {
			String id = esc(stanza.attrs.get("id"));
			if (stanza.name.equals("iq")) {
				Node query = stanza.children.isEmpty() ? null : stanza.children.get(0);
				String ns = query == null ? "" : String.valueOf(query.ns());
				String type = stanza.attrs.get("type");
				if (ns.equals("jabber:iq:auth") && "get".equals(type)) {
					write("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:auth\"><username>"
							+ esc(query.child("username").text.toString()) + "</username><password/><resource/></query></iq>");
				} else if (ns.equals("jabber:iq:auth")) {
					String user = query.child("username").text.toString();
					Node password = query.child("password");
					com.google.gson.JsonObject account = SchoolServer.user(user);
					if (account != null && password != null
							&& account.get("password").getAsString().equals(password.text.toString())) {
						uid = user;
						Session old = live.put(uid, this);
						if (old != null && old != this) {
							old.close();
						}
						Node resource = query.child("resource");
						write("<iq type=\"result\" id=\"" + id + "\" to=\"" + esc(uid) + "@" + DOMAIN + "/"
								+ esc(resource == null ? "Smack" : resource.text.toString()) + "\"/>");
					} else {
						write("<iq type=\"error\" id=\"" + id + "\"><error code=\"401\" type=\"auth\">"
								+ "<not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
					}
				} else if (uid == null) {
					write("<iq type=\"error\" id=\"" + id + "\"><error code=\"401\" type=\"auth\"/></iq>");
				} else if (ns.equals("http://jabber.org/protocol/offline") && query.child("fetch") != null) {
					for (String[] m : offline.getOrDefault(uid, new ArrayList<String[]>())) {
						// Each fetch gives every stored message a new random node, so the nodes
						// can't be used to view or remove single messages as XEP-0013 allows; only
						// the purge below clears them, and it clears all of them at once.
						write("<message from=\"" + esc(m[0]) + "\" to=\"" + esc(uid) + "@" + DOMAIN
								+ "\" type=\"chat\"><body>" + esc(m[1]) + "</body><offline xmlns=\"http://jabber.org/protocol/offline\">"
								+ "<item node=\"" + UUID.randomUUID() + "\"/></offline></message>");
					}
					write("<iq type=\"result\" id=\"" + id + "\"/>");
				} else if (ns.equals("http://jabber.org/protocol/offline") && query.child("purge") != null) {
					offline.remove(uid);
					write("<iq type=\"result\" id=\"" + id + "\"/>");
				} else if (ns.equals("jabber:iq:roster")) {
					write("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:roster\"/></iq>");
				} else if ("get".equals(type) || "set".equals(type)) {
					// What this server doesn't offer.
					write("<iq type=\"error\" id=\"" + id + "\"><error code=\"503\" type=\"cancel\">"
							+ "<service-unavailable xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
				}
			} else if (stanza.name.equals("presence") && uid != null) {
				Node show = stanza.child("show");
				available = !"unavailable".equals(stanza.attrs.get("type"));
				if (available && show == null) {
					List<String[]> waiting = offline.remove(uid);
					if (waiting != null) {
						for (String[] m : waiting) {
							deliver(m[0], uid, m[1]);
						}
					}
				}
			} else if (stanza.name.equals("message") && uid != null) {
				String to = String.valueOf(stanza.attrs.get("to"));
				Node body = stanza.child("body");
				if (body != null && to.contains("@")) {
					// The sender is always stamped as resource "Smack" and the message as type
					// chat, whatever resource the sender bound at login and whatever type it sent.
					// OpenFire stamps the sender's actual full JID and keeps the type.
					deliver(uid + "@" + DOMAIN + "/Smack", to.substring(0, to.indexOf('@')), body.text.toString());
				}
			}
		}
	}
}
