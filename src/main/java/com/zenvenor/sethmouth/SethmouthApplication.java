/*
 * Application entry point that runs once per process start, before any activity. It starts the map
 * and database helpers, seeds the province table from a bundled spreadsheet when it is empty,
 * writes the launcher icon into an image cache folder on external storage, and starts push
 * messaging. Activities can call checkNetwork for connectivity, and can use the shared preference
 * fields, which are public but never assigned here.
 */
package com.zenvenor.sethmouth;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.sethmouth.data.City;
import com.zenvenor.sethmouth.db.SethmouthDBHelper;
import com.zenvenor.sethmouth.util.ExcelOperate;
import com.zenvenor.sethmouth.util.Tool;
import com.baidu.mapapi.SDKInitializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SethmouthApplication extends Application{
	private static final String TAG="LaowulaoApplication";
	public SharedPreferences mPreference;
	public SharedPreferences.Editor mEditor;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The map SDK and the database helper are initialised first, because the getInstance calls
		// below rely on the helper being set up.
		SDKInitializer.initialize(getApplicationContext());
		SethmouthDBHelper.Init(getApplicationContext());
		//检测province表是否为空
		if(!SethmouthDBHelper.getInstance(this).hasRows("province")){
			// Runs only on first launch or after the table is emptied, so the spreadsheet is
			// parsed just once.
			SethmouthDBHelper.getInstance(this).insertProvince(getCity());
			Log.d(TAG, "city insert database");
		}
		//创建存放图片的文件夹
		BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
        Bitmap bm = bmpDraw.getBitmap();
        File file = Environment.getExternalStorageDirectory();
		// Parent plus name rebuilds the storage path itself: for example, /storage/emulated plus 0
		// gives /storage/emulated/0/sethmouth/imagecache.
		Tool.saveBitmap(file.getParent()+"/"+file.getName()+"/sethmouth/imagecache", bm, "ic_launcher");
		JPushInterface.setDebugMode(true);     // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 检测当前网络
	 * @return
	 */
	public boolean checkNetwork(){
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		// Returns false when there is no active network at all, as well as when one exists but is
		// not available.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();
	}
	
	/**
	 * Turns each spreadsheet row into a City, reading column 0 as an integer code, column 1 as the
	 * name and column 2 as a comma-separated position.
	 */
	private ArrayList<City> getCity(){
		ArrayList<City> list = new ArrayList<City>();
		try {
			InputStream stream  = this.getResources().getAssets().open("gbt.xls");
		    String[][] result = ExcelOperate.getData(stream,1);
		    City mCity;
		    for (int i = 0; i < result.length; i++) {
		    	mCity = new City();
		        for (int j = 0; j < result[i].length; j++) {
		            switch (j) {
					case 0:mCity.setCityCode(Integer.parseInt(result[i][j]));break;
					case 1:mCity.setCity(result[i][j]);break;
					case 2:
						// A cell of "a,b" gives lat a and lon b; the cell must contain a comma.
						String[] latlon = result[i][j].split(",");
						mCity.setLat(latlon[0]);
						mCity.setLon(latlon[1]);
						break;
					default:
						break;
					}
		        }
		        list.add(mCity);
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
