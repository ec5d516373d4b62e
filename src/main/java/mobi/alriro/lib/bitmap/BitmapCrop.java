/*
 * Builds a new bitmap of exactly the requested size by scaling the source until it covers that
 * size, then keeping the centre.
 */
package mobi.alriro.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapCrop {

	/**
	 * 等比缩放到盖住 width x height, 取中间部分
	 */
	public static Bitmap cropCenterScaleBitmap(Bitmap src, int width, int height) {
		// Bad input gives null rather than an exception.
		if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
			return null;
		}
		// The larger factor makes the image cover both sides. A 200x100 source into 100x100 gives
		// scale 1 and an x shift of (100-200)/2 = -50, which keeps the middle 100 columns.
		float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((width - src.getWidth() * scale) / 2f, (height - src.getHeight() * scale) / 2f);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
