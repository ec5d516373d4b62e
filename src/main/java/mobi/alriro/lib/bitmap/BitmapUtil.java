/*
 * Static helpers that decode bitmaps from assets or resources, scale a bitmap so its short side
 * has a set length, and release the bitmap an ImageView shows. Decode methods return null on null
 * input or on a read error instead of throwing.
 */
package mobi.alriro.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
		// A sample size of 1 decodes at full size.
		return getImageFromAssetsFile(res, fileName, 1);
	}

	public static Bitmap getImageFromAssetsFile(Resources res, String fileName, int sampleSize) {
		if (res == null || fileName == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inSampleSize, a value of 2 decodes at half width and half height, which is a
		// quarter of the pixels.
		opts.inSampleSize = sampleSize;
		try (InputStream is = res.getAssets().open(fileName)) {
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getImageFromResourceFile(Resources res, int resId) {
		if (res == null) {
			return null;
		}
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * 等比缩放, 使短边为 minSize
	 */
	public static Bitmap sampeMinZoomFromBitmap(Bitmap src, int minSize) {
		if (src == null || src.isRecycled() || minSize <= 0) {
			return null;
		}
		// The short side becomes minSize. For a 400x300 source with minSize 150, scale is 0.5 and
		// the result is 200x150.
		float scale = minSize / (float) Math.min(src.getWidth(), src.getHeight());
		// Each side is at least 1 pixel, because very thin sources could otherwise round to 0.
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/**
	 * 释放 ImageView 所显示的图片
	 */
	public static void RecycleImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		// The view is cleared before the bitmap is recycled, so it never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
