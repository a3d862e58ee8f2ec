/*
 * Shows a prize screen that displays a logged-in user's sign-in count and lets them sign in, or
 * shows a registration tip to a guest. Each onResume reads the stored user from the local
 * database, chooses which layout to show, and starts asynchronous HTTP requests. Their callbacks
 * wrap each result in a Message for PrizeInteractionHandler, which updates the views. The handler
 * is created with the activity, so it handles messages on the thread that created the activity. A
 * local broadcast whose receiverString extra is "finish" closes the screen; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.data.SignData;
import com.zenvenor.sethmouth.data.SignState;
import com.zenvenor.sethmouth.data.Tips;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 奖品活动
 */

public class PrizeInteractionActivity extends BaseActivity {

    // 网络错误
    private static final int CONNECT_ERROR = 1;
    // 获得签到次数
    private static final int GET_SIGNCOUNT_SUCCESS = 2;
    // 签到
    private static final int SIGN_SUCCESS = 3;
    // 获得签到状态
    private static final int GET_SIGN_STATE_SUCCESS = 4;
    // 获得提示信息成功
    private static final int GET_TIPS_SUCCESS = 5;
    // 注册按钮
    private ImageView mRegister;
    // 登录按钮
    private ImageView mSignUp;
    // 标题
    private TextView mTitle;
    // 登录后布局
    private LinearLayout mLoginLayout;
    // 未登录布局
    private LinearLayout mUnLoginLayout;
    // 帐号
    private TextView mAccount;
    // 广播接收器，收到 "finish" 时关闭页面
    private Receiver mReceiver;
    // 用户注册数据
    private RegisterData registerData;
    // 签到
    private TextView mSignNum;
    // 签到
    private ImageView mSignImageView;
    // 返回
    private ImageView mBack;
    // 展开线上活动
    private TextView mOnlineActivities;
    // 信息提示框
    private TextView mTextView;
    // Handler实例对象
    private PrizeInteractionHandler mHandler = new PrizeInteractionHandler();
    // 回调对象
    private JobCallback sigCountCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            // Both outcomes are forwarded. On failure only what is set, so the handler shows the
            // connection-error toast and leaves the count text unchanged.
            Message msg = new Message();
            if (job.isSuccess()) {
                msg.what = GET_SIGNCOUNT_SUCCESS;
                // The handler casts this object to SignData and reads its result as the count.
                msg.obj = job.obj;
            } else {
                msg.what = CONNECT_ERROR;
            }
            mHandler.sendMessage(msg);
        }
    };
    // 回调对象
    private JobCallback getSignStateCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (job.isSuccess()) {
                msg.what = GET_SIGN_STATE_SUCCESS;
                // The handler casts this object to SignState.
                msg.obj = job.obj;
            } else {
                msg.what = CONNECT_ERROR;
            }
            mHandler.sendMessage(msg);
        }
    };
    // 回调对象
    private JobCallback signCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (job.isSuccess()) {
                msg.what = SIGN_SUCCESS;
                // On success this object is a SignData whose own success flag is checked again,
                // because a completed request can still carry a server-side refusal.
                msg.obj = job.obj;
            } else {
                msg.what = CONNECT_ERROR;
            }
            mHandler.sendMessage(msg);
        }
    };
    // 回调对象
    private JobCallback jobCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            // Unlike the other callbacks, a failed job or a null result sends nothing here. The
            // tip text then keeps whatever the layout gave it, and no error toast appears.
            if (job != null && job.obj != null) {
                msg.obj = job.obj;
                msg.what = GET_TIPS_SUCCESS;
                mHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prize_interaction);

        // The overridden findViewById below must run before onResume, because onResume and the
        // handler use the fields it assigns.
        findViewById();

        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter("com.steelnet.change");
        // Registered for the lifetime of the activity and paired with the unregister call in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.register_button:
                Intent intent = new Intent();
                intent.setClass(PrizeInteractionActivity.this,
                        RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.signup:
                Intent signUp = new Intent();
                signUp.setClass(PrizeInteractionActivity.this,
                        LoginActivity.class);
                startActivity(signUp);
                break;
            case R.id.signup_login:
                HttpClient httpClient = new HttpClient();
                // Uses registerData as loaded by the most recent onResume. The reply reaches the
                // handler as SIGN_SUCCESS or CONNECT_ERROR.
                httpClient
                        .sign(signCallback, registerData.getId(),
                                Constants.SIGN);
                break;
            case R.id.top_right:
                Intent onLineIntent = new Intent();
                onLineIntent.setClass(PrizeInteractionActivity.this,
                        OnlineActivitiesActivity.class);
                startActivity(onLineIntent);
                break;
            default:

                break;
        }
    }

    /**
     * 控件初始化
     */
    @Override
    protected void findViewById() {
        // All five clickable views route to this activity's onClick, which dispatches on the view
        // id.
        super.findViewById();
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mOnlineActivities = (TextView) findViewById(R.id.top_right);
        mOnlineActivities.setText(R.string.online_activities);
        mRegister = (ImageView) findViewById(R.id.register_button);
        mSignUp = (ImageView) findViewById(R.id.signup);

        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mUnLoginLayout = (LinearLayout) findViewById(R.id.unlogin_layout);

        mAccount = (TextView) findViewById(R.id.account);
        mTitle.setText(R.string.prize_interaction);
        mSignNum = (TextView) findViewById(R.id.sigun_num);
        mSignImageView = (ImageView) findViewById(R.id.signup_login);
        mTextView = (TextView) findViewById(R.id.textView3);

        mBack.setOnClickListener(this);
        mOnlineActivities.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mSignUp.setOnClickListener(this);
        mSignImageView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // This is re-read on every resume rather than once in onCreate, so returning from
        // LoginActivity or RegisterActivity switches the layout to match the current login state.
        registerData = SethmouthDBHelper.getInstance(this).selectUserInfo();
        if (registerData != null) {
            mLoginLayout.setVisibility(View.VISIBLE);
            mUnLoginLayout.setVisibility(View.GONE);
            mAccount.setText(registerData.getAccount());
            HttpClient httpClient = new HttpClient();
            // The two requests run independently and may finish in either order. The count updates
            // only mSignNum, and the state updates only the sign-in image and its enabled flag.
            httpClient
                    .signCount(sigCountCallback, registerData.getId(),
                            Constants.SIGN_COUNT);
            httpClient
                    .signState(getSignStateCallback, registerData.getId(),
                            Constants.SIGN_STATE);
        } else {
            mLoginLayout.setVisibility(View.GONE);
            mUnLoginLayout.setVisibility(View.VISIBLE);
            // 获取提示信息
            HttpClient httpClient = new HttpClient();
            Map<String, String> params = new HashMap<String, String>();
            // Only the "registerTip" kind is requested here. Its first entry becomes the
            // guest-layout message.
            params.put("kind", "registerTip");
            httpClient
                    .getTips(jobCallback, params,
                            Constants.GET_TIPS);

        }
    }

    /**
     * 广播接收类
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String receiverString = bundle.getString("receiverString");
            // Broadcasts with any other receiverString value are ignored.
            if ("finish".equals(receiverString)) {
                PrizeInteractionActivity.this.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the JPushInterface.onResume call in onResume.
        JPushInterface.onPause(this);

    }

    /**
     * 信息处理类
     */
    private class PrizeInteractionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_ERROR:
                    Toast.makeText(PrizeInteractionActivity.this,
                            R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case GET_SIGNCOUNT_SUCCESS:
                    SignData signData = (SignData) msg.obj;
                    // The count is shown with a "次" suffix; a result of 5 displays as "5次".
                    mSignNum.setText(new StringBuilder(signData.getResult()
                            + "").append("次").toString());
                    break;
                case SIGN_SUCCESS:
                    SignData data = (SignData) msg.obj;
                    // A sign reply that the server refused shows the server's own message and
                    // leaves the button as it was.
                    if (data.isSuccess()) {
                        // The button is switched to the same signed look and disabled state that
                        // GET_SIGN_STATE_SUCCESS uses, so the screen matches a fresh reload.
                        mSignImageView.setImageResource(R.drawable.unsignin_icon);
                        mSignNum.setText(new StringBuilder(data.getResult()
                                + "").append("次").toString());
                        mSignImageView.setEnabled(false);
                        SethmouthDBHelper.getInstance(
                                PrizeInteractionActivity.this)
                                .updatePoint(registerData.getPoint() + 1);
                        Toast.makeText(PrizeInteractionActivity.this,
                                R.string.sign_success, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(PrizeInteractionActivity.this,
                                data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GET_SIGN_STATE_SUCCESS:
                    SignState signState = (SignState) msg.obj;
                    // A true result shows the unsignin icon and disables the button. A false
                    // result restores the signin icon and re-enables it, so the button reflects
                    // the server state on every resume.
                    if (signState.isResult()) {
                        mSignImageView
                                .setImageResource(R.drawable.unsignin_icon);
                        mSignImageView.setEnabled(false);
                    } else {
                        mSignImageView.setImageResource(R.drawable.signin_icon);
                        mSignImageView.setEnabled(true);
                    }
                    break;
                case GET_TIPS_SUCCESS:
                    Tips tips = (Tips) msg.obj;
                    // Only the first tip's detail is shown. An empty list leaves the text as it
                    // was.
                    if (tips.getList().size() > 0)
                        mTextView.setText(tips.getList().get(0).getDetail());
                    break;
                default:
                    break;
            }
        }
    }
}
