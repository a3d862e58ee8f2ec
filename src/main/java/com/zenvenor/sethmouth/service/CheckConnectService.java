/*
 * Background service that polls the XMPP connection: the first check fires after 100 ms and later
 * checks every 10 s, each run on the main thread through the handler. A check restarts XmppService
 * if it has stopped. If the connection is missing, disconnected or unauthenticated, the check
 * resets two shared-preference flags, sends offline presence, closes the connection and logs in
 * again. On a live connection whose flag is "0" or empty, it adds packet, roster and connection
 * listeners and sends online presence. Incoming chat messages with a JSON body become ChatMsg
 * objects, sent out as a local broadcast.
 */
package com.zenvenor.sethmouth.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.sethmouth.data.ChatMsg;
import com.zenvenor.sethmouth.util.Tool;
import com.zenvenor.sethmouth.util.XmppUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时检查XMPP连接并注册监听的服务
 * 
 */
public class CheckConnectService extends Service {
	public static String TAG = "CheckConnectService";
	/**
	 * Shared-preference key holding "1" once listeners are on the current connection and "0" after
	 * a failed check, so the listeners are added once per reconnection.
	 */
	public static String checkConnectService_tag = "checkConnectService_tag";
	/**
	 * Replaced on every start and every check, because a cancelled Timer cannot schedule again and
	 * a new one must be made first.
	 */
	public Timer mTimer = new Timer();
	
