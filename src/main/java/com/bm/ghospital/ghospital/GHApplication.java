/*
 * Application subclass that stores itself in a static field when constructed. In onCreate it sets
 * up the request queue, a Volley image loader with a memory-sized bitmap cache, a disk cache for
 * JSON under external storage, the Baidu map SDK and Universal Image Loader. Its public static
 * fields carry location, chosen city, department and user between screens. Static helpers write a
 * string to a log file and look up a city id from the saved city list.
 */
package com.bm.ghospital.ghospital;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.mapapi.SDKInitializer;
import com.bm.ghospital.bean.CityBean;
import com.bm.ghospital.bean.CitySave;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.cache.BitmapLruCache;
import com.bm.ghospital.cache.DataCache;
import com.bm.ghospital.http.RequestManager;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序入口
 */
public class GHApplication extends Application {

	public static double latitude = 0;// 纬度
	public static double longitude = 0;// 经度
	public static String DCity = "天津";// 要定位的城市
	public static String Departmen = "全部";// 科室
	public static String DepartmenId = "";// 科室
	public static String CCity = "天津";// 城市
	public static String json;
	public static final boolean isDebug = true;
	private static final int RATE = 8;

	// 表示选择医生的哪个页面跳过来的
	public static int from = 1;
	private String userName = null;
	public final String PREF_USERNAME = "username";
	public static UserInfo user;

	public ImageLoader mImageLoader;

	public DataCache dataCache;

	static GHApplication instance;

	/**
	 * Returns the object stored by the constructor, so it is null until Android has created the
	 * Application.
	 */
	public static synchronized GHApplication getInstance() {
		return instance;
	}

	public GHApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init() {
		// Runs before the image loader is built, since that loader takes RequestManager's request
		// queue.
		RequestManager.init(this);

		// 取应用可用内存的1/RATE（按整MB计）作为图片缓存
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// Integer division rounds down to whole megabytes: a memory class of 64 gives 64/8 = 8, so
		// 8388608 bytes, while a class below 8 gives a cache size of 0.
		int cacheSize = 1024 * 1024 * (memClass / RATE);
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(),
				new BitmapLruCache(cacheSize));

		// 磁盘缓存，存储读入后的json对象
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/Phy/json/");
		dataCache = DataCache.get(f);

		SDKInitializer.initialize(getApplicationContext());

		// 各页面用 Universal Image Loader 显示网络图片，用前须初始化一次
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));

	}

	public DataCache getCache() {
		return dataCache;
	}

	/**
	 * With external storage mounted, writes json to log.txt in its root and replaces any earlier
	 * content; otherwise nothing is written. The last log line prints the static json field, not
	 * the parameter.
	 */
	public static void getLog(Context mContext, String json) throws IOException {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory();
				Logger.e("sds", sdDir + "测试");
				File logFile = new File(sdDir, "log.txt");
				FileWriter fw = new FileWriter(logFile);
				try {
					fw.write(json);
				} finally {
					// Closing in finally releases the file even when write throws, and the
					// IOException still reaches the caller.
					fw.close();
				}

			} else {
				try {
					FileOutputStream fos = mContext.openFileOutput("log",
							Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(json);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Logger.e("Json里", GHApplication.json + "测试");
	}

	/**
	 * Returns "" for a null context, and "-1" when no list is saved or nothing matches. Otherwise
	 * it returns the id of the first saved city whose name occurs inside cityname, so "天津市"
	 * matches a city named "天津".
	 */
	public static String getCityId(String cityname, Context mContext) {
		if (mContext == null) {
			return "";
		}
		CitySave citylist = CommentUtils.readCitySave(mContext);
		List<CityBean> beanlist = new ArrayList<CityBean>();
		if (citylist != null) {
			beanlist.addAll(citylist.cityList);
			for (int i = 0; i < beanlist.size(); i++) {
				int index = cityname.indexOf(beanlist.get(i).name);
				if (index > -1) {
					return beanlist.get(i).id;
				}
			}
		}
		return "-1";
	}

}
