/*
 * Logs in to an XMPP server on its own thread and reports the result to the handler as an empty
 * message whose what is a status code: 200 on success, otherwise 401, 409, 502 or 404. The
 * constructor starts the thread. Only type LOGIN does any work, reading the username and password
 * from up[0] and up[1].
 */
package com.zenvenor.sethmouth.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.jivesoftware.smack.XMPPException;

public class XmppRunnable extends Thread {
	private static final String TAG = "XmppRunnable";

	public static final int LOGIN = 1000;// 登录

	private int TYPE = 0;

	private Handler loginHandler;

	private int loginCode = 200;

	private String[] up;
	
	private Context context;

	public XmppRunnable(Handler loginHandler, int TYPE, String[] up,Context context) {
		super();
		this.loginHandler = loginHandler;
		this.TYPE = TYPE;
		this.up = up;
		this.start();
		this.context = context;
	}

	public void run() {
		switch (TYPE) {
		case LOGIN:

			String username =  up[0];
			String password =  up[1];
			Log.i(TAG, "username--->" + username + ";;;password----->"
					+ "******");
			try {
				XmppUtils.getInstance().createConnection();
				XmppUtils.getInstance().getConnection()
						.login(username, password, "wsc");
			} catch (XMPPException ex) {
				ex.printStackTrace();
				if (ex.getXMPPError() != null) {
					loginCode = ex.getXMPPError().getCode();
				}
				// Codes other than 401, 409 and 502 become 404; an exception with no XMPPError
				// keeps the initial 200 and so also ends as 404.
				switch (loginCode) {
				case 401:
					loginCode = 401;
					break;
				case 409:
					loginCode = 409;
					break;
				case 502:
					loginCode = 502;
					break;
				default:
					loginCode = 404;
					break;
				}
			} catch (Exception e) {
				// Any other exception is reported as 502.
				loginCode = 502;
			}
			loginHandler.sendEmptyMessage(loginCode);
			if (loginCode == 200) {
				Log.i(TAG, "loginCode =================== " + loginCode);
			}
			break;

		}
	}
}