	/**
	 * Set by setListener and used there for the packet and connection listeners; getDate works on
	 * its own local variable instead.
	 */
	XMPPConnection connection;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service; binding clients get no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		//调用XmppService类
		Intent intent=new Intent(getApplicationContext(), XmppService.class);
		// XmppService's onStart starts this service again, which re-enters onStartCommand and
		// restarts the short first-check timer.
		startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mTimer != null) {
			// Cancelling the old timer keeps repeated start requests from leaving several polling
			// chains running at once.
			mTimer.cancel();
		}
		mTimer = new Timer();
		 
		//第一次的短间隔定时器
		timerTaskFirst();
		// The default implementation also calls onStart, which here only calls super.
		return super.onStartCommand(intent, flags, startId);
	}

	private void getDate() {
		Log.d(TAG,"10秒轮回查询是否登录---------------->");
		
		//判断XmppService类，如果被停止，则立即重启
		if(!Tool.isWorked(getApplicationContext())){
			Log.i(TAG, "XmppService停止运行");
			// Tool.isWorked is given only the context; a false result restarts XmppService before
			// the connection check.
			Intent service=new Intent(getApplicationContext(), XmppService.class);
			startService(service);
		}
		
		// Cancelling here stops the repeating 100 ms task after its first run, so the short
		// interval only serves the first check; the 10 s timer is set up at the end.
		if (mTimer != null) {
			mTimer.cancel();
		}
		
		try {
			XMPPConnection connection = XmppUtils.getInstance().getConnection();
			
			// Any of the three conditions counts as down; the null test comes first so the other
			// two calls are never made on null.
			if (connection==null||!connection.isAuthenticated()||!connection.isConnected()) {

				// Both flags go to "0": ADD_LISTEN makes setListener send online presence again,
				// and the tag makes the next live check add listeners to the new connection.
				Tool.setStringShared(getApplicationContext(), "ADD_LISTEN", "0");
				Tool.setStringShared(getApplicationContext(), checkConnectService_tag, "0");
				
				Log.d(TAG,"connection == null------------->");
				
				// Offline presence is sent and the old connection closed before loginXmpp starts a
				// new login.
				XmppUtils.getInstance().sendOffLine();
				
				XmppUtils.getInstance().closeConn();
				
				Tool.loginXmpp(getApplicationContext());
				
			}else{
				// Listeners are added only when the tag is "0" (after a failed check) or empty;
				// with "1" they are already on this connection, and each setListener call adds new
				// listener instances.
				if (Tool.getStringShared(getApplicationContext(), checkConnectService_tag).equals("0")) {
					Tool.setStringShared(getApplicationContext(), checkConnectService_tag, "1");
					setListener();
				}else if (Tool.getStringShared(getApplicationContext(), checkConnectService_tag).equals("")) {
					Tool.setStringShared(getApplicationContext(), checkConnectService_tag, "1");
					setListener();
				}
			}
			
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		
		// Each check schedules the next on a fresh timer that first fires 10 s later; the next
		// check cancels it, so checks stay 10 s apart.
		mTimer = new Timer();
		timerTask();
	}

	@Override
	public void onDestroy() {
		// Stopping the timer keeps it from posting messages to the handler after the service is
		// destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);}

	/**
	 * Built in a field initializer, so it binds to the Looper of the thread that constructs the
	 * service, and timer threads hand their work back to it.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
		};

		@Override
		public void handleMessage(android.os.Message msg) {
			 
			super.handleMessage(msg);
			switch (msg.what) {
			// 200 is posted by both timers and runs one connection check on the handler thread.
			case 200: {
				getDate();
				break;
			}

			// 999 is posted by the image thread in save after the file is written, so this
			// broadcast is sent from the handler thread.
			case 999: {
				Intent intent = new Intent();
				intent.setAction("com.zhiyou.biotope.action.update");
				getApplicationContext().sendBroadcast(intent);
			}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 开启 时间
	 */
	private void timerTask() {
		// Both the first delay and the period are 10 000 ms; the next getDate run cancels this
		// timer.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(200);
			}
		}, 1000 * 10, 1000 * 10);
	}
	
	/**
	 * 第一次开启 时间
	 */
	private void timerTaskFirst() {
		// Both the first delay and the period are 100 ms; the first getDate run cancels this timer
		// and switches to the 10 s one.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(200);
			}
		}, 100, 100);
	}
	
	
	/**
	 * 监听
	 * 
	 */
	private void setListener() {
		try{
			 
			connection = XmppUtils.getInstance().getConnection();
			
			// This test only logs. If the connection is null, addPacketListener below throws, the
			// catch skips the packet listener, and the later blocks still run.
			if (connection==null || !connection.isAuthenticated()) {
				Log.d(TAG,"connection == null------------->");
			}
			
			Log.i(TAG, "connect添加收听监听");
			
			//建立监听器
			connection.addPacketListener(new PacketListener() {

				// The null filter passed after this listener lets every packet through, so both
				// Message and Presence packets reach this method.
				@Override
				public void processPacket(Packet packet) {
					//接收信息
					if (packet instanceof Message) {
						
						Log.i(TAG,"监听收到消息------>");
						
						// 消息封装
						Message msg = (Message) packet;
						
						// Message.Type.chat是一个封装的enum类型的消息
						if (Message.Type.chat.equals(msg.getType())) {

							//得到消息packet里的内容
				            String xmlMsg = msg.getBody();
				            
				            // Only chat-type messages with a non-empty body are parsed; groupchat
				            // and other types are ignored.
				            if (!TextUtils.isEmpty(xmlMsg)) {
				                ChatMsg chatMsg = new ChatMsg();
				                
				                // The body is read as a JSON object, and each field is copied only
				                // when its key is present, so a missing key leaves that ChatMsg
				                // field unset.
				                JSONObject jsonObject = Tool.parseFromJson(xmlMsg);  
				                try {  
				                    if (jsonObject.has("sayName")) {  
				                        String sayName = jsonObject.getString("sayName");  
				                        chatMsg.setUsername(sayName);
				                    }  
				                    if (jsonObject.has("sayPic")) {  
				                        String sayPic = jsonObject.getString("sayPic");  
				                        chatMsg.setHeadimg(sayPic);
				                    }  
				                    if (jsonObject.has("sayJid")) {  
				                    	// The nickname comes from the sender address up to '@',
				                    	// not from the sayJid value; for example, "u123@host/res"
				                    	// gives "u123".
				                    	String sayJid = msg.getFrom().split("@")[0];  
				                    	chatMsg.setNickname(sayJid);
				                    }  
				                    if (jsonObject.has("msgType")) {  
				                        int msgType = jsonObject.getInt("msgType");  
				                        chatMsg.setMessageType(msgType);
				                    }  
				                    if (jsonObject.has("msgContent")) {  
				                        String msgContent = jsonObject.getString("msgContent");  
				                        chatMsg.setMsg(msgContent);
				                    }  
				                    if (jsonObject.has("msgDate")) {  
				                        long msgDate = jsonObject.getLong("msgDate");  
				                        chatMsg.setTime(msgDate);
				                    }  
				                    
				                    //通讯
				                    chatMsg.setType(2);
				                } catch (JSONException e) {
				                	// getInt, getLong or getString throwing on a bad value ends
				                	// processing here, so no broadcast is sent for that message.
				                	return;
				                }  
				                
				                //对接收到的packet的消息进行处理
								Intent i = new Intent();
								// The ChatMsg travels as the "obj" extra; receivers of
								// com.steelnet.change tell this update apart by receiverString.
								i.putExtra("obj", chatMsg);
								i.setAction("com.steelnet.change");
								i.putExtra("receiverString", "update_chat_list");
								// LocalBroadcastManager delivers only to receivers registered
								// inside this app's process.
								LocalBroadcastManager.getInstance(CheckConnectService.this).sendBroadcast(i);
				            }
							
						}else if (Message.Type.groupchat.equals(msg.getType())) {
							
						}
					}else if (packet instanceof Presence) {
						// Presence packets, subscription requests included, are only logged here.
						Presence presence = (Presence) packet;
						if (Presence.Type.subscribe.equals(presence.getType())) {
							
							Log.i(TAG,"得到好友请求------------>");
							
							String from = presence.getFrom();
							
						} else if (Presence.Type.subscribed.equals(presence.getType())) {
						
						}
						
						Log.d(TAG,"收到一条状态 xml = "+ presence.toXML());
					}
				}
			}, null);
		}catch (Exception e) {
			e.printStackTrace();
 
		}
		
		// In this class ADD_LISTEN is set to "0" only by a failed check, so online presence is
		// sent once after each reconnection.
		if (Tool.getStringShared(getApplicationContext(), "ADD_LISTEN").equals("0")) {
			XmppUtils.getInstance().sendOnLine(getApplicationContext());
			Tool.setStringShared(getApplicationContext(), "ADD_LISTEN", "1");
		}
		
		// The roster listener only logs presence changes and roster edits; the connection is
		// fetched through XmppUtils again rather than through the field.
		try{
			// 好友状态监听
			XmppUtils.getInstance().getConnection().getRoster().addRosterListener(new RosterListener() {
	
				@Override
				public void presenceChanged(Presence presence) {
					
					Log.d(TAG,"presenceChanged  username = "+Tool.getJidToUsername(presence.getFrom()) +" ,在线状态 = "+presence.getMode());
					
				}
	
				@Override
				public void entriesUpdated(Collection<String> addresses) {
					Iterator<String> it = addresses.iterator();
					while (it.hasNext()) {
					    String add = it.next();
					    Log.d(TAG," updaye = " +  add);
					}
				}
	
				@Override
				public void entriesDeleted(Collection<String> addresses) {
					
					Iterator<String> it = addresses.iterator();
					while (it.hasNext()) {
					    String add = it.next();
					    Log.d(TAG," del = " +  add);
					}
				}
	
				@Override
				public void entriesAdded(Collection<String> addresses) {
					Iterator<String> it = addresses.iterator();
					while (it.hasNext()) {
					    String add = it.next();
					    Log.d(TAG," add ======= " +  add);
					}
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		 
		// Connection events are only logged; reconnecting is left to the 10 s check in getDate.
		try{
			//监听连接状态
			
			connection.addConnectionListener(new ConnectionListener() {
				
				@Override
				public void reconnectionSuccessful() {
					Log.i(TAG,"reconnectionSuccessful----------------->");
				}
				
				@Override
				public void reconnectionFailed(Exception e) {
					Log.i(TAG,"reconnectionFailed----------------->");				
				}
				
				@Override
				public void reconnectingIn(int seconds) {
					Log.i(TAG,"reconnectingIn----------------->");
					
				}
				
				@Override
				public void connectionClosedOnError(Exception e) {
					Log.i(TAG,"connectionClosedOnError----------------->");
				}
				
				@Override
				public void connectionClosed() {
					Log.i(TAG,"connectionClosed----------------->");
				}
			}); 
		}catch (Exception e) {
		}
	}
	
	private MediaPlayer mPlayer;
	private Vibrator vibrator;
	private long lateDate;
	
	/**
	 * Marks the message read. Type 0 sends the global update broadcast at once. Type 1 treats msg
	 * as image data: it writes it to a .jpg named yyyyMMddHHmmss from the current time, so two
	 * images within the same second share a name, then replaces msg with the file path and posts
	 * 999. Other types do nothing more.
	 */
	private void save(final ChatMsg chatMsg) {
		chatMsg.setIfread("1");
		
		Log.i(TAG, "save------------>");
		
		int type = chatMsg.getMessageType();
		if (type == 0) {
			Intent intent = new Intent();
			intent.setAction("com.zhiyou.biotope.action.update");
			getApplicationContext().sendBroadcast(intent);
		}else if (type == 1) {
			if (Tool.hasSDCard()) {
				// File writing runs off the main thread; chatMsg is final so the thread can update
				// it, and the broadcast goes back through the handler.
				new Thread(new Runnable() {
					public void run() {
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
						String file = Tool.getRootFilePath() + df.format(new Date()) + ".jpg";
						try {
							Tool.toFile(chatMsg.getMsg(), file);
							chatMsg.setMsg(file);
							handler.sendEmptyMessage(999);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}).start();
				
			} else {
				// Without an SD card the image is not written, and a short toast is shown.
				Toast.makeText(getApplicationContext(), "没有SD卡", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
