package com.bm.ghospital.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.bean.CitySave;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 公用的小工具：图片显示参数、dp换算、标题动画，以及启动时取到的城市列表的存取。
 */
public class CommentUtils {
	/** 全部城市、热门城市在应用私有目录下的文件名 */
	private static final String CITY_FILE = "city_save";
	private static final String HOT_CITY_FILE = "hot_city_save";

	private static DisplayImageOptions specialOptions;

	/** 网络图片的显示参数：加载中、无地址、失败都显示 nopic，内存和磁盘缓存 */
	public static DisplayImageOptions getSpecialOptions() {
		if (specialOptions == null) {
			specialOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.nopic)
					.showImageForEmptyUri(R.drawable.nopic)
					.showImageOnFail(R.drawable.nopic)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return specialOptions;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 标题的跳动动画，与详情页标题一样 */
	public static void TitleAnimation(TextView title) {
		YoYo.with(Techniques.Pulse).duration(1000).playOn(title);
	}

	/** 启动时保存的全部城市；没有保存过时为null */
	public static CitySave readCitySave(Context context) {
		return read(context, CITY_FILE);
	}

	/** 启动时保存的热门城市；没有保存过时为null */
	public static CitySave readHotCitySave(Context context) {
		return read(context, HOT_CITY_FILE);
	}

	public static void saveCitySave(Context context, CitySave citySave) {
		save(context, CITY_FILE, citySave);
	}

	public static void saveHotCitySave(Context context, CitySave citySave) {
		save(context, HOT_CITY_FILE, citySave);
	}

	private static CitySave read(Context context, String file) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(file));
			try {
				return (CitySave) in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void save(Context context, String file, CitySave citySave) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					context.openFileOutput(file, Context.MODE_PRIVATE));
			try {
				out.writeObject(citySave);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
