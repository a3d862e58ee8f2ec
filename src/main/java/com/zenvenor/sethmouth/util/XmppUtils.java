/*
 * Holds the one XMPP connection used by the app. createConnection closes any earlier connection,
 * builds a plain, uncompressed configuration for the host of Constants.URL with automatic
 * reconnection turned off, connects, and only then stores the connection. Callers such as
 * Tool.loginXmpp log in on getConnection afterwards. Presence helpers send only while connected,
 * and closeConn disconnects and clears the field, so getConnection returns null until the next
 * createConnection succeeds.
 */
package com.zenvenor.sethmouth.util;

import java.net.URI;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

import android.content.Context;

/**
 * XMPP连接(单例), 服务器为Constants.URL的主机, 端口5222, 域名zzidc
 */
public class XmppUtils {
	private static final String SERVER_NAME = "zzidc";
	private static final int SERVER_PORT = 5222;

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static XmppUtils instance = new XmppUtils();

	private XMPPConnection connection;

	private XmppUtils() {
	}

	public static XmppUtils getInstance() {
		return instance;
	}

	// 建立新连接并连上服务器, 旧连接先关闭
	public synchronized void createConnection() throws XMPPException {
		closeConn();
		String host = URI.create(Constants.URL).getHost();
		ConnectionConfiguration config = new ConnectionConfiguration(host, SERVER_PORT, SERVER_NAME);
		config.setSASLAuthenticationEnabled(true);
		config.setSecurityMode(SecurityMode.disabled);
		config.setCompressionEnabled(false);
		config.setReconnectionAllowed(false);
		// A static registration that puts PLAIN first in the preference order for every Smack
		// connection in the process.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		// Assigned only after connect succeeds, so a failed connect leaves the field null, since
		// closeConn has already cleared it.
		connection = conn;
	}

	// 当前连接, 未建立时为null
	public XMPPConnection getConnection() throws XMPPException {
		return connection;
	}

	public boolean isLogin() {
		// Reads the field once so the null check and the call use the same object even if
		// closeConn runs in between.
		XMPPConnection conn = connection;
		return conn != null && conn.isAuthenticated();
	}

	// 上线
	public void sendOnLine(Context context) {
		Presence presence = new Presence(Presence.Type.available);
		presence.setFrom(Tool.getStringShared(context, "username"));
		sendPresence(presence);
	}

	// 下线
	public void sendOffLine() {
		sendPresence(new Presence(Presence.Type.unavailable));
	}

	private void sendPresence(Presence presence) {
		XMPPConnection conn = connection;
		// Presence is dropped silently when there is no live connection.
		if (conn != null && conn.isConnected()) {
			try {
				conn.sendPacket(presence);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 关闭连接
	public synchronized void closeConn() {
		if (connection != null) {
			// Disconnects only a live connection, but the field is cleared either way.
			if (connection.isConnected()) {
				connection.disconnect();
			}
			connection = null;
		}
	}
}
