/*
 * Lists experts for a department in pages of ten, appending pages as the user scrolls. The
 * fragment registers with MedicalGuideActivity so a department choice calls update, which resets
 * to page 0. Pull-to-refresh does the same for the current department, and load-more requests the
 * next page. Every reply goes from getListCallback to DoctorHandler, which replaces or extends
 * mAllDoctors by pageNum and refreshes ListAdapter, which reads that list directly.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.Doctor;
import com.zenvenor.sethmouth.data.Doctor.DoctorItem;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.DragListView;

import java.util.ArrayList;

/**
 * 临床科室：所选科室的专家列表。科室由MedicalGuideActivity的弹出框选择，未选择时列出全部专家。
 */
public class ClinicalDepartmentsFragment extends Fragment implements MedicalGuideActivity.updateView {

	private DragListView mDragListView;
	private ListAdapter listAdapter;
	private static final int CONNECT_ERROR = -1;
	private static final int GET_LIST_SUCCESS = 2;
	// 科室编号，空串表示全部科室
	private String deptId = "";
	/**
	 * Page last requested; 0 means the next reply replaces the list, anything higher means it is
	 * appended.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	private DoctorHandler mHandler = new DoctorHandler();
	private ArrayList<DoctorItem> mAllDoctors = new ArrayList<DoctorItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.clinical_departments, container, false);
		mDragListView = (DragListView) view.findViewById(R.id.listView1);
		listAdapter = new ListAdapter(inflater);
		mDragListView.setAdapter(listAdapter);
		mDragListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				update(deptId);
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request, so the reply is judged against the new number:
				// after page 0, the first load-more asks for page 1.
				pageNum++;
				new HttpClient().doctor(getListCallback, deptId, pageNum, pageSize, Constants.LIST_DOCTOR);
			}
		});
		// Registered through a static method on MedicalGuideActivity, which is how the department
		// popup reaches update.
		MedicalGuideActivity.setUpdateViewListener(this);
		update(deptId);
		mDragListView.onRefreshComplete();
		return view;
	}

	/** The department popup's choice: page 0 of that department's experts replaces the list. */
	public void update(String code) {
		deptId = code;
		pageNum = 0;
		new HttpClient().doctor(getListCallback, deptId, pageNum, pageSize, Constants.LIST_DOCTOR);
	}

	/**
	 * Only wraps the outcome in a Message for mHandler; on failure obj stays null.
	 */
	private JobCallback getListCallback = new JobCallback() {

		@Override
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

	private class DoctorHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both loading indicators are ended for every reply, errors included; on success the
			// load-more state is set again below.
			mDragListView.onRefreshComplete();
			mDragListView.onLoadMoreComplete(false);
			switch (msg.what) {
				case CONNECT_ERROR:
					Toast.makeText(getActivity(), R.string.connect_error, Toast.LENGTH_SHORT).show();
					break;
				case GET_LIST_SUCCESS:
					Doctor doctor = (Doctor) msg.obj;
					// Page 0 replaces the list, even with no experts; later pages are appended.
					if (pageNum == 0) {
						mAllDoctors = doctor.getList();
					} else {
						mAllDoctors.addAll(doctor.getList());
					}
					// True once the loaded count reaches the server's record count: with 23
					// records and pages of 10, replies leave 10, 20 and then 23, and only the
					// third passes true.
					mDragListView.onLoadMoreComplete(mAllDoctors.size() >= doctor.getRecordCount());
					// mAllDoctors may now be a new list object, which the adapter sees because it
					// reads the field on every call.
					listAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater listContainer;

		public ListAdapter(LayoutInflater listContainer) {
			this.listContainer = listContainer;
		}

		@Override
		public int getCount() {
			return mAllDoctors.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllDoctors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated once and its three text views are cached in
			// a ListItemView tag that later binds reuse.
			ListItemView listItemView;
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.mouth_specialist_item, null);
				listItemView = new ListItemView();
				listItemView.name = (TextView) convertView.findViewById(R.id.dec);
				listItemView.goodProfessional = (TextView) convertView.findViewById(R.id.decs);
				listItemView.deptName = (TextView) convertView.findViewById(R.id.deptname);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final DoctorItem doctorItem = mAllDoctors.get(position);
			listItemView.name.setText(doctorItem.getName());
			// The expertise text is formatted into the mouth_specialist_item_dec string resource.
			listItemView.goodProfessional.setText(getString(R.string.mouth_specialist_item_dec, doctorItem.getGoodProfessional()));
			listItemView.deptName.setText(doctorItem.getTeams());
			// Set on every bind, so a recycled row opens the expert now shown in it.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// ExpertIntroductionActivity receives the expert's id under "id".
					intent.putExtra("id", doctorItem.getId());
					intent.setClass(getActivity(), ExpertIntroductionActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public final class ListItemView {
			private TextView name;
			private TextView goodProfessional;
			private TextView deptName;
		}
	}
}
