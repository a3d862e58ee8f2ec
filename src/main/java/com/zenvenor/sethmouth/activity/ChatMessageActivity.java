/*
 * Runs a one-to-one text and image chat with the support contact passed in the launching Intent,
 * over the XMPP connection held by XmppUtils. onCreate asks HttpClient for a welcome banner and
 * starts XmppService. It then either reconnects and announces presence, or starts a login whose
 * outcome returns to loginHandler. Outgoing text is sent as a JSON body and echoed into
 * chatMsgList at once; incoming messages arrive as local broadcasts handled by MessageReceiver.
 * chatMsgList is the one list ListAdapter renders, and each change is followed by a NOTIF_MSG
 * message that refreshes and scrolls the list. Photos are copied, compressed and, if needed,
 * rotated on a worker thread before they are shown; building an outgoing image row starts its
 * upload, and the upload result sends the image link.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.ChatMsg;
import com.zenvenor.sethmouth.data.Kefu;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.data.Tips;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.http.HttpMultipartPost;
import com.zenvenor.sethmouth.myview.DragListView;
import com.zenvenor.sethmouth.service.CheckConnectService;
import com.zenvenor.sethmouth.service.XmppService;
import com.zenvenor.sethmouth.util.Tool;
import com.zenvenor.sethmouth.util.XmppRunnable;
import com.zenvenor.sethmouth.util.XmppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */

