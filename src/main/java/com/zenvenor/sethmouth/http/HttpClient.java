/*
 * Turns each app request into a string-keyed parameter map and hands it, together with the
 * caller's JobCallback and target URL, to a data-manager job submitted on the shared AsyncQueue
 * singleton. Every method returns as soon as the job is queued, and any result reaches the caller
 * only through the JobCallback. The class keeps no fields, so its methods are independent and can
 * be called in any order from any instance. Several unrelated requests reuse one manager class;
 * GetCodeManager, for example, serves code, password, booking, sign-up and favourite calls, which
 * differ only in their keys and URL.
 */
package com.zenvenor.sethmouth.http;

import com.zenvenor.sethmouth.asyncjob.AsyncQueue;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.AboutUsManager;
import com.zenvenor.sethmouth.data.ActivitiesInfoDataManger;
import com.zenvenor.sethmouth.data.AddressDataManager;
import com.zenvenor.sethmouth.data.DepartmentDataManager;
import com.zenvenor.sethmouth.data.DeptInfoManager;
import com.zenvenor.sethmouth.data.DoctorManager;
import com.zenvenor.sethmouth.data.FavManager;
import com.zenvenor.sethmouth.data.GetCodeManager;
import com.zenvenor.sethmouth.data.ImageListManager;
import com.zenvenor.sethmouth.data.KefuManager;
import com.zenvenor.sethmouth.data.LunboManager;
import com.zenvenor.sethmouth.data.ModifyHeadImgManager;
import com.zenvenor.sethmouth.data.ModifyMessageManager;
import com.zenvenor.sethmouth.data.NewsDataManager;
import com.zenvenor.sethmouth.data.NewsDetailManager;
import com.zenvenor.sethmouth.data.OnlineActivitiesDataManager;
import com.zenvenor.sethmouth.data.RegisterManager;
import com.zenvenor.sethmouth.data.SearchResultManager;
import com.zenvenor.sethmouth.data.SignDataManager;
import com.zenvenor.sethmouth.data.SignStateManager;
import com.zenvenor.sethmouth.data.TipsManager;
import com.zenvenor.sethmouth.data.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public class HttpClient {
	

	// 获取验证码的接口
	public void getCode(JobCallback jobCallback, String phoneNo,String URL) {
		// The keys here are what the GetCodeManager job receives; a null phoneNo is kept as a null
		// value because HashMap permits null values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", phoneNo);

		// submitJob only queues the job, so this method returns before any reply exists and the
		// outcome arrives later through jobCallback.
		AsyncQueue.getInstance().submitJob(
				new GetCodeManager(jobCallback, params,URL));
	}
	
	// 忘记密码获取密码接口
		public void getPassword(JobCallback jobCallback, String account,
				String URL) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("account", account);

			// Reuses GetCodeManager, so only the account key and the URL set this request apart
			// from getCode.
			AsyncQueue.getInstance().submitJob(
					new GetCodeManager(jobCallback, params, URL));
		}
		
	// 注册接口
	public void register(JobCallback jobCallback, String account,
			String username, int sex, String mobile,
			String address,String cardId,String password,String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("username", username);
		// Concatenating with an empty string turns the int into its decimal text, so a sex of 1 is
		// stored as "1"; the other int parameters in this class are converted the same way.
		params.put("sex", sex+"");
		params.put("mobile", mobile);
		params.put("address", address);
		params.put("cardId", cardId);
		params.put("password", password);

		AsyncQueue.getInstance()
				.submitJob(new RegisterManager(jobCallback, params,URL));
	}
	
	// 登录接口
	public void login(JobCallback jobCallback, String account, String password,
			String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("password", password);

		// Login shares RegisterManager with register but supplies only the account and password
		// keys.
		AsyncQueue.getInstance()
				.submitJob(new RegisterManager(jobCallback, params,URL));
	}

	// 修改信息接口
	public void modifyMessage(JobCallback jobCallback, int type, int id,
			String message, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id+"");
		// The type code picks which single field the message is stored under, next to the id; for
		// example, type 3 with message "30" and id 5 gives {id="5", age="30"}.
		switch (type) {
		case 1:			
			params.put("nickname", message);
			break;
		case 2:
			params.put("username", message);
			break;
		case 3:
			params.put("age", message);
			break;
		case 4:		
			params.put("mobile", message);
			break;
		case 5:		
			params.put("email", message);
			break;
		case 6:		
			params.put("address", message);
			break;
		case 7:		
			params.put("cardId", message);
			break;
		case 8:		
			params.put("sex", message);
			break;

		// Any type outside 1 to 8 adds nothing, so the job is still submitted with only the id
		// key.
		default:
			break;
		}
		AsyncQueue.getInstance().submitJob(
				new ModifyMessageManager(jobCallback, params, URL));

	}
	
	//判断原密码接口
