/*
 * Holds the app's server endpoints, each formed by appending a path to URL, and a set of literal
 * key strings. URL comes from System.getProperty, so the endpoints are not compile-time constants.
 * They are computed once, when this class initializes. The property must therefore be set before
 * Constants is first touched, and later changes to it are not seen.
 */
package com.zenvenor.sethmouth.util;

/**
 * Server endpoints and fixed key strings. The endpoints are built at run time on URL, so code
 * using them follows the server setting below.
 */
public class Constants {

    /**
     * A compile-time constant, so javac inlines true into every class that reads it; changing it
     * means recompiling those classes, not just this one.
     */
    public static final boolean DEBUG = true;

    /**
     * Every endpoint below, IMG_URL included, is built by appending a path to this base. The
     * system property "sethmouth.url" points it at another server.
     */
    public static final String URL = System.getProperty("sethmouth.url", "http://203.0.113.10:8080/sais");
	// 主页轮播图片
	public static final String MAIN_PAGE_LUNBO = URL + "/iface/setting/adList.shtml";
	// 用户登录
	public static final String LOGIN = URL + "/iface/user/login.shtml";
	// 用户注册
	public static final String REGISTER = URL + "/iface/user/register.shtml";
	// 用户头像上传
	public static final String IMG_UPLOAD = URL + "/iface/setting/imgUpload.shtml";
	// 更新版本
	public static final String UPDATE_VERSIONT = URL + "/iface/setting/getVersion.shtml";
	// 关于我们
	public static final String ABOUT = URL + "/iface/setting/aboutus.shtml";
	// 签到
	public static final String SIGN = URL + "/iface/sign/signIn.shtml";
	// 签到次数
	public static final String SIGN_COUNT = URL + "/iface/sign/signCnt.shtml";
	// 签到状态
	public static final String SIGN_STATE = URL + "/iface/sign/signState.shtml";
	// 获取验证码
	public static final String GET_CODE = URL + "/iface/user/getCode.shtml";
	// 校验密码
	public static final String CHECK_PASSWORD = URL + "/iface/user/checkPwd.shtml";
	// 忘记密码
	public static final String FORGET_PASSWORD = URL + "/iface/user/getPassword.shtml";
	// 修改密码
	public static final String MODIFY_PASSWORD = URL + "/iface/user/modifyPwd.shtml";
	// 天然牙科博物馆
	public static final String NATURAL_TEETH = URL + "/iface/museum/list.shtml";
	// 天然牙科博物馆详情
	public static final String NATURAL_TEETH_INFO = URL + "/iface/museum/info.shtml";
	// 在线活动
	public static final String  ONLINE_ACTIVIES_LIST = URL + "/iface/activity/list.shtml";
	// 在线活动报名
	public static final String SIGNUP = URL + "/iface/activity/activitySign.shtml";
	// 在线联系列表
	public static final String KEFU = URL + "/iface/user/listKefu.shtml";
	// 活动详情
	public static final String ACTIVITIES_INFO = URL + "/iface/activity/activityInfo.shtml";
	// 收藏文章请求
	public static final String SAVE_FAV = URL + "/iface/news/saveFav.shtml";
	// 删除文章请求
	public static final String DELETE_FAV = URL + "/iface/news/deleteFav.shtml";
	// 获取收藏文章列表
	public static final String FAV_LIST = URL + "/iface/news/favList.shtml";
	// 展会列表
	public static final String EXPO_LIST = URL + "/iface/expo/list.shtml";
	// 展会详情
	public static final String EXPO_DETAIL = URL + "/iface/expo/info.shtml";
	// 修改个人信息
	public static final String	MODIFY_USER_INFO = URL + "/iface/user/edit.shtml";
	// 图片地址
	public static final String  IMG_URL = URL + "/MobileAdmin";
	// 文章列表
	public static final String NEWS_LIST = URL + "/iface/news/list.shtml";
	// 文章详情
	public static final String NEWS_INFO = URL + "/iface/news/info.shtml";
	//banner图列表
	public static final String LUNBO_IMG = URL + "/iface/news/getImg.shtml";
	public static final String FRONT_INFO = URL + "/iface/hospitalGuide/frontInfo.shtml";
	//预约
	public static final String BOOKING = URL + "/iface/hospitalGuide/booking.shtml";
	//查看描述
	public static final String ADDRESS_INFO = URL + "/iface/hospitalGuide/getInfo.shtml";
   //科室
	public static final String DEPARTMENT = URL + "/iface/hospitalGuide/department.shtml";
   //科室信息
	public static final String DEPTINFO = URL + "/iface/hospitalGuide/deptInfo.shtml";
    //搜索
	public static final String SEARCH = URL + "/iface/hospitalGuide/search.shtml";
	/**
	 * LIST_DOCTOR and LIST_FRONT share the hospitalGuide prefix with the entries above, but each
	 * is its own path, so a server-side rename needs only its own line changed.
	 */
	public static final String LIST_DOCTOR = URL + "/iface/hospitalGuide/listDoctor.shtml";
    //医生信息
	public static final String DOCTOR_INFO = URL + "/iface/hospitalGuide/getDoctorInfo.shtml";
	public static final String LIST_FRONT = URL + "/iface/hospitalGuide/listFront.shtml";
    //牙科知识
	public static final String TOOTH_INFO = URL + "/iface/hospitalGuide/toothInfo.shtml";
	public static final String TOOTH_SEARCH = URL + "/iface/hospitalGuide/toothSearch.shtml";
	/**
	 * GET_TIPS and GET_TIPS2 point at different paths, getTips versus searchTags, despite the
	 * numbered names.
	 */
	public static final String GET_TIPS = URL + "/iface/setting/getTips.shtml";
	public static final String GET_TIPS2 = URL + "/iface/setting/searchTags.shtml";
	/**
	 * From here on the values are plain literals rather than URL-based, so they are compile-time
	 * constants that are inlined into each caller when it is compiled.
	 */
	public static final String ISRECIVE = "recive";
	public static final String ISVOICE = "voice";
	
	public static final String NEIGHOID = "neighoid";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String HeadIMG = "headimg";
	public static final String SOUND = "sound";
	public static final String IMAGE = "image";
	public static final String LETTER = "letter";
	public static final String ISSHOCK = "shock";

	/**
	 * IS_FIRSE_IN and IS_FIRSE_IN2 hold different text, "is_first_in" versus "is_first_in2", so
	 * they are separate keys, not aliases.
	 */
	public static final String IS_FIRSE_IN = "is_first_in";
	public static final String FIRSR_PREFECNCE = "first_pref";
	
	public static final String INTENT_RECEIVER ="receiverString";
	public static final String INTENT_ACTION = "com.steelnet.change";
	/**
	 * UPDATE_CHAT_LIST and FINISH are bare tokens; nothing here ties them to INTENT_ACTION or
	 * INTENT_RECEIVER, so any pairing is up to the callers.
	 */
	public static final String UPDATE_CHAT_LIST = "update_chat_list";
	
	public static final String ADD_LISTEN = "ADD_LISTEN";
	public static final String FINISH = "finish";
	public static final String IS_FIRSE_IN2 = "is_first_in2";
	

}
