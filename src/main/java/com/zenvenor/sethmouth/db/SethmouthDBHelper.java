/*
 * Stores a region list and one user profile in a local SQLite file through two tables, province
 * and userInfo. Each public method opens the database through the helper, runs one query or write,
 * then closes the connection itself, so no call relies on a connection left open by another.
 * Regions are written in bulk by insertProvince and read back by code pattern in selectProvince
 * and selectCity. The profile is replaced as a whole by insertUserInfo and read by selectUserInfo,
 * while each update method rewrites one column. onUpgrade discards both tables and rebuilds them
 * through onCreate.
 */
package com.zenvenor.sethmouth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zenvenor.sethmouth.data.City;
import com.zenvenor.sethmouth.data.RegisterData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SethmouthDBHelper extends SQLiteOpenHelper {
	
	/**
	 * Reassigned by most methods on each call and closed before they return, so it holds no usable
	 * connection between calls.
	 */
	private SQLiteDatabase db;
	/**
	 * Shared by selectProvince and selectCity, which each overwrite it and close it in their
	 * finally blocks.
	 */
	private Cursor cursor;
	/**
	 * Set only by Init; getInstance and getNewInstance never read it.
	 */
	private static SethmouthDBHelper instance = null;
	public static final String DATABASE_NAME = "Sethmouth";
	public static final int DATABASE_VERSION = 1;
	private static final String TAG = "SethmouthDBHelper";
	
	private static final String CREATE_TABLE_PROVINCE = "create table province("
			+ "_id integer primary key autoincrement,"
			+ "cityName text,"
			+ "cityCode text,"
			+ "cityLat text,"
			+ "cityLon text)";

	private static final String CREATE_TABLE_USER_INFO = "create table userInfo("
			+ "_id integer primary key autoincrement,"
			+ "id text,"
			+ "account text,"
			+ "address text,"
			+ "cardId text,"
			+ "createDate text,"
			+ "mobile text,"
			+ "age text,"
			+ "email text,"
			+ "nickname text,"
			+ "username text,"
			+ "pic text,"
			+ "point text,"
			+ "sex text)";
	
	/**
	 * Opening a writable database here makes the framework create the file and run onCreate on
	 * first use; a failure is only printed, and later calls then try to open the database again.
	 */
	public SethmouthDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		try {
			db = this.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Init(Context context) {
		if (instance == null)
			instance = new SethmouthDBHelper(context);
	}

	public SethmouthDBHelper(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds a new helper on every call, exactly like getNewInstance, instead of returning the
	 * instance field.
	 */
	public static SethmouthDBHelper getInstance(Context mContext) {
		return new SethmouthDBHelper(mContext);
	}
	
	public static SethmouthDBHelper getNewInstance(Context mContext) {
		return new SethmouthDBHelper(mContext);
	}
	
	/**
	 * 验证某表是否已经在数据库creat
	 * 
	 * @param tableName
	 * 需要验证的table名
	 */
	public boolean isTableExists(String tableName) {
		boolean result = false;
		try {
			db = this.getReadableDatabase();
			// The table name is bound as a parameter and matched against the schema catalogue, so
			// the lookup works before any table exists.
			String sql = "SELECT name FROM sqlite_master " + "WHERE type='table' " + "AND name=?";
			Cursor cursor = db.rawQuery(sql, new String[] { tableName });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					result = true;
				} else {
					result = false;
				}
				cursor.close();
			}
			// The connection is closed even on success, so callers such as selectUserInfo must
			// open the database again afterwards.
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 验证table里是否有数据
	 * getCount()个数为0，当前是无数据 否则有
	 * @param tableName
	 */
	public boolean hasRows(String tableName){
		db = this.getReadableDatabase();
		// The table name is joined into the SQL text, so it must be a bare table name; every row
		// is fetched only so it can be counted.
		String sql = "select * from "+tableName;
		Cursor cursor = db.rawQuery(sql, null);
		boolean result = false;
		if(cursor.getCount() > 0){
			result = true;
		}else{
			result = false;
		}
		cursor.close();
		if (db != null && db.isOpen()) {
			db.close();
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_PROVINCE);
		db.execSQL(CREATE_TABLE_USER_INFO);
	}

	/**
	 * Keys must match the column names in CREATE_TABLE_PROVINCE; the row id is left for SQLite to
	 * assign.
	 */
	private ContentValues getProvinceValues(City p) {
		ContentValues values = new ContentValues();
		values.put("cityName", p.getCity());
		values.put("cityCode", p.getCityCode());
		values.put("cityLat", p.getLat());
		values.put("cityLon", p.getLon());
		return values;
	}

	// 在数据库创建省信息表
	public boolean insertProvince(ArrayList<City> arrayList) {
		ContentValues values;
		boolean result = false;
		SQLiteDatabase dbs = SethmouthDBHelper.this.getWritableDatabase();
		try {
			// All inserts share one transaction, so the rows are committed together; an empty list
			// commits nothing and still returns true.
			dbs.beginTransaction();
			for (int i = 0; i < arrayList.size(); i++) {
				City p = arrayList.get(i);
				values = getProvinceValues(p);
				dbs.insert("province", null, values);
			}
			dbs.setTransactionSuccessful();
			dbs.endTransaction();
			// Reached only when every insert and the commit completed without throwing; otherwise
			// the catch leaves result false.
			result = true;
		} catch (Exception e) {
		} finally {
			if (dbs != null && dbs.isOpen()) {
				dbs.close();
			}
		}
		return result;
	}

	// 查询所有province
	public ArrayList<City> selectProvince() {
		ArrayList<City> cityNameList = new ArrayList<City>();
		try {
			db = this.getReadableDatabase();
			// The pattern keeps codes that end in four zeros, such as 110000 or 440000, and skips
			// codes such as 440100.
			String sql = "select * from province where cityCode like" + "'%0000'";
			cursor = db.rawQuery(sql, null);

			if (cursor.getCount() > 0) {
				City city;
				while (cursor.moveToNext()) {
					city = new City();
					city.setCity(cursor.getString(cursor.getColumnIndex("cityName")));
					// The text column is read back as a long, so a stored code like 440100 becomes
					// the number 440100.
					city.setCityCode(cursor.getLong(cursor.getColumnIndex("cityCode")));
					city.setLat(cursor.getString(cursor.getColumnIndex("cityLat")));
					city.setLon(cursor.getString(cursor.getColumnIndex("cityLon")));
					cityNameList.add(city);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return cityNameList;
	}
	
	// 获取当前时间
	public String createdTime() {
		// The pattern puts year, month and day markers between the date parts and three spaces
		// before the time; the default time zone is used.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
	
	/**
	 * 根据省份 code 值获取城市信息
	 * 
	 * @param cid
	 */
	public ArrayList<City> selectCity(String cid) {
		ArrayList<City> cityNameList = new ArrayList<City>();
		City city = null;
		try {
			db = this.getReadableDatabase();
			String sql = "select * from province where cityCode like ?";
			// With cid "44" the pattern becomes "44%00", which matches every code that starts with
			// 44 and ends with 00, including 440000 itself.
			cursor = db.rawQuery(sql, new String[] { cid + "%" + "00" });

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					city = new City();
					city.setCity(cursor.getString(cursor.getColumnIndex("cityName")));
					city.setCityCode(cursor.getLong(cursor.getColumnIndex("cityCode")));
					city.setLat(cursor.getString(cursor.getColumnIndex("cityLat")));
					city.setLon(cursor.getString(cursor.getColumnIndex("cityLon")));
					
					String citycode = city.getCityCode() + "";
					// These four codes are compared as literal strings and kept even though they
					// end in 0000.
					if(citycode.equals("110000") || citycode.equals("310000") || citycode.equals("500000") || citycode.equals("120000")) {
						cityNameList.add(city);
					}
					else {
						// Any other code whose digits three to six are 0000 is dropped, so 440000
						// is removed and 440100 kept; a code shorter than six digits throws here,
						// and the catch returns the rows collected so far.
						if(!citycode.substring(2, 6).equals("0000")) {
							cityNameList.add(city);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return cityNameList;
	}
	
	/**
	 * 添加用户信息
	 * 
	 * @param user
	 */
	public void insertUserInfo(RegisterData user) {
		ContentValues values;
		try {
			// 添加前先删除原数据
			delectTable("userInfo");
			db = this.getWritableDatabase();
			db.beginTransaction();
			values = new ContentValues();
			values.put("id", user.getId());
			values.put("account", user.getAccount());
			values.put("mobile", user.getMobile());
			values.put("nickname", user.getNickname());
			values.put("sex", user.getSex());
			values.put("username", user.getUsername());
			values.put("pic", user.getPic());
			values.put("point", user.getPoint());
			values.put("address", user.getAddress());
			values.put("cardId", user.getCardId());
			values.put("age", user.getAge());
			values.put("email", user.getEmail());
			values.put("point", user.getPoint());
			db.insert("userInfo", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 查询用户信息
	 */
	public RegisterData selectUserInfo() {
		RegisterData registerData = null;
		try {
			// isTableExists closes the connection, so it is opened again on the next line.
			if(isTableExists("userInfo")){
				db = this.getReadableDatabase();
				String sql = "select * from userInfo";
				Cursor cursor = db.rawQuery(sql, null);
				
				if (cursor.getCount() > 0) {
					// Each row builds a new object, so when several rows exist only the last row's
					// values are returned.
					while (cursor.moveToNext()) {
						registerData = new RegisterData();
						registerData.setId(cursor.getInt(cursor.getColumnIndex("id")));
						registerData.setAccount(cursor.getString(cursor.getColumnIndex("account")));
						registerData.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
						registerData.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
						registerData.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
						registerData.setUsername(cursor.getString(cursor.getColumnIndex("username")));
						registerData.setPic(cursor.getString(cursor.getColumnIndex("pic")));
						registerData.setAddress(cursor.getString(cursor.getColumnIndex("address")));
						registerData.setCardId(cursor.getString(cursor.getColumnIndex("cardId")));
						// setPoint is called again further down with getInt, and that later value
						// is the one kept.
						registerData.setPoint(cursor.getShort(cursor.getColumnIndex("point")));
						registerData.setAge(cursor.getInt(cursor.getColumnIndex("age")));
						registerData.setEmail((cursor.getString(cursor.getColumnIndex("email"))));
						registerData.setPoint((cursor.getInt(cursor.getColumnIndex("point"))));
					}
				}
				cursor.close();
			} else {
				// A missing table returns null directly; the finally block still runs first.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.cursor != null)
				this.cursor.close();
			if (db != null) {
				db.close();
			}
		}
		Log.d(TAG, "selectUserMessage");
		return registerData;
	}
	
	/**
	 * 更改用户名
	 * 
	 * @param userName
	 */
	public void updateUserName(String userName){
		try {
			db = this.getWritableDatabase();
			String sql = null;
			if(!TextUtils.isEmpty(userName)){
				// With no WHERE clause the update touches every row of userInfo, which
				// insertUserInfo keeps to a single row.
				sql = "UPDATE userInfo SET username=?";
			}
			// An empty or null name leaves sql null, so execSQL throws and the catch only prints
			// the trace, leaving the column unchanged.
			db.execSQL(sql, new Object[] { userName });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 更改用户年龄
	 * 
	 * @param userAge
	 */
	public void updateUserAge(String userAge){
		try {
			db = this.getWritableDatabase();
			String sql = null;
			if(!TextUtils.isEmpty(userAge)){
				sql = "UPDATE userInfo SET age=?";
			}
			// An empty age leaves sql null; the exception is printed and nothing is written.
			db.execSQL(sql, new Object[] { userAge });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 更改昵称
	 * 
	 * @param nickName
	 */
	public void updateNickName(String nickName){
		
		try {
			db = this.getWritableDatabase();
			String sql = null;
			if(!TextUtils.isEmpty(nickName)){
				sql = "UPDATE userInfo SET nickname=?";
			}
			// An empty nickname leaves sql null; the exception is printed and nothing is written.
			db.execSQL(sql, new Object[] { nickName });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 更改手机号
	 * 
	 * @param mobile
	 */
	public void updateMobile(String mobile){
		try {
			db = this.getWritableDatabase();
			String sql = null;
			if(!TextUtils.isEmpty(mobile)){
				sql = "UPDATE userInfo SET mobile=?";
			}
			// An empty mobile number leaves sql null; the exception is printed and nothing is
			// written.
			db.execSQL(sql, new Object[] { mobile });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 更改身份证
	 * 
	 * @param cardId
	 */
	public void updateCardId(String cardId){
		
		try {
			db = this.getWritableDatabase();
			String sql = null;
			if(!TextUtils.isEmpty(cardId)){
				sql = "UPDATE userInfo SET cardId=?";
			}
			// An empty card id leaves sql null; the exception is printed and nothing is written.
			db.execSQL(sql, new Object[] { cardId });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 更改邮箱
	 * @param email
	 */
	public void updateEmail(String email){
		try {
			db = this.getWritableDatabase();
			String sql = null;
			if(!TextUtils.isEmpty(email)){
				sql = "UPDATE userInfo SET email=?";
			}
			// An empty email leaves sql null; the exception is printed and nothing is written.
			db.execSQL(sql, new Object[] { email });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 更改地址
	 * 
	 * @param address
	 */
	public void updateAddress(String address){
		try {
			db = this.getWritableDatabase();
			String sql = null;
			if(!TextUtils.isEmpty(address)){
				sql = "UPDATE userInfo SET address=?";
			}
			// An empty address leaves sql null; the exception is printed and nothing is written.
			db.execSQL(sql, new Object[] { address });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 更改性别
	 * 
	 * @param sex
	 */
	public void updateSex(String sex){
		
		try {
			db = this.getWritableDatabase();
			// Unlike the other string updates, this one has no empty check, so any value passed is
			// written to every row.
			String sql = "UPDATE userInfo SET sex=?";
			db.execSQL(sql, new Object[] { sex });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 跟新积分
	 * @param point
	 */
	public void updatePoint(int point){
		
		try {
			db = this.getWritableDatabase();
			// The int is placed inside quotes, so for example 25 is stored as the text '25',
			// matching the text column type.
			String sql = "UPDATE userInfo SET point='"+point+"'";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 跟新头像地址
	 */
	public void updateHeadImg(String headImg){
		
		try {
			db = this.getWritableDatabase();
			// No empty check is made, so whatever value is passed replaces pic on every row.
			String sql = "UPDATE userInfo SET pic=?";
			db.execSQL(sql, new Object[] { headImg });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 删除指定表
	 * 
	 * @param tableName
	 */
	public void delectTable(String tableName){
		// Removes every row but keeps the table; this local variable hides the db field, so the
		// field is left untouched.
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(tableName, null, null);
		
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the tables discards all stored regions and the saved profile before onCreate
		// builds empty ones again.
		db.execSQL("DROP TABLE IF EXISTS province");
		db.execSQL("DROP TABLE IF EXISTS userInfo");
		onCreate(db);
	}
}