//	userId，oldPwd
	public void checkPassword(JobCallback jobCallback, int userId, String oldPwd,
			String URL) {
		// Unlike modifyMessage, this request and modifyPassword key the user as userId rather than
		// id, although they go to the same ModifyMessageManager.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		params.put("oldPwd", oldPwd);
		AsyncQueue.getInstance().submitJob(
				new ModifyMessageManager(jobCallback, params, URL));

	}
	
	//修改密码接口
//	userId，newPwd
	public void modifyPassword(JobCallback jobCallback, int userId, String newPwd,
			String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		params.put("newPwd", newPwd);
		AsyncQueue.getInstance().submitJob(
				new ModifyMessageManager(jobCallback, params, URL));

	}

	//签到活动统计接口
	public void signCount(JobCallback jobCallback, int userId, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		AsyncQueue.getInstance().submitJob(
				new SignDataManager(jobCallback, params, URL));

	}
	
	//签到活动状态接口
	public void signState(JobCallback jobCallback, int userId, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		AsyncQueue.getInstance().submitJob(
				new SignStateManager(jobCallback, params, URL));

	}
	
	//签到接口
	public void sign(JobCallback jobCallback, int userId, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		// Builds exactly the same map and manager as signCount, so only the URL the caller passes
		// distinguishes signing in from reading the count.
		AsyncQueue.getInstance().submitJob(
				new SignDataManager(jobCallback, params, URL));

	}

	//修改头像接口
	public void modifyHeadImg(JobCallback jobCallback, MultipartEntity mulentity, String URL) {
		
		// No map is built here; the multipart entity assembled by the caller is passed through as
		// it is.
		AsyncQueue.getInstance().submitJob(
				new ModifyHeadImgManager(jobCallback, mulentity, URL));

	}	
	// 互动、出行0、指南1宣传单信息接口
	public void onlineActivities(JobCallback jobCallback, int type,
			int pageNum, int pageSize, String URL) {
		// The comment above maps type 0 and 1 to two kinds of leaflet; any other int is still sent
		// as its text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type + "");
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");

		AsyncQueue.getInstance().submitJob(
				new OnlineActivitiesDataManager(jobCallback, params, URL));

	}

	// 健康资讯，健康问答，互动信息，组织活动
	public void onlineActivities(JobCallback jobCallback, int section,
			int type, int pageNum, int pageSize, String URL) {
		// This overload has one more int than the one above, so a call with four ints before the
		// URL lands here and goes to NewsDataManager with an extra section key.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type + "");
		params.put("section", section + "");
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");

		AsyncQueue.getInstance().submitJob(
				new NewsDataManager(jobCallback, params, URL));

	}

	// 健康资讯详情接口，宣传单详情接口,精彩活动详情接口
	public void activitiesInfo(JobCallback jobCallback, int id, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		

		AsyncQueue.getInstance().submitJob(
				new ActivitiesInfoDataManger(jobCallback, params, URL));

	}
	
	//主页头条新闻列表接口
	public void getNewsList(JobCallback jobCallback, int type,
			int pageNum, int pageSize, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		// The type key is added only for 0 or 1; a type of 2 with pageNum 1 and pageSize 10 yields
		// just {pageNum="1", pageSize="10"}.
		if(type == 0 || type == 1){
			params.put("type", type + "");
		}			
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");

		AsyncQueue.getInstance().submitJob(
				new NewsDataManager(jobCallback, params, URL));

	}

	//活动资讯详情
	//对问答详情的回复列表也用此接口
