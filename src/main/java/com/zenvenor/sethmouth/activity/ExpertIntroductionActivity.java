/*
 * Shows an expert's introduction as HTML. onCreate shows a loading dialog and requests the record
 * for the "id" extra with Constants.DOCTOR_INFO. The callback wraps the result in a Message for
 * DeptHandler on the main thread, which closes the dialog and either loads the record's remark
 * into the WebView or shows a connection-error toast. JPush is notified on every resume and pause.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.DeptInfo;
import com.zenvenor.sethmouth.http.HttpClient;

public class ExpertIntroductionActivity extends BaseActivity{
    private DeptHandler mHandler = new DeptHandler();
    private WebView mWebView;
    private ImageView mBack;
    private TextView mTitle;
    private Dialog mLoadingDialog;
    private static final int CONNECT_ERROR = 1;
    private static final int GET_SUCCESS = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clinical_departments_detail);
        // Has to run before the dialog is shown, because it creates mLoadingDialog.
        findViewById();
        mLoadingDialog.show();
        // getInt returns 0 when the key is missing; getExtras returns null if the activity was
        // started with no extras at all.
        int id = getIntent().getExtras().getInt("id");
        HttpClient httpClient= new HttpClient();
        httpClient.doctorInfo(jobCallback, id,Constants.DOCTOR_INFO);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        
        // 返回
        case R.id.back:
            finish();
            break;
        }
    }

    @Override
    protected void findViewById() {
        // Calls the base lookup first, then binds this screen's views, the title, the loading
        // dialog and the back listener.
        super.findViewById();
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mWebView = (WebView) findViewById(R.id.webView1);
        mTitle.setText("专家简介");
        mLoadingDialog = createLoadingDialog(this, "数据加载中...");
        mBack.setOnClickListener(this);
    }

    /**
     * Only wraps the job outcome in a Message; DeptHandler does all the view work.
     */
    private JobCallback jobCallback = new JobCallback() {
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (job.isSuccess()) {
                msg.what = GET_SUCCESS;
                msg.obj = job.obj;
            } else {
                msg.what = CONNECT_ERROR;
            }
            mHandler.sendMessage(msg);
        }
    };

    private class DeptHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first for every message type, so the dialog closes whether the request
            // worked or not.
            mLoadingDialog.dismiss();
            switch (msg.what) {
            case CONNECT_ERROR:
                Toast.makeText(ExpertIntroductionActivity.this, R.string.connect_error, Toast.LENGTH_SHORT)
                        .show();
                break;
            case GET_SUCCESS:
                final DeptInfo deptInfo = (DeptInfo) msg.obj;
                // When the record reports no success nothing is shown, and the dialog has already
                // closed.
                if (deptInfo.isSuccess()){
                    // The remark string is rendered as UTF-8 HTML with no base URL.
                    mWebView.loadDataWithBaseURL(null, deptInfo.getRemark(), "text/html", "utf-8",null); 
                    mWebView.getSettings().setJavaScriptEnabled(true); 
                    mWebView.setWebChromeClient(new WebChromeClient()); 
                }
                break;
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so JPush sees every resume and pause of this screen.
        JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
