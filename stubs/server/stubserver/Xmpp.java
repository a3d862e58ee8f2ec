// Test replacement of the clinic's server (the real one cannot be had): its side of the chat on the XMPP
// server (prosody, domain zzidc on 127.0.0.1:5222). Makes accounts by in-band registration and keeps one
// session whose roster holds the agents with presence subscription, so listKefu says who is connected now.
package stubserver;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.RosterPacket;

import java.util.function.Predicate;

class Xmpp {
	static final String DOMAIN = "zzidc";
	/** The chat password the app logs in with (LoginActivity stores it for every user). */
	static final String USER_PASSWORD = "123456";
	/** The server's own watching account. */
	private static final String WATCHER = "clinic", WATCHER_PASSWORD = "clinic-watch";

	static XMPPConnection connect() throws XMPPException {
		ConnectionConfiguration c = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setReconnectionAllowed(false);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		return x;
	}

	/** Makes the account; one that exists already is kept. */
	static void register(String user, String password) {
		try {
			XMPPConnection x = connect();
			try {
				x.getAccountManager().createAccount(user, password);
			} catch (XMPPException e) {
				// 409: the account exists
			} finally {
				x.disconnect();
			}
		} catch (XMPPException e) {
			System.out.println("XMPP server not reached: " + e);
		}
	}

	/**
	 * Makes the agents' accounts {jid, password} and subscribes the watcher to each (logging in once as
	 * an agent whose subscription is not yet approved); answers whether an agent is connected now.
	 */
	static Predicate<String> agents(JsonArray kefu) {
		try {
			register(WATCHER, WATCHER_PASSWORD);
			XMPPConnection watch = connect();
			watch.login(WATCHER, WATCHER_PASSWORD, "server" + ProcessHandle.current().pid());
			Roster roster = watch.getRoster();
			for (JsonValue v : kefu) {
				JsonObject k = v.asObject();
				String jid = k.getString("jid", "") + "@" + DOMAIN;
				register(k.getString("jid", ""), k.getString("password", ""));
				if (!subscribed(roster.getEntry(jid))) {
					roster.createEntry(jid, k.getString("username", ""), null);
					XMPPConnection agent = connect();
					agent.login(k.getString("jid", ""), k.getString("password", ""), "setup");
					for (int i = 0; i < 100 && !subscribed(roster.getEntry(jid)); i++) {
						Thread.sleep(50);
					}
					agent.disconnect();
				}
			}
			return jid -> roster.getPresence(jid + "@" + DOMAIN).isAvailable();
		} catch (XMPPException | InterruptedException e) {
			System.out.println("XMPP server not reached: " + e);
			return jid -> false;
		}
	}

	private static boolean subscribed(RosterEntry e) {
		return e != null && (e.getType() == RosterPacket.ItemType.to || e.getType() == RosterPacket.ItemType.both);
	}
}