//	id, userId
	public void newsDetail(JobCallback jobCallback, int userId, int id, String URL) {
		Map<String, String> params = new HashMap<String, String>();				
		params.put("id", id+"");
		// A userId of 0 means no user, so the key is left out rather than sent as "0".
		if(userId !=0){
			params.put("userId", userId+"");
		}
			

		AsyncQueue.getInstance().submitJob(
				new NewsDetailManager(jobCallback, params, URL));

	}

	// 地址接口
	public void addressInfo(JobCallback jobCallback, String URL) {
		// The map stays empty; the URL and callback alone define the request.
		Map<String, String> params = new HashMap<String, String>();

		AsyncQueue.getInstance().submitJob(
				new AddressDataManager(jobCallback, params, URL));

	}

	// 院内导航部门信息接口
	public void getDepartment(JobCallback jobCallback, String URL) {
		Map<String, String> params = new HashMap<String, String>();

		AsyncQueue.getInstance().submitJob(
				new DepartmentDataManager(jobCallback, params, URL));

	}

	// 院内导航急诊部详情
	// 药房如何走，科室简介，科室特色,护士长风采
	public void deptInfo(JobCallback jobCallback, int deptId, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deptId", deptId + "");

		AsyncQueue.getInstance().submitJob(
				new DeptInfoManager(jobCallback, params, URL));

	}

	// 院内导航科室专家简介
	public void doctorInfo(JobCallback jobCallback, int doctorId, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("doctorId", doctorId + "");

		// Shares DeptInfoManager with deptInfo but keys the request by doctorId.
		AsyncQueue.getInstance().submitJob(
				new DeptInfoManager(jobCallback, params, URL));

	}

	// 关于我们
	public void aboutUs(JobCallback jobCallback, String URL) {
		Map<String, String> params = new HashMap<String, String>();

		AsyncQueue.getInstance().submitJob(
				new AboutUsManager(jobCallback, params, URL));

	}

	// 科室专家接口
	public void doctor(JobCallback jobCallback, String deptId, int pageNum,
			int pageSize, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		// deptId is already a string and is stored without conversion, so a null stays null.
		params.put("deptId", deptId);
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");

		AsyncQueue.getInstance()
				.submitJob(new DoctorManager(jobCallback, params, URL));

	}

	// 院内导航在线填写挂号信息接口
	// username, phone, bookingTime, diseases, remark
	public void onlineBooking(JobCallback jobCallback, String username,
			String phone, String bookingTime, String diseases, String remark,
			String userId, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("phone", phone);
		params.put("bookingTime", bookingTime);
		params.put("diseases", diseases);
		params.put("remark", remark);
		params.put("userId", userId);

		// The booking form is submitted through GetCodeManager, with userId taken as a string
		// rather than an int.
		AsyncQueue.getInstance().submitJob(
				new GetCodeManager(jobCallback, params, URL));

	}

	// 版本更新接口，传android
	public void updateVerstion(JobCallback jobCallback, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		// The type value is fixed to "android", so callers give only the URL.
		params.put("type", "android");

		AsyncQueue.getInstance().submitJob(
				new UpdateManager(jobCallback, params, URL));

	}

	// 我要报名接口
	// activityId, userId, username, sex, age, phoneNo, email, remark
	public void signUp(JobCallback jobCallback, int activityId, int userId,
			String username, int sex, String age, String phoneNo, String email,
			String remark, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityId + "");
		params.put("userId", userId + "");
		params.put("username", username);
		params.put("sex", sex + "");
		params.put("age", age);
		// Insertion order has no effect on the result because HashMap does not keep it.
		params.put("email", email);
		params.put("phoneNo", phoneNo);
		params.put("remark", remark);

		AsyncQueue.getInstance().submitJob(
				new GetCodeManager(jobCallback, params, URL));

	}
	
	//综合检索
//	keyword，type  type：资讯|活动|问答|挂号
	public void toolthSearch(JobCallback jobCallback, String keyword, String type,
			String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("type", type);

		AsyncQueue.getInstance().submitJob(
				new SearchResultManager(jobCallback, params, URL));

	}
	
	//主页轮播
	public void mainPageLunbo(JobCallback jobCallback, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		

		AsyncQueue.getInstance().submitJob(
				new LunboManager(jobCallback, params, URL));

	}

	// 门诊通邀请接口
	public void getTips(JobCallback jobCallback,Map<String, String> params,
			String URL) {
		

		// The caller builds the whole parameter map, so this method adds no keys of its own.
		AsyncQueue.getInstance()
				.submitJob(new TipsManager(jobCallback, params, URL));

	}
	
	//在线客服
	public void getKefu(JobCallback jobCallback, String URL) {
		Map<String, String> params = new HashMap<String, String>();		

		AsyncQueue.getInstance()
				.submitJob(new KefuManager(jobCallback, params, URL));

	}
	
	//获取图片列表
//	userId为0，或者不传
	public void getImgList(JobCallback jobCallback, int userId,String source, String bizId,
			String URL) {
		Map<String, String> params = new HashMap<String, String>();	
		// As the note above says, a userId of 0 stands for absent, and the key is then omitted.
		if(userId !=0){
			params.put("userId", userId + "");
		}
		
		params.put("bizId", bizId);
		params.put("source", source);
		

		AsyncQueue.getInstance()
				.submitJob(new ImageListManager(jobCallback, params, URL));

	}
	
	//我的收藏
//	favType：1表示点了收藏，0表示取消收藏
	public void fave(JobCallback jobCallback, int favType,int userId, int type,
			String section,int bizId,String title ,String cover,
			String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		params.put("type", type+"");
		params.put("section", section);
		params.put("bizId", bizId+"");
		params.put("title", title);
		params.put("cover", cover);
		// favType 1 adds a favourite and 0 removes it; other ints are passed along as their text
		// without being checked.
		params.put("favType", favType+"");

		AsyncQueue.getInstance().submitJob(
				new GetCodeManager(jobCallback, params, URL));

	}
	
	/**
	 * Requests the saved favourites of one user through FavManager, keyed only by userId.
	 */
	public void faveList(JobCallback jobCallback, 
			int userId, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");

		AsyncQueue.getInstance().submitJob(
				new FavManager(jobCallback, params, URL));

	}
	
	/**
	 * Deletes by the favourite's own id, passed as a string through GetCodeManager.
	 */
	public void deleteFav(JobCallback jobCallback, 
			String id, String URL) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);

		AsyncQueue.getInstance().submitJob(
				new GetCodeManager(jobCallback, params, URL));

	}
}