public class ChatMessageActivity extends BaseActivity implements
		DragListView.OnRefreshLoadingMoreListener, HttpMultipartPost.DownLoad {
	private static final String TAG = "ChatMessageActivity";
	/**
	 * 发送文本
	 */
	public static final int SEND_MSG = 1;
	/**
	 * 收到文本
	 */
	public static final int RECEIVER_MSG = 2;
	/**
	 * 发送录音
	 */
	public static final int SEND_SOUND = 3;
	/**
	 * 收到录音
	 */
	public static final int RECEIVER_SOUND = 4;
	/**
	 * 发送图片
	 */
	public static final int SEND_IMG = 5;
	/**
	 * 收到图片
	 */
	public static final int RECEIVER_IMG = 6;
	/**
	 * 收到消息后，刷新要求
	 */
	private static final int NOTIF_MSG = 3;


	/**
	 * What code mHandler receives when the welcome-tips job succeeds. NOTIF_MSG has the same value
	 * 3 as SEND_SOUND, but the two sets of constants are read in different switches: Handler codes
	 * here, ChatMsg types in the adapter.
	 */
	private static final int GET_DATA_SUCCESS = 7;
	private ListView listview;
	private ListAdapter adapter;
	/**
	 * Backing list for ListAdapter, in display order. Every mutation in this class runs on the
	 * main thread: in click and result callbacks, in the broadcast receiver, or in work posted to
	 * mHandler.
	 */
	private List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
	/**
	 * Template whose username, head image and nickname are copied into every locally created
	 * ChatMsg. It is constructed in onCreate, so it exists before any send or picture result can
	 * use it.
	 */
	private ChatMsg chatMsg_only = null;
	private EditText messageEdt;
	private Button mSend;

	/**
	 * Scratch object for the message being echoed by sendMsg; it is set back to null once it has
	 * been added to the list.
	 */
	private ChatMsg msg_me;

	private ImageView addIv;

	private LinearLayout mPhotoLayout;
	private Button mCancel;
	private Button mMakephoto;
	private Button mSelectphoto;
	/**
	 * True while the photo panel is hidden, so the next tap on the add icon opens it. Typing,
	 * touching the edit box or cancelling the panel resets it to true.
	 */
	private boolean booleanAdd = true;
	/**
	 * Full-size camera output path chosen before ACTION_IMAGE_CAPTURE is launched, and read back
	 * when request 102 returns.
	 */
	private String Imgfilepath;
	/**
	 * Path of the compressed copy of the last captured photo. onActivityResult, mRunnable and the
	 * 205 case of mHandler all share it. The gallery branch uses a local variable of the same name
	 * and leaves this field unchanged.
	 */
	private String nowPath = "";
	/**
	 * EXIF rotation of the last captured photo, always 0, 90, 180 or 270 as returned by
	 * readPictureDegree.
	 */
	private int degrees = 0;
	private ProgressDialog dialog;
	private RegisterData registerData;
	private TextView mTitle;
	private ImageView mBack;
	private TextView mTopTitile;
	private ImageView mTopImg;
	private MessageReceiver mReceiver;


	/**
	 * Confirmation dialog opened by the back icon and the back key. Its cancel_xmpp button leaves
	 * the chat and its uncancel button only closes the dialog.
	 */
	private Dialog mCloseDialog;
	private TextView mCloaseButton;
	private TextView mUnCloseButton;
	/**
	 * Support contact from the Intent extra "obj". Its jid addresses every outgoing packet and its
	 * username becomes the title.
	 */
	private Kefu.KefuItem mKefuItem;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The header view holds list position 0, so messages sit at positions 1..size, and
			// selecting size lands on the newest message. With 3 messages, setSelection(3) shows
			// the third one.
			case NOTIF_MSG:
				adapter.notifyDataSetChanged();
				listview.setSelection(chatMsgList.size());
				break;
			// Sent once a captured photo's compressed copy, rotated if needed, is ready. It closes
			// the progress dialog and appends a SEND_MSG entry with messageType 1 pointing at
			// nowPath, which the adapter renders as SEND_IMG; building that row starts the upload.
			case 205:
				cancle(dialog);
				ChatMsg mChatMsg = new ChatMsg();
				mChatMsg.setMessageType(1);
				mChatMsg.setMsg(nowPath);
				mChatMsg.setType(SEND_MSG);
				mChatMsg.setUsername(chatMsg_only.getUsername());
				mChatMsg.setHeadimg(chatMsg_only.getHeadimg());
				mChatMsg.setNickname(chatMsg_only.getNickname());
				mChatMsg.setTime(System.currentTimeMillis());
				mChatMsg.setIfread("0");
				chatMsgList.add(mChatMsg);
				adapter.notifyDataSetChanged();
				listview.setSelection(chatMsgList.size());
				break;

			// The banner uses only the first TipsData: its detail becomes the header text and its
			// remark is appended to Constants.URL to load the header image at screen width.
			case GET_DATA_SUCCESS:
				Tips tips = (Tips) msg.obj;
				Tips.TipsData mTipsData = tips.getList().get(0);
				mTopTitile.setText(mTipsData.getDetail());
				Tool.getImageForWith(mTopImg,Constants.URL+ mTipsData.getRemark() ,mScreenWith, null);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Turns the tips job result into a handler message, so views are updated on the main thread
	 * whatever thread the job reports from. On failure the Message keeps what 0, which mHandler
	 * ignores.
	 */
	private JobCallback jobCallback = new JobCallback() {
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_DATA_SUCCESS;
				msg.obj = job.obj;
				
			}

			mHandler.sendMessage(msg);
		};// asyncJobForResult
	};


	/**
	 * Worker-thread rotation of a captured photo. It decodes a downsampled copy (inSampleSize 3)
	 * to limit memory, rotates it about its centre by degrees, writes the result back over nowPath
	 * as PNG at quality 100, and then signals 205.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				android.graphics.BitmapFactory.Options mOption = new android.graphics.BitmapFactory.Options();
				mOption.inSampleSize = 3;
				mOption.inJustDecodeBounds = false;
				Bitmap mBitmap = BitmapFactory
						.decodeFile(nowPath, mOption);
				// Rotation and the 205 signal happen only when an angle is set and decoding
				// returned a bitmap.
				if (degrees != 0
						&& mBitmap != null) {
					Matrix m = new Matrix();
					m.setRotate(degrees, (float) mBitmap
							.getWidth() / 2,
							(float) mBitmap.getHeight() / 2);
					Bitmap bmp = Bitmap.createBitmap(mBitmap, 0,
							0, mBitmap.getWidth(),
							mBitmap.getHeight(), m, true);
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(nowPath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					bmp.compress(Bitmap.CompressFormat.PNG, 100,
							fOut);
					if (mBitmap != null) {

						mBitmap.recycle();
					}

					mHandler.sendEmptyMessage(205);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Receives the result of the XmppRunnable login started in onCreate. Code 200 means the login
	 * succeeded, and the user is then announced as available under their account.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:// 登陆成功
					// 上线
				Presence presence = new Presence(Presence.Type.available);
				try {
					presence.setFrom(registerData.getAccount());
					XmppUtils.getInstance().getConnection()
							.sendPacket(presence);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatmessage);
		// The "obj" extra must be a Kefu.KefuItem. It is read before findViewById because
		// findViewById sets the title from it.
		mKefuItem = (Kefu.KefuItem) getIntent().getExtras().get("obj");
		findViewById();
		HttpClient httpClient =new HttpClient();
		Map<String, String> params =new HashMap<String, String>();
		params.put("kind", "serviceWelcome");
		// Asynchronous request for the "serviceWelcome" tips. The result arrives through
		// jobCallback as GET_DATA_SUCCESS.
		httpClient.getTips(jobCallback, params, Constants.GET_TIPS);

		/**
		 * 在聊天的时候轮训检测通道是否连接
		 */
		Tool.setStringShared(getApplicationContext(), "checkConnectService_tag", "0");
		Intent intent = new Intent(ChatMessageActivity.this,
				XmppService.class);
		startService(intent);

		// The user record is loaded before the login block because both of its branches need the
		// account.
		registerData = SethmouthDBHelper.getInstance(ChatMessageActivity.this)
				.selectUserInfo();
		// 做个登录的操作
		try {
		// When already logged in but disconnected, this reconnects and sends an available
		// presence. When not logged in, it starts a login through XmppRunnable, and loginHandler
		// sends the presence on success. An XMPPException from either path is only logged.
		if(XmppUtils.getInstance().isLogin())
		{
		   if (!XmppUtils.getInstance().getConnection().isConnected()) {
				XmppUtils.getInstance().getConnection()
						.connect();
				Presence presence = new Presence(
						Presence.Type.available);
				try {
					presence.setFrom(registerData
							.getAccount());
					XmppUtils
							.getInstance().getConnection()
							.sendPacket(presence);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else
		{
			String[] up = { registerData.getAccount(), "123456" };
			new XmppRunnable(loginHandler, XmppRunnable.LOGIN, up, getApplicationContext());
		}
		
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		// Makes sure the root directory exists, because camera captures and downloaded images are
		// written there.
		String path = Tool.getRootFilePath();
		File temppath = new File(path);
		if (!temppath.exists()) {
			temppath.mkdirs();
		}

		chatMsg_only = new ChatMsg();
		// Any typing hides the photo panel and resets booleanAdd, keeping the newest message in
		// view while the keyboard is in use.
		messageEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				listview.setSelection(chatMsgList.size());
				mPhotoLayout.setVisibility(View.GONE);
				booleanAdd = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				listview.setSelection(chatMsgList.size());
			}

			@Override
			public void afterTextChanged(Editable s) {
				listview.setSelection(chatMsgList.size());
			}
		});

		// Returning false lets the EditText still handle the touch itself, including focus and
		// cursor placement.
		messageEdt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listview.setSelection(chatMsgList.size());
				mPhotoLayout.setVisibility(View.GONE);
				booleanAdd = true;
				return false;
			}
		});
		// Listens for "com.steelnet.change" local broadcasts carrying new chat messages. The
		// receiver is unregistered in onDestroy.
		mReceiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter("com.steelnet.change");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Back asks for confirmation instead of finishing, because leaving also tears down the
		// XMPP connection.
		case R.id.back:
			mCloseDialog.show();
			break;
		// The add icon toggles between the photo panel and the soft keyboard. Opening the panel
		// hides the keyboard; closing it refocuses the edit box and shows the keyboard.
		case R.id.add_iv:
			if (booleanAdd) {
				mPhotoLayout.setVisibility(View.VISIBLE);
				booleanAdd = false;
				InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
			} else {
				booleanAdd = true;
				messageEdt.setFocusable(true);
				messageEdt.setFocusableInTouchMode(true);
				messageEdt.requestFocus();
				// The keyboard is requested 100 ms later from a Timer thread, after requestFocus
				// has taken effect.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) messageEdt
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(messageEdt,
								InputMethodManager.RESULT_SHOWN);
					}
				}, 100);
				mPhotoLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.send_iv:
			sendMsg();
			break;
		case R.id.selectphoto_btn:
			Intent i = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back to onActivityResult with request code 101.
			startActivityForResult(i, 101);
			booleanAdd = true;
			messageEdt.setFocusable(true);
			messageEdt.setFocusableInTouchMode(true);
			messageEdt.requestFocus();
			break;
		case R.id.makephoto_btn:
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to a file under the root path named by
			// Tool.formatDay_now(). Without an SD card no capture is started and a toast is shown
			// instead.
			if (Tool.hasSDCard()) {
				Imgfilepath = Tool.getRootFilePath() + Tool.formatDay_now()
						+ ".jpg";
				File imageFile = new File(Imgfilepath);
				Uri imageFileUri = Uri.fromFile(imageFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				startActivityForResult(intent, 102);
			} else {
				Toast.makeText(getApplicationContext(), "没有SD卡无法拍照", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.cancel:
			booleanAdd = true;
			messageEdt.setFocusable(true);
			messageEdt.setFocusableInTouchMode(true);
			messageEdt.requestFocus();
			Timer timer2 = new Timer();
			timer2.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) messageEdt
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(messageEdt,
							InputMethodManager.RESULT_SHOWN);
				}
			}, 100);
			mPhotoLayout.setVisibility(View.GONE);
			break;
		// Leaving the chat stops CheckConnectService, disconnects the shared XMPP connection and
		// closes the screen.
		case R.id.cancel_xmpp:
		    mCloseDialog.dismiss();
		    Intent intents = new Intent(getApplicationContext(),
					CheckConnectService.class);
		    stopService(intents);
		    try {
				XmppUtils.getInstance().getConnection().disconnect();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		    finish();
			break;
		case R.id.uncancel:
			mCloseDialog.dismiss();
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mKefuItem.getUsername());
		messageEdt = (EditText) findViewById(R.id.message_edt);
		mSend = (Button) findViewById(R.id.send_iv);
		listview = (ListView) findViewById(R.id.listview);
		View view = LayoutInflater.from(this).inflate(R.layout.chat_list_top,
				null);
		mTopTitile = (TextView) view.findViewById(R.id.title_tv);
		mTopImg =  (ImageView) view.findViewById(R.id.top_img);
		listview.addHeaderView(view);
		mPhotoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		addIv = (ImageView) findViewById(R.id.add_iv);
		mCancel = (Button) findViewById(R.id.cancel);
		mMakephoto = (Button) findViewById(R.id.makephoto_btn);
		mSelectphoto = (Button) findViewById(R.id.selectphoto_btn);
		mCloseDialog =createCloseDialog(this);
		mCloaseButton = (TextView) mCloseDialog.findViewById(R.id.cancel_xmpp);
		mUnCloseButton =(TextView) mCloseDialog.findViewById(R.id.uncancel);
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		adapter = new ListAdapter(ChatMessageActivity.this.getApplicationContext());
		listview.setAdapter(adapter);
		listview.setSelection(chatMsgList.size());
		addIv.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mMakephoto.setOnClickListener(this);
		mSelectphoto.setOnClickListener(this);
		mCloaseButton.setOnClickListener(this);
		mUnCloseButton.setOnClickListener(this);
	}

	/**
	 * Caches one built View per position in hashMap and ignores convertView, so each row is
	 * inflated and bound only once. A row is rebuilt only after its cache entry is removed, which
	 * MessageReceiver does once a received image has been downloaded.
	 */
	class ListAdapter extends BaseAdapter {
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();;

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		private LayoutInflater mInflater;

		public ListAdapter(Context mContext) {
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return chatMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = hashMap.get(position);
			// The first request for this position builds and binds the row. Later requests return
			// the cached View unchanged.
			if (null == view) {
				view = mInflater.inflate(R.layout.chat_letter_my, null);
				holder.right_message_tv = (TextView) view
						.findViewById(R.id.right_message_tv);
				holder.left_message_tv = (TextView) view
						.findViewById(R.id.left_message_tv);
				holder.left_img = (ImageView) view.findViewById(R.id.left_img);
				holder.right_img = (ImageView) view
						.findViewById(R.id.right_img);
				holder.my_img = (RelativeLayout) view.findViewById(R.id.my_img);
				holder.my_letter = (RelativeLayout) view
						.findViewById(R.id.my_letter);
				holder.other_img = (LinearLayout) view
						.findViewById(R.id.other_img);
				holder.other_letter = (LinearLayout) view
						.findViewById(R.id.other_letter);
				holder.time_tv = (TextView) view.findViewById(R.id.time_tv);

				holder.right_message_head = (ImageView) view
						.findViewById(R.id.right_message_head);
				holder.left_message_head = (ImageView) view
						.findViewById(R.id.left_message_head);
				holder.right_img_head = (ImageView) view
						.findViewById(R.id.right_img_head);
				holder.left_img_head = (ImageView) view
						.findViewById(R.id.left_img_head);
				holder.right_img_rlt = (FrameLayout) view
						.findViewById(R.id.right_img_rlt);
				holder.left_img_rlt = (RelativeLayout) view
						.findViewById(R.id.left_img_rlt);
				holder.progress = (TextView) view.findViewById(R.id.progress);
				view.setTag(holder);

				// All four bubble layouts start hidden and exactly one is shown below, chosen by
				// direction and message kind.
				holder.my_img.setVisibility(View.GONE);
				holder.my_letter.setVisibility(View.GONE);
				holder.other_img.setVisibility(View.GONE);
				holder.other_letter.setVisibility(View.GONE);
				// Combines direction and messageType into a display case: SEND_MSG with
				// messageType 1 becomes SEND_IMG, RECEIVER_MSG with 1 becomes RECEIVER_IMG, and
				// messageType 0 keeps the text case. Other values keep all bubbles hidden.
				int type = chatMsgList.get(position).getType();
				final ChatMsg chatMsg = chatMsgList.get(position);
				int messgType = chatMsgList.get(position).getMessageType();
				// If the time cannot be formatted, the label is simply left empty.
				try {
					holder.time_tv.setText(Tool.longToString(chatMsgList.get(
							position).getTime()));
				} catch (Exception e) {
				}
				if (type == SEND_MSG) {
					if (messgType == 0) {
						type = SEND_MSG;
						holder.my_letter.setVisibility(View.VISIBLE);
					} else if (messgType == 1) {
						type = SEND_IMG;
						holder.my_img.setVisibility(View.VISIBLE);
					}
				} else if (type == RECEIVER_MSG) {
					if (messgType == 0) {
						type = RECEIVER_MSG;
						holder.other_letter.setVisibility(View.VISIBLE);
					} else if (messgType == 1) {
						type = RECEIVER_IMG;
						holder.other_img.setVisibility(View.VISIBLE);
					}
				}
				Drawable mDrawable = null;
				switch (type) {
				case SEND_MSG:
                    Tool.getImage(holder.right_message_head, Constants.URL + registerData.getPic(), Tool
							.dip2px(getApplicationContext(), 50), Tool
							.dip2px(getApplicationContext(), 50), null);


					holder.right_message_tv.setText(chatMsg.getMsg());
					break;
				case RECEIVER_MSG:
					holder.left_message_tv.setText(chatMsg.getMsg());
					break;
				case SEND_SOUND:
					break;
				case RECEIVER_SOUND:
					break;
				// Shows a local thumbnail 180 dp wide from the file path, falling back to the
				// default drawable, and then uploads that file with progress shown in
				// holder.progress. The activity is registered as the upload listener, so the
				// server reply reaches onUploadResult. The cache means this upload starts once per
				// built row.
				case SEND_IMG:
					Tool.getImage(holder.right_img_head, Constants.IMG_URL+Tool
							.getStringShared(getApplicationContext(), "headimg"), Tool
							.dip2px(getApplicationContext(), 100), Tool
							.dip2px(getApplicationContext(), 100), null);
					mDrawable = Tool.getBitmapByWidth(chatMsg.getMsg(),
							Tool.dip2px(getApplicationContext(), 180), 0, 1);
					if (mDrawable == null) {
						mDrawable = getResources().getDrawable(
								R.drawable.default_chat_head);
					}
					HttpMultipartPost post = new HttpMultipartPost(
							getApplicationContext(), chatMsg.getMsg(),
							holder.progress);
					HttpMultipartPost.setDownloadListener(ChatMessageActivity.this);
					post.execute();
					holder.right_img.setImageDrawable(mDrawable);
					holder.right_img_rlt
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									String[] str = new String[1];
									str[0] = chatMsg.getMsg();
									intent.setClass(ChatMessageActivity.this
											.getApplicationContext(),
											ViewPagePhoto.class);
									intent.putExtra("list", str);
									intent.putExtra("index", 0);
									intent.putExtra("tag", "2");
									intent.putExtra("intro", "");
									ChatMessageActivity.this
											.startActivity(intent);
								}
							});
					break;
				// Before MessageReceiver finishes downloading, msg holds the received content
				// rather than a local path. Once the download is done the cache entry is removed
				// so this branch runs again with the file path.
				case RECEIVER_IMG:
					Tool.getImage(holder.left_img_head,Constants.IMG_URL+chatMsgList.get(position)
							.getHeadimg(), Tool.dip2px(
							getApplicationContext(), 50), Tool.dip2px(
							getApplicationContext(), 50), null);
					mDrawable = Tool.getBitmapByWidth(chatMsg.getMsg(),
							Tool.dip2px(getApplicationContext(), 80), 0, 1);
					holder.left_img.setImageDrawable(mDrawable);
					holder.left_img_rlt
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									String[] str = new String[1];
									str[0] = chatMsg.getMsg();
									intent.setClass(ChatMessageActivity.this
											.getApplicationContext(),
											ViewPagePhoto.class);
									intent.putExtra("list", str);
									intent.putExtra("index", 0);
									intent.putExtra("tag", "2");
									intent.putExtra("intro", "");
									ChatMessageActivity.this
											.startActivity(intent);
								}
							});
					break;
				default:
					break;
				}
				// Stores the row so later getView calls for this position return it.
				if (!hashMap.containsKey(position)) {
					hashMap.put(position, view);
				}

			} else {
				holder = (ViewHolder) view.getTag();
			}
			return view;
		}

		class ViewHolder {
			public TextView time_tv;
			public RelativeLayout my_img;
			public RelativeLayout my_letter;
			public LinearLayout other_img;
			public LinearLayout other_letter;
			public TextView right_message_tv;
			public TextView left_message_tv;
			public ImageView left_img;
			public ImageView right_img;
			public TextView progress;
			public ImageView right_message_head;
			public ImageView left_message_head;
			public ImageView right_img_head;
			public ImageView left_img_head;
			public FrameLayout right_img_rlt;
			public RelativeLayout left_img_rlt;
		}
	}

	/**
	 * Builds the leave-chat confirmation from the close_xmmpp layout. It can be dismissed with
	 * back or an outside touch.
	 */
	public Dialog createCloseDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.close_xmmpp,
				null);
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * Blank or whitespace-only input is rejected with a toast. Otherwise the trimmed text is sent
	 * as JSON with msgType 0 to the contact's jid plus a fixed domain suffix. The local echo is
	 * added even when sending fails, and a toast then reports the lost connection.
	 */
	private void sendMsg() {
		if (messageEdt.getText().toString().trim().length() == 0) {
			Toast.makeText(ChatMessageActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			String sendmsg = messageEdt.getText().toString().trim();
			try {
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(mKefuItem.getJid()+"@zzidc",org.jivesoftware.smack.packet.Message.Type.chat);
				RegisterData registerData = SethmouthDBHelper.getInstance(ChatMessageActivity.this).selectUserInfo();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("msgContent", sendmsg);
				jsonObject.put("type", 0);
				jsonObject.put("sayName",  registerData.getUsername());
				jsonObject.put("sayPic", registerData.getPic());
				jsonObject.put("sayJid", registerData.getAccount());
				jsonObject.put("msgType", 0);
				message.setBody(jsonObject.toString());
				XmppUtils.getInstance().getConnection()
				.sendPacket(message);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChatMessageActivity.this, "已与客服断开连接", Toast.LENGTH_SHORT).show();
			}
					
			msg_me = new ChatMsg();
			messageEdt.setText("");
			msg_me.setMsg(sendmsg);
			msg_me.setType(SEND_MSG);
			msg_me.setUsername(chatMsg_only.getUsername());
			msg_me.setMessageType(0);
			msg_me.setHeadimg(chatMsg_only.getHeadimg());
			msg_me.setTime(System.currentTimeMillis());
			msg_me.setIfread("0");
			// An empty or missing nickname falls back to the username.
			if (chatMsg_only.getNickname() != null
					&& chatMsg_only.getNickname().length() != 0) {
				msg_me.setNickname(chatMsg_only.getNickname());
			} else {
				msg_me.setNickname(chatMsg_only.getUsername());
			}
			chatMsgList.add(msg_me);
			msg_me = null;
			mHandler.sendEmptyMessage(NOTIF_MSG);
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param filepath
	 */
	private void sendImg(String filepath) {
		try {
			// Builds the same JSON envelope as sendMsg, but msgContent carries the uploaded image
			// address and msgType is 1. Nothing is added to the list here, because the image row
			// already exists.
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(mKefuItem.getJid()+"@zzidc",org.jivesoftware.smack.packet.Message.Type.chat);
			RegisterData registerData = SethmouthDBHelper.getInstance(ChatMessageActivity.this).selectUserInfo();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("msgContent", filepath);
			jsonObject.put("type", 0);
			jsonObject.put("sayName",  registerData.getUsername());
			jsonObject.put("sayPic", registerData.getPic());
			jsonObject.put("sayJid", registerData.getAccount());
			jsonObject.put("msgType", 1);
			message.setBody(jsonObject.toString());
			XmppUtils.getInstance().getConnection()
			.sendPacket(message);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ChatMessageActivity.this, "已与客服断开连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery result: the file path is read from the DATA column of the returned Uri, and the
		// file is copied under the copy directory with a timestamp name. The copy is compressed
		// and appended as an image message. A cancelled pick returns null data, so nothing
		// happens.
		if (requestCode == 101) {// 获取相册里的图片
			if (data != null) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor
							.getColumnIndex(filePathColumn[0]);
					// 要上传的图片的路径
					String picturePath = cursor.getString(columnIndex);
					String nowPath = Tool.getCopyFilePath()
							+ Tool.formatDay_now() + ".jpg";
					File tempFile = new File(nowPath);

					Tool.copyfile(new File(picturePath), tempFile, true);
					Tool.compressFile(tempFile);
					ChatMsg chatMsg = new ChatMsg();
					chatMsg.setMessageType(1);
					chatMsg.setMsg(nowPath);
					chatMsg.setType(SEND_MSG);
					chatMsg.setUsername(chatMsg_only.getUsername());
					chatMsg.setHeadimg(chatMsg_only.getHeadimg());
					chatMsg.setTime(System.currentTimeMillis());
					chatMsg.setNickname(chatMsg_only.getNickname());
					chatMsg.setIfread("0");
					chatMsgList.add(chatMsg);
					mHandler.sendEmptyMessage(NOTIF_MSG);
					Log.i(TAG, "path-------------->" + nowPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Camera result: the full-size file is copied to nowPath and compressed. The orientation
		// is read from the original Imgfilepath. A non-zero angle goes through rotateBitmap and
		// the worker thread; otherwise 205 is sent at once.
		if (requestCode == 102) {// 直接拍摄的图片
			if (resultCode == RESULT_OK) {
				try {

					nowPath = Tool.getCopyFilePath() + Tool.formatDay_now()
							+ ".jpg";
					File tempFile = new File(nowPath);

					Tool.copyfile(new File(Imgfilepath), tempFile, true);
					Tool.compressFile(tempFile);

					Log.i(TAG, "path-------------->" + nowPath);
					degrees = readPictureDegree(Imgfilepath);
					Log.i(TAG, "degree-------------->" + degrees);
					if (degrees != 0) {
						rotateBitmap();
					} else {
						mHandler.sendEmptyMessage(205);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees, for example ORIENTATION_ROTATE_90 gives
	 * 90. Any other value, a missing tag or an unreadable file gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Creates the progress dialog on first use, shows it and runs mRunnable on a new thread. The
	 * dialog is closed by cancle when the 205 message arrives.
	 */
	public void rotateBitmap() {

		if (dialog == null) {
			dialog = new ProgressDialog(ChatMessageActivity.this);
		}
		show(dialog, ChatMessageActivity.this, "正在处理图片");
		Thread thread = new Thread(mRunnable);
		thread.start();
	}

	/**
	 * Updates the message every time but calls show only when the dialog is not already visible,
	 * so repeated calls never stack dialogs.
	 */
	public void show(ProgressDialog dialog, Context context, String msg) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Does nothing for a null or hidden dialog. An exception from dismiss is swallowed, so closing
	 * always returns normally.
	 */
	public void cancle(ProgressDialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}


	 /**
	  * The back key opens the leave confirmation and consumes the event, so the activity is never
	  * finished directly by back.
	  */
	 @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if(keyCode==KeyEvent.KEYCODE_BACK){
	    	 mCloseDialog.show();
	    	 return true;
	     }
	     return super.onKeyDown(keyCode, event);
	 }
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to JPush so it can track when this screen is in the foreground.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate and stops broadcasts from
		// reaching a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	/**
	 * Handles only broadcasts whose "receiverString" is "update_chat_list", taking the ChatMsg
	 * from the "obj" extra. Each message is appended and shown at once. For an image (messageType
	 * 1), the content is also saved to a timestamped file on a worker thread, and the entry is
	 * then repointed to that file.
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if("update_chat_list".equals(intent.getExtras().getString("receiverString")))
			{
				Log.i("Log", "onReceive----->");
				final ChatMsg chatMsg =(ChatMsg) intent.getExtras().getSerializable("obj");
				int mMessageType = chatMsg.getMessageType();
				chatMsgList.add(chatMsg);
				mHandler.sendEmptyMessage(NOTIF_MSG);
				switch (mMessageType) {
				case 0:
					break;

				case 1:
					if (Tool.hasSDCard()) {
						// The size right after the add gives this message's position: with 4
						// messages the add makes 5, index is 5, and position 4 is updated.
						final int index = chatMsgList.size();
						new Thread(new Runnable() {

							@Override
							public void run() {
								SimpleDateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
								final String filepath = Tool
										.getRootFilePath()+df.format(new Date())+".jpg";
								try {
									Tool.toFile(chatMsg
											.getMsg(), filepath);
									// The replacement is posted to the same looper before the
									// NOTIF_MSG below, so the list is updated and its cached row
									// dropped before the refresh rebuilds it.
									mHandler.post(new Runnable() {
										public void run() {
											chatMsg.setMsg(filepath);
											chatMsgList.set(index-1, chatMsg);
											adapter.getHashMap().remove(index - 1);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}

								mHandler.sendEmptyMessage(NOTIF_MSG);
							}
						}).start();
					} else {
						Toast.makeText(getApplicationContext(), "没有SD卡",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}

		}
	}

	@Override
	public void onProgress(int rate) {

	}

	@Override
	public void onUploadResult(String json) {
		if (!TextUtils.isEmpty(json)) {
			JSONObject object = Tool.parseFromJson(json);
			if (object.has("result")) {
				try {
					String url = object.getString("result");
					sendImg(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
