/*
 * Gathers small shared helpers: the Umeng share panel, one lazily built set of image display
 * options, dp to px conversion, a title pulse animation, and reading back the serialized city
 * lists. Reading returns null both when a city file was never written and when it cannot be
 * deserialized.
 */
package com.bm.ghospital.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.bean.CitySave;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;

/**
 * 公用的小工具：分享、图片显示参数、dp换算、标题动画，以及启动时取到的城市列表的存取。
 */
public class CommentUtils {
	/** 友盟分享服务；页面的 onActivityResult 从它取授权回调 */
	public static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/** 启动时把全部城市、热门城市（CitySave 序列化）存到应用私有目录下的这两个文件 */
	public static final String CITY_FILE = "city_save";
	public static final String HOT_CITY_FILE = "hot_city_save";

	/**
	 * Built on first use by getSpecialOptions and then shared by every caller, NetPictureUtils
	 * included.
	 */
	private static DisplayImageOptions specialOptions;

	/** 打开分享面板，分享 content（url 不为空时附在后面） */
	public static void share(Activity activity, String content, String url) {
		// With url null or "" only the content is shared; otherwise a single space joins content
		// and url.
		mController.setShareContent(TextUtils.isEmpty(url) ? content : content + " " + url);
		mController.openShare(activity, false);
	}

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
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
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

	/**
	 * Reads exactly one object from the private file; a missing file gives null silently, while
	 * any other failure, such as an unreadable stream or an object that is not a CitySave, is
	 * printed and also gives null.
	 */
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
}
