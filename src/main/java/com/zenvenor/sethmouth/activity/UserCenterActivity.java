/*
 * Shows the signed-in user's profile from the local database, lets the user edit fields, change
 * gender or address through the server, and replace the avatar by camera or gallery followed by a
 * crop. onResume reads the stored user each time and switches between the profile layouts and the
 * login prompt. Nickname, name, age, phone, email and ID number are edited in
 * ModifyMessageActivity, chosen by a type code, while gender and address are sent from here
 * through HttpClient.modifyMessage. mType records which of those two is pending so the handler can
 * write the confirmed value back to the database. Every HttpClient callback posts a Message to one
 * ModifyHandler, which dismisses the loading dialog and updates the views.
 */
package com.zenvenor.sethmouth.activity;

import com.zenvenor.sethmouth.util.Constants;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.R;
import com.zenvenor.sethmouth.asyncjob.BaseJob;
import com.zenvenor.sethmouth.asyncjob.JobCallback;
import com.zenvenor.sethmouth.data.City;
import com.zenvenor.sethmouth.data.GetCodeData;
import com.zenvenor.sethmouth.data.ModifyHeadImgData;
import com.zenvenor.sethmouth.data.RegisterData;
import com.zenvenor.sethmouth.data.Tips;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.http.HttpClient;
import com.zenvenor.sethmouth.myview.SelectGenderPop;
import com.zenvenor.sethmouth.myview.SelectPicPop;
import com.zenvenor.sethmouth.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.james.mime4j.util.CharsetUtil;

/**
 * Implements the radio-group listener so that gender choices arrive in onCheckedChanged; view
 * clicks arrive through the onClick override inherited from BaseActivity.
 */
