/*
 * Prepares local pictures: getimage decodes a file scaled down by a power of two,
 * saveAndgetMyBitmap writes a bitmap as JPEG and returns its path, and toRoundBitmap crops the
 * centered square into a circle.
 */
package com.bm.ghospital.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片：按尺寸缩小读取、存成jpg、裁成圆形（头像上传用）。
 */
public class ImageUtils {
	/** 读入后的图片宽高不超过这个尺寸（按2的倍数缩小） */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, so the size is known before any
		// pixel memory is used; if the file cannot be decoded they are -1, the loop ends at 1 and
		// the second decode returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// A 1920x1080 image: 1920/2 = 960 and 1920/4 = 480 still reach 480, so sample grows to 4;
		// 1920/8 = 240 and 1080/8 = 135 end the loop, giving 480x270.
		while (opts.outWidth / (sample * 2) >= MAX_WIDTH
				|| opts.outHeight / (sample * 2) >= MAX_HEIGHT) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(srcPath, opts);
	}

	/** 把图片以jpg存到存储卡根目录下的 name.jpg，返回文件路径 */
	public static String saveAndgetMyBitmap(String name, Bitmap bitmap) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** 取图片中间的正方形，裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn; outside it the output stays
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A 200x100 bitmap gives size 100, left 50 and top 0, so its middle 100x100 is drawn.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
