/*
 * Lists customer-service entries fetched with HttpClient.getKefu and handles a tap on one of them.
 * If no user info is stored in the local database, the tap opens LoginActivity; if the entry's
 * online status is 1 it opens ChatMessageActivity with the entry, and otherwise it shows a dialog
 * whose OK button opens OnlineBookingActivity. The list is fetched in onCreate and once more 30
 * seconds later by a Timer, and both replies pass through jobCallback into DeptHandler, which
 * builds a new adapter. The back key must be pressed twice within 3 seconds to finish the
 * activity.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.Kefu;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DentstInteractionActivity extends BaseActivity {

	private ImageView mBack;
	private TextView mTitle;

	private TextView mDialog_Ok;
	private TextView mDialog_Cancel;

	private ListView mListView;
	private ListAdapter mListAdapter;
	private Dialog mDialog;

	private Kefu mKefu;
	private RegisterData mRegisterData;

	private final static int CONNECT_ERROR = 1;
	private final static int GET_KEFU_SUCCESS = 2;

	private DeptHandler mHandler = new DeptHandler();

	private Timer timer;
	private TimerTask task;

	/**
	 * Success passes job.obj, expected to be a Kefu, and failure sends only CONNECT_ERROR, so
	 * DeptHandler does all the view work.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_KEFU_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dentist_interaction);
		findViewById();
		HttpClient httpClient = new HttpClient();
		httpClient
				.getKefu(jobCallback,
						Constants.KEFU);
		// The user info is read here and again on each tap, so a login made in the meantime is
		// seen by the next tap.
		mRegisterData =SethmouthDBHelper.getInstance(DentstInteractionActivity.this)
				.selectUserInfo();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mRegisterData = SethmouthDBHelper.getInstance(
						DentstInteractionActivity.this).selectUserInfo();
				if (mRegisterData != null) {
					// The position indexes into mKefu's list, which is the same list the current
					// adapter was built from.
					Kefu.KefuItem kefuItem = mKefu.getList().get(position);
					if (kefuItem.getOnlineStatus() == 1) {
						Intent intent = new Intent();
						intent.putExtra("obj", kefuItem);
						intent.setClass(DentstInteractionActivity.this,
								ChatMessageActivity.class);
						startActivity(intent);
					} else {
						mDialog.show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(DentstInteractionActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}

		});
		
		// The task runs on the Timer's own thread and only starts the request, and its reply comes
		// back through mHandler.
		task = new TimerTask() {
			
			@Override
			public void run() {
				HttpClient httpClient = new HttpClient();
				httpClient
						.getKefu(jobCallback,
								Constants.KEFU);
				
			}
		};
		timer = new Timer();
		// This schedule runs the task once, 30 seconds after onCreate, and does not repeat it.
		timer.schedule(task, 30000);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel_textView:
			mDialog.dismiss();
			break;
		case R.id.ok_textView:
			mDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(DentstInteractionActivity.this,
					OnlineBookingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here drops the delayed fetch if the activity closes before the 30 seconds are
		// up.
		timer.cancel();//停止计时操作
	}

	protected void findViewById() {
		super.findViewById();
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setVisibility(View.INVISIBLE);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.main_tab_text2);
		mListView = (ListView) findViewById(R.id.listView1);

		// The dialog is built once and reused, and both of its buttons are routed to this
		// activity's onClick.
		mDialog = createKefuDialog(DentstInteractionActivity.this);
		mDialog_Cancel = (TextView) mDialog.findViewById(R.id.cancel_textView);
		mDialog_Ok = (TextView) mDialog.findViewById(R.id.ok_textView);
		mDialog_Cancel.setOnClickListener(this);
		mDialog_Ok.setOnClickListener(this);

	}

	public Dialog createKefuDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.kefuliveline,
				null);
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		// Being cancelable lets the back key or a tap outside close the dialog without choosing
		// either button.
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(v);

		return loadingDialog;
	}

	private class DeptHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONNECT_ERROR:
				Toast.makeText(DentstInteractionActivity.this,
						R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case GET_KEFU_SUCCESS:
				// Each successful reply replaces mKefu and builds a fresh adapter, so rows cached
				// for an earlier list are discarded.
				mKefu = (Kefu) msg.obj;
				mListAdapter = new ListAdapter(DentstInteractionActivity.this,mKefu.getList());
				mListView.setAdapter(mListAdapter);

				break;
			default:
				break;
			}
		}

	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater listContainer; // 视图容器
		HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

		private Context context;
		private ArrayList<Kefu.KefuItem> vector;

		public ListAdapter(Context context, ArrayList<Kefu.KefuItem> vector) {
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
			this.vector = vector;
		}

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		public int getCount() {

			return vector.size();

		}

		public Object getItem(int arg0) {
			return vector.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * As in the other list screens, arg1 is ignored and each position's row is inflated once,
		 * then returned from hashMap.
		 */
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			View inflate = hashMap.get(arg0);
			ListItemView itemView = new ListItemView();

			if (inflate == null) {

				inflate = listContainer.inflate(
						R.layout.dentsinteraction_list_item, null);
				itemView.name = (TextView) inflate.findViewById(R.id.textView1);
				itemView.imageView = (ImageView) inflate
						.findViewById(R.id.imageView1);
				inflate.setTag(itemView);

				final Kefu.KefuItem kefuItem = vector.get(arg0);
				// Only status 0 swaps in the grey icon, and any other status keeps the layout's
				// default image.
				if (kefuItem.getOnlineStatus() == 0) {
					itemView.imageView.setImageResource(R.drawable.hui);
				}
				itemView.name.setText(kefuItem.getUsername());

				if (!hashMap.containsKey(arg0)) {
					hashMap.put(arg0, inflate);
				}

			} else {

				itemView = (ListItemView) inflate.getTag();

			}

			return inflate;

		}

		public final class ListItemView { // 自定义控件集合
			private TextView time;
			private TextView content;
			private TextView name;
			private ImageView imageView;

		}
	}
	
	/**
	 * The flag is cleared from a Timer thread 3 seconds after it was set.
	 */
	private boolean isfinish = false; //用来判断3秒内再次按返回键退出程序的标志

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isfinish) //退出程序
				finish();
			else//点击一次，退出程序标志位真，之后3秒计时计时器开启  把退出标志位重置
			{
				isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用", Toast.LENGTH_SHORT).show();
				TimerTask tt = new TimerTask()
				{
					public void run() 
					{
						isfinish = false;
					}
				};
				Timer tm = new Timer();
				// Each first press starts a new Timer with a single delayed task that resets the
				// flag.
				tm.schedule(tt, 3000); 
			}
        }
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