public class UserCenterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private Dialog mLoadingDialog;
	private ImageView mSetting;	//设置
	private ImageView mHeadImageView; // 头像
	private SelectGenderPop mPopupWindow = null;	//性别选择
	private SelectPicPop mPicPop;
	private RelativeLayout mGender;
	private TextView mGenderTextView;	//性别
	private RelativeLayout mNickNameLayout;	//昵称
	private RelativeLayout mNameLayout;	//姓名
	private RelativeLayout mAgeLayout;	//年龄
	private RelativeLayout mPhoneLayout;	//手机号码（座机）
	private RelativeLayout mEmailLayout;	//邮箱
	private RelativeLayout mAddressLayout;	//所在地区
	private RelativeLayout mNumLayout;		//身份证号
	private LinearLayout mUserAccountLayout;	//用户账号信息
	private TextView mAccountTextView;		//用户账号
	private TextView mPointTextView;		//用户积分
	private TextView mNickNameTextView;		//用户昵称
	private TextView mUserNameTextView;		//姓名
	private TextView mMobileTextView;		//用户手机号
	private TextView mEmailTextView;		//用户邮箱
	private TextView mNumTextView;			//用户身份证号
	private TextView mAddressTextView;		//用户所在地区
	private TextView mAgeTextView;			//用户年龄
	private String sex = null;		//用户性别
	private City mCity;		//市县
	/**
	 * Starts false; the first onCheckedChanged call only flips it to true, and every later call
	 * sends a gender change to the server.
	 */
	private boolean ismodify;

	/**
	 * Codes for mHandler messages; a Message whose what is left at its default of 0 matches no
	 * case, so the handler only dismisses the dialog.
	 */
	private static final int CONNECT_ERROR = 1;	//服务器连接失败
	private static final int MODIFY_SUCCESS = 2;//修改信息成功
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	/**
	 * 1 for a pending gender change, 2 for a pending address change; read in the handler's
	 * MODIFY_SUCCESS case to pick which database value to update.
	 */
	private int mType;
	private static final int MODIFY_IMG_SUCCESS = 3;//修改头像成功
	private static final int GET_TIPS_SUCCESS = 4;
	/**
	 * Request codes for startActivityForResult; the address picker uses the literal code 1, which
	 * differs from all of these.
	 */
	private static final int PHOTOGRAPH = 100;// 照相机
	private static final int ALBUMS = 101;
	private static final int PHONE_CROP = 103;
	
	private LinearLayout mLoginLayout;	//登录布局
	private Button mLoginButton;		//登录按钮
	/**
	 * Refreshed from the database on every onResume; the avatar upload reads its id.
	 */
	private RegisterData registerData;	//用户登录信息
	private TextView mTipsTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		findViewById();
		
		// Makes sure the root folder exists before the camera is asked to write user.jpg into it.
		String path = Tool.getRootFilePath();
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		Imgfilepath = Tool.getRootFilePath() + "user.jpg";
		
		// Requests the login tip text; the reply goes through getTipsCallback to the handler's
		// GET_TIPS_SUCCESS case.
		HttpClient httpClient = new HttpClient();
		Map<String,String> params = new HashMap<String,String>();
		params.put("kind", "loginTip");
		httpClient.getTips(getTipsCallback, params, Constants.GET_TIPS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Reloaded on every resume so changes saved by ModifyMessageActivity or LoginActivity show
		// when the user comes back here.
		registerData = SethmouthDBHelper.getInstance(UserCenterActivity.this)
				.selectUserInfo();
		if (registerData != null) {
			// An id above 0 counts as a logged-in user; a missing row or an id of 0 or less shows
			// the login prompt and the default avatar instead.
			if (registerData.getId() > 0) {
				mUserAccountLayout.setVisibility(View.VISIBLE);
				mUserInfoLayout.setVisibility(View.VISIBLE);
				mLoginLayout.setVisibility(View.GONE);
				mAccountTextView.setText(registerData.getNickname());
				mPointTextView.setText(registerData.getPoint()+"积分");
				mNickNameTextView.setText(registerData.getNickname());
				mUserNameTextView.setText(registerData.getUsername());
				mEmailTextView.setText(registerData.getEmail());
				mAddressTextView.setText(registerData.getAddress());
				mAgeTextView.setText(registerData.getAge()+"");
				mNumTextView.setText(registerData.getCardId());
				String mobile = registerData.getMobile();
				try {
					// index always works out to 3, so 12345678901 becomes 123 + **** + 8901 (the
					// text from index 7 on); a number shorter than 7 characters, or a null one,
					// throws and the unmasked value is shown.
					int index = mobile.length() - mobile.substring(3).length();
					String rs = mobile.substring(0, index) + "****"
							+ mobile.substring(7);
					mMobileTextView.setText(rs);
				} catch (Exception e) {
					mMobileTextView.setText(mobile);
				}

				// Sex 0 is shown as male and any other value as female.
				if (registerData.getSex() == 0) {
					mGenderTextView.setText("男");
				}else{
					mGenderTextView.setText("女");
				}
				if(!TextUtils.isEmpty(registerData.getPic())){
					// The stored pic is a path that is appended to Constants.URL.
					Tool.getHeadImage(mHeadImageView, Constants.URL+registerData.getPic(), null);
				}
			} else {
				mUserAccountLayout.setVisibility(View.GONE);
				mUserInfoLayout.setVisibility(View.GONE);
				mLoginLayout.setVisibility(View.VISIBLE);
				mHeadImageView.setImageResource(R.drawable.user_head_default_pic);
			}
		} else {
			mUserAccountLayout.setVisibility(View.GONE);
			mUserInfoLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			mHeadImageView.setImageResource(R.drawable.user_head_default_pic);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each profile row opens ModifyMessageActivity with a type number telling it which field
		// to edit; only the address row differs and opens the city picker for a result.
		case R.id.nickname:	//昵称
			Intent nicknameIntent = new Intent();
			nicknameIntent.setClass(UserCenterActivity.this,ModifyMessageActivity.class);
			nicknameIntent.putExtra("type", 1);
			startActivity(nicknameIntent);
			break;
		case R.id.name:		//姓名
			Intent nameIntent = new Intent();
			nameIntent.setClass(UserCenterActivity.this,ModifyMessageActivity.class);
			nameIntent.putExtra("type", 2);
			startActivity(nameIntent);
			break;
		case R.id.age:		//年龄
			Intent ageIntent = new Intent();
			ageIntent.setClass(UserCenterActivity.this,ModifyMessageActivity.class);
			ageIntent.putExtra("type", 3);
			startActivity(ageIntent);
			break;
		case R.id.phone:	//座机号码
			Intent phoneIntent = new Intent();
			phoneIntent.setClass(UserCenterActivity.this,ModifyMessageActivity.class);
			phoneIntent.putExtra("type", 4);
			startActivity(phoneIntent);
			break;
		case R.id.email:	//邮箱
			Intent emailIntent = new Intent();
			emailIntent.setClass(UserCenterActivity.this,ModifyMessageActivity.class);
			emailIntent.putExtra("type", 5);
			startActivity(emailIntent);
			break;
		case R.id.num:		//身份证号
			Intent numIntent = new Intent();
			numIntent.setClass(UserCenterActivity.this,ModifyMessageActivity.class);
			numIntent.putExtra("type", 7);
			startActivity(numIntent);
			break;
		case R.id.address:	//地址
			Intent addressIntent = new Intent();
			addressIntent.setClass(UserCenterActivity.this,SelectCityActivity.class);
			// Request code 1 is matched together with result code 1 in onActivityResult.
			startActivityForResult(addressIntent, 1);
			break;
		case R.id.login_button:	//登录
			Intent loginIntent = new Intent();
			loginIntent.setClass(UserCenterActivity.this,LoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.setting:	//设置
			Intent settingIntent = new Intent();
			settingIntent.setClass(UserCenterActivity.this,SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.select_gender:
			// Preselects the stored gender in the popup before showing it.
			RegisterData registerData = SethmouthDBHelper.getInstance(UserCenterActivity.this).selectUserInfo();
			if(registerData.getSex() == 0){
				radioButton1.setChecked(true);
			}else{
				radioButton2.setChecked(true);
			}
			mPopupWindow.showAtLocation(v, 0, 0, 0);
			break;
		case R.id.radio2:// 拍照
			if (Tool.hasSDCard()) {
				mPicPop.dismiss();
				// The camera writes the full picture to this file through EXTRA_OUTPUT, and
				// onActivityResult reads it back from Imgfilepath.
				Imgfilepath = Tool.getRootFilePath() + "user.jpg";
				File file = new File(Imgfilepath);
				Uri imageUri = Uri.fromFile(file);
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOGRAPH);
			}else {
				Toast.makeText(getApplicationContext(), "没有SD卡无法拍照",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.radio3:// 相册
			mPicPop.dismiss();
			// Gallery pick; the returned content Uri is resolved to a file path in
			// onActivityResult.
			Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
			startActivityForResult(pickIntent, ALBUMS); 
			break;
		case R.id.head_img: // 头像
			// The avatar popup opens only when a user row exists.
			RegisterData userInfo = SethmouthDBHelper.getInstance(UserCenterActivity.this).selectUserInfo();
			if(userInfo != null){
				mPicPop.showAtLocation(v, 0, 0, 0);
			}
			break;
		default:
			break;
		}

	}



	@Override
	protected void findViewById() {
		super.findViewById();
		mSetting = (ImageView) findViewById(R.id.setting);
		mGender = (RelativeLayout) findViewById(R.id.select_gender);
		// Both popups receive this activity, which implements both the click and the radio-group
		// listener interfaces.
		mPopupWindow = new SelectGenderPop(UserCenterActivity.this,	this);
		mPicPop = new SelectPicPop(UserCenterActivity.this,	this);
		mGenderTextView = (TextView) findViewById(R.id.gender);
		mNickNameLayout = (RelativeLayout) findViewById(R.id.nickname);
		mNameLayout = (RelativeLayout) findViewById(R.id.name);
		mAgeLayout = (RelativeLayout) findViewById(R.id.age);
		mPhoneLayout = (RelativeLayout) findViewById(R.id.phone);
		mEmailLayout = (RelativeLayout) findViewById(R.id.email);
		mAddressLayout = (RelativeLayout) findViewById(R.id.address);
		mNumLayout = (RelativeLayout) findViewById(R.id.num);
		mUserAccountLayout = (LinearLayout) findViewById(R.id.user_account_layout);
		mUserInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mLoginButton = (Button) findViewById(R.id.login_button);
		mAccountTextView = (TextView) findViewById(R.id.account_tv);
		mPointTextView = (TextView) findViewById(R.id.point_tv);
		mNickNameTextView = (TextView) findViewById(R.id.nickname_tv);
		mUserNameTextView = (TextView) findViewById(R.id.name_tv);
		mMobileTextView = (TextView) findViewById(R.id.mobile_tv);
		mEmailTextView = (TextView) findViewById(R.id.email_tv);
		mNumTextView = (TextView) findViewById(R.id.num_tv);
		mAddressTextView = (TextView) findViewById(R.id.address_tv);
		mAgeTextView = (TextView) findViewById(R.id.age_tv);
		mLoadingDialog = createLoadingDialog(UserCenterActivity.this,"信息修改中...");
		// The gender radio buttons live in the popup's content view rather than in this layout, so
		// they are looked up there.
		radioButton1 = (RadioButton) mPopupWindow.getContentView().findViewById(R.id.radio0);
		radioButton2 = (RadioButton) mPopupWindow.getContentView().findViewById(R.id.radio1);
		mHeadImageView = (ImageView) findViewById(R.id.head_img);
		mTipsTextView = (TextView) findViewById(R.id.tips_tv);
		mSetting.setOnClickListener(this);
		mGender.setOnClickListener(this);
		mNickNameLayout.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mAgeLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		mNumLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mHeadImageView.setOnClickListener(this);
	}
	
	/**
	 * 选择性别
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Sends the chosen sex as "0" or "1" with field type 8 (address uses 6); the label and
		// popup change at once, while the database is updated only after the server confirms in
		// the handler.
		if (ismodify) {
			mType = 1;
			RegisterData registerData = SethmouthDBHelper.getInstance(
					UserCenterActivity.this).selectUserInfo();
			HttpClient httpClient = new HttpClient();
			switch (checkedId) {
			case R.id.radio0:// 男
				sex = "0";
				mLoadingDialog.show();
				httpClient.modifyMessage(
						modifyCallback,
						8,
						registerData.getId(),
						sex,
						Constants.MODIFY_USER_INFO);
				mGenderTextView.setText("男");
				mPopupWindow.dismiss();
				break;
			case R.id.radio1:// 女
				sex = "1";
				mLoadingDialog.show();
				httpClient.modifyMessage(
						modifyCallback,
						8,
						registerData.getId(),
						sex,
						Constants.MODIFY_USER_INFO);
				mGenderTextView.setText("女");
				mPopupWindow.dismiss();
				break;
			}
		} else {
			// Reached only while ismodify is false, so this always sets it to true.
			ismodify = ismodify ? false : true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// The city picker returns result code 1 with a City extra; the label changes at once, the
		// server call uses field type 6, and mType 2 tells the handler to save the address on
		// success.
		if (requestCode == 1 && resultCode == 1) {	//选择地址返回	
			mCity = (City) data.getExtras().get("city");
			mAddressTextView.setText(mCity.getCity());		
			mType = 2;
			mLoadingDialog.show();
			RegisterData registerData = SethmouthDBHelper.getInstance(UserCenterActivity.this).selectUserInfo();
			HttpClient httpClient = new HttpClient();
			httpClient.modifyMessage(modifyCallback, 6, registerData.getId(), mCity.getCity(), 
					Constants.MODIFY_USER_INFO);
		}
		switch (requestCode) {
		case PHOTOGRAPH:
			// With EXTRA_OUTPUT set the camera may return no data Intent, so a null Intent is
			// taken to mean the photo is in Imgfilepath; any exception from starting the crop is
			// ignored.
			if (data == null) {
				try {
					startPhotoZoom(Uri.fromFile(new File(Imgfilepath)), 150);
				} catch (Exception e) {

				}
			}
			break;
		case ALBUMS:
			if (data != null) {
				Uri selectedImage = data.getData();
				// Looks up the picked image's file path through the MediaStore DATA column, then
				// sends the original content Uri to a 150 by 150 crop.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,	filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				Imgfilepath = cursor.getString(columnIndex);
				startPhotoZoom(data.getData(), 150);
			}
			break;
		case PHONE_CROP:
			// The crop returns the bitmap inline (return-data true) under the "data" extra; it is
			// written as PNG to sethmouth/user.jpg on external storage, or under the app's private
			// sethmouth directory when no storage is mounted, and then uploaded.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					try {
						if (this.ExistSDCard()) {
							File file = new File(
									Environment.getExternalStorageDirectory()
											+ "/sethmouth/");
							if (!file.exists()) {
								file.mkdirs();
							}
							headimg = Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/sethmouth/user.jpg";
						} else {
							File file = new File(this
									.getDir("sethmouth", MODE_PRIVATE)
									+ "/sethmouth/");
							if (!file.exists()) {
								file.mkdirs();
							}
							headimg = this.getDir("sethmouth", MODE_PRIVATE)
									+ "/sethmouth/user.jpg";
						}
						// Any earlier avatar file at the same path is deleted before the new one
						// is written.
						File file = new File(headimg);
						if (file.exists()) {
							boolean isSuc = file.delete();
							if (isSuc) {
								file.exists();
							}
						} else {
							file.exists();
						}
						FileOutputStream fOut = null;
						try {
							fOut = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						try {
							fOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Sends the user id and the saved file as a multipart request; the reply arrives
				// through jobCallback and is shown via MODIFY_IMG_SUCCESS.
				HttpClient httpClient = new HttpClient();
				FileBody fileBody = new FileBody(new File(headimg));
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					multipartEntity.addPart("id",new StringBody(registerData.getId() + "",CharsetUtil.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				multipartEntity.addPart("url", fileBody);
				httpClient.modifyHeadImg(jobCallback, multipartEntity, 
						Constants.MODIFY_USER_INFO);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Asks the system crop activity for a square crop of size by size pixels, returned inline in
	 * the result Intent; the result comes back as PHONE_CROP.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHONE_CROP);
	}
	
	/**
	 * Back needs two presses within 3 seconds to finish the activity: the first press sets
	 * isfinish and shows a toast, and a Timer thread clears the flag after 3000 ms.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (isfinish) {
				finish();
			} else {
				isfinish = true;
				Toast.makeText(getApplicationContext(), "再次点击返回键将退出应用",Toast.LENGTH_SHORT).show();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						isfinish = false;
					}
				};
				Timer timer = new Timer();
				timer.schedule(tt, 3000);
			}
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		// Paired with JPushInterface.onResume in onResume.
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Created as a field while the activity is built, so it is bound to the main thread's looper
	 * and job callbacks can safely reach views through it. Every message dismisses the loading
	 * dialog first, including the tips reply, which never showed it.
	 */
	private class ModifyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case GET_TIPS_SUCCESS:
				Tips tips = (Tips) msg.obj;
				// Only the first tip's detail is displayed.
				if (tips != null && tips.getList().size() > 0) {
					mTipsTextView.setText(tips.getList().get(0).getDetail());
				}
				break;
			case MODIFY_SUCCESS:
				GetCodeData getCodeData = (GetCodeData) msg.obj;
				if(getCodeData.isSuccess()){
					// The database is written only after the server reports success, using the sex
					// or mCity values saved when the request was sent.
					switch (mType) {	//根据修改的类型判断修改内容
					case 1:
						SethmouthDBHelper.getInstance(UserCenterActivity.this).updateSex(sex);
						break;
					case 2:
						mAddressTextView.setText(mCity.getCity());
						SethmouthDBHelper.getInstance(UserCenterActivity.this).updateAddress(mCity.getCity());
						break;
					default:
						break;
					}
					Toast.makeText(UserCenterActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
				}else{
					// On a server-side refusal the server's result text is shown as the toast.
					Toast.makeText(UserCenterActivity.this, getCodeData.getResult(), Toast.LENGTH_SHORT).show();
				}
				break;
			case MODIFY_IMG_SUCCESS:	//修改头像
				ModifyHeadImgData modifyHeadImgData = (ModifyHeadImgData) msg.obj;
				if(modifyHeadImgData.isSuccess()){
					// The server result holds the new image path; it is stored, read back from the
					// database and loaded relative to Constants.URL.
					SethmouthDBHelper.getInstance(UserCenterActivity.this).updateHeadImg(modifyHeadImgData.getResult());
					RegisterData registerData = SethmouthDBHelper.getInstance(UserCenterActivity.this).selectUserInfo();
					Tool.getHeadImage(mHeadImageView, Constants.URL+registerData.getPic(), null);
					Toast.makeText(UserCenterActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
				}
				break;
			case CONNECT_ERROR:
				Toast.makeText(UserCenterActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	private ModifyHandler mHandler = new ModifyHandler();
	private String Imgfilepath = null;
	private String headimg=null;
	
	/**
	 * 修改头像完成返回结果
	 */
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// Turns the upload outcome into a handler message; any failure becomes CONNECT_ERROR.
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = MODIFY_IMG_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Profile detail section, hidden together with the account header when no user is logged in.
	 */
	private LinearLayout mUserInfoLayout;
	
	/**
	 * 获取提示返回结果
	 */
	private JobCallback getTipsCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// On failure the message keeps what 0, so the handler only dismisses the dialog and
			// shows nothing.
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = GET_TIPS_SUCCESS;
				msg.obj = job.obj;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * 修改信息完成返回结果
	 */
	private JobCallback modifyCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			// Shared by the gender and address requests; mType tells the handler which of them
			// answered.
			Message msg = new Message();
			if (job.isSuccess()) {
				msg.what = MODIFY_SUCCESS;
				msg.obj = job.obj;
			} else {
				msg.what = CONNECT_ERROR;
			}
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Set by the first back press and cleared by the Timer thread, so it is written from two
	 * threads.
	 */
	private boolean isfinish = false;
}
