/*
 * Shows a three-tab guide screen, requests the department list over HTTP when created, and fills a
 * popup list with the result. The request's callback wraps the outcome in a Message for mHandler,
 * and only the handler builds the adapter and attaches it to mListView. The top-right button opens
 * PromptActivity when type is 1 and otherwise opens the popup at the right edge just below the
 * title bar. Tapping a department closes the popup and passes its code, as a string, to a listener
 * held in a static field that every instance shares.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.DepartmentData;
import com.zenvenor.sethmouth.data.DepartmentDataItem;
import com.zenvenor.sethmouth.http.HttpClient;

import java.util.ArrayList;

public class MedicalGuideActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;

    private PopupWindow mPopupWindow = null;

    private ListView mListView;

    private RelativeLayout mTitleLayout = null;
    // 对话框宽度，等于popup window的宽度
    private int mDialgoWidth;
    /**
     * Static, so one listener set through setUpdateViewListener serves every instance of this
     * activity; while it is null, tapping a row only closes the popup.
     */
    private static updateView mUpdateView;
    /**
     * Written by the tab listener: 0 for the first tab and 1 for the third, while selecting the
     * second tab leaves it unchanged; onClick reads it to choose what the top-right button does.
     */
    private int type;
    /**
     * Message codes that jobCallback sends to mHandler in msg.what.
     */
    private static final int CONNECT_ERROR = 1;
    private static final int GET_LIST_SUCCESS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_guide);

        // Must run before the request starts, because the handler later sets an adapter on the
        // mListView created there.
        findViewById();

        HttpClient client = new HttpClient();
        // The result comes back through jobCallback, not as a return value.
        client.getDepartment(jobCallback, Constants.DEPARTMENT);

        TabHost tabhost = (TabHost)findViewById(android.R.id.tabhost);
        tabhost.setup();

        View tab1 = LayoutInflater.from(this).inflate(R.layout.cm_tab_indicator, null);
        ((TextView) tab1.findViewById(R.id.title)).setText(R.string.mouth_specialist);
        View tab2 = LayoutInflater.from(this).inflate(R.layout.cm_tab_indicator, null);
        ((TextView) tab2.findViewById(R.id.title)).setText(R.string.clinical_departments);
        View tab3 = LayoutInflater.from(this).inflate(R.layout.cm_tab_indicator, null);
        ((TextView) tab3.findViewById(R.id.title)).setText(R.string.address);

        tabhost.addTab(tabhost.newTabSpec("fragment1").setIndicator(tab1).setContent(R.id.fragment1));
        tabhost.addTab(tabhost.newTabSpec("fragment2").setIndicator(tab2).setContent(R.id.fragment2));
        tabhost.addTab(tabhost.newTabSpec("fragment3").setIndicator(tab3).setContent(R.id.fragment3));

        // Registered before the initial tab is chosen, so that choice sets type too.
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {
                if (tabId.equals("fragment1")) {
                    type = 0;
                } else if (tabId.equals("fragment2")) {
                } else {
                    type = 1;
                }

            }
        });

        tabhost.setCurrentTab(0);

        // With no extras the first tab stays selected. An rid of 4 keeps the first tab, and any
        // other value selects the third; a missing rid reads as 0 and so also selects the third
        // tab.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("rid") == 4) {
                tabhost.setCurrentTab(0);
            } else {
                tabhost.setCurrentTab(2);
            }
        }

    }

    /**
     * Handles both the back arrow and the top-right button, which findViewById registers with this
     * activity.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.top_right:
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.setClass(MedicalGuideActivity.this, PromptActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    // x places the popup's right edge on the screen's right edge, e.g. a screen
                    // width of 1080 and a popup width of 400 give x = 680; y adds the inherited
                    // mBar to the title bar's height.
                    mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, mScreenWith - mDialgoWidth, mTitleLayout.getHeight() + mBar);
                }

                break;

        }
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mBack = (ImageView)findViewById(R.id.back);

        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.guide);

        mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);

        View view = getLayoutInflater().inflate(R.layout.popwindow, null, false);

        mListView = (ListView)view.findViewById(R.id.listView1);

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // The popup's own width is WRAP_CONTENT (-2), so the width of its measured content is kept.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mDialgoWidth = view.getMeasuredWidth();

        mBack.setOnClickListener(this);
        findViewById(R.id.top_right).setOnClickListener(this);

    }

    /**
     * Views are not touched here; the job's outcome goes to mHandler, with the parsed data in
     * msg.obj only when the job succeeded.
     */
    private JobCallback jobCallback = new JobCallback() {

        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (job.isSuccess()) {
                msg.what = GET_LIST_SUCCESS;
                msg.obj = job.obj;
            } else {
                msg.what = CONNECT_ERROR;
            }
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Built during the activity's construction, so it handles messages on the looper of the thread
     * that created the activity.
     */
    private ClinicalHandler mHandler = new ClinicalHandler();

    private class ClinicalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only GET_LIST_SUCCESS has a case, so after a failed job, or data whose isSuccess()
            // is false, the list keeps its current adapter.
            switch (msg.what) {
                case GET_LIST_SUCCESS:
                    DepartmentData data = (DepartmentData)msg.obj;
                    if (data.isSuccess()) {
                        ListAdapter adapter = new ListAdapter(MedicalGuideActivity.this, data.getList());
                        mListView.setAdapter(adapter);
                    }
                    break;

            }
        }
    }

    private class ListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater listContainer;
        private ArrayList<DepartmentDataItem> vector;

        public ListAdapter(Context context, ArrayList<DepartmentDataItem> vector) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
            this.vector = vector;
        }

        public int getCount() {
            return vector.size();
        }

        public Object getItem(int position) {
            return vector.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /*
         * 获取一个View用来显示定位到的某一条item
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row stores its holder as the tag; a recycled row takes its holder from the
            // tag, and the ListItemView created on this line is then dropped.
            ListItemView listItemView = new ListItemView();
            if (convertView == null) {

                convertView = listContainer.inflate(R.layout.type_item, null);
                listItemView.title = (TextView)convertView.findViewById(R.id.pop_item1);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView)convertView.getTag();
            }
            final DepartmentDataItem dataItem = vector.get(position);
            listItemView.title.setText(dataItem.getName());
            // The listener is set again on every bind, so a recycled row always reports the item
            // now at its position.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    mPopupWindow.dismiss();
                    if (mUpdateView != null) {
                        // Adding "" turns the code into the string that update expects.
                        mUpdateView.update(dataItem.getCode() + "");
                    }
                }
            });

            return convertView;
        }

        public final class ListItemView { // 自定义控件集合
            private TextView title;
        }
    }

    public interface updateView {
        public void update(String code);
    };

    /**
     * The listener stays set, for this and any later instance, until another call replaces it.
     */
    public static void setUpdateViewListener(updateView u) {
        MedicalGuideActivity.mUpdateView = u;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Called in onResume and onPause so that JPush follows this activity's foreground state.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
