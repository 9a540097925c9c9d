/*
 * Shapes and loads network pictures: toRoundCorner masks a bitmap to a rounded rectangle,
 * toRoundBitmap hands off to ImageUtils, and mSetImageDrawable loads a URL into an ImageView with
 * the shared CommentUtils options, replacing the result with a circle when asked.
 */
package com.bm.ghospital.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 网络图片：圆角、圆形处理，以及按地址加载到ImageView。
 */
public class NetPictureUtils {
	/** mSetImageDrawable 的 type：裁成圆形显示（头像） */
	private static final int TYPE_ROUND = 2;

	/** 圆角半径为 pixels 的图片 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN lets the bitmap show only inside the rounded rectangle; source and destination
		// share one full-size rect, so nothing is scaled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return ImageUtils.toRoundBitmap(bitmap);
	}

	/** 加载 url 的图片到 imageView；type 为 TYPE_ROUND 时裁成圆形 */
	public static void mSetImageDrawable(String url, ImageView imageView, final int type) {
		ImageLoader.getInstance().displayImage(url, imageView, CommentUtils.getSpecialOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The loader has already shown the square image by now; for TYPE_ROUND a
						// circular copy replaces it, and any other type keeps the loaded image.
						if (type == TYPE_ROUND && loadedImage != null) {
							((ImageView) view).setImageBitmap(toRoundBitmap(loadedImage));
						}
					}
				});
	}
}
