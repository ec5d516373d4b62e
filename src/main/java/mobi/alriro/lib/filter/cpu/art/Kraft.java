/*
 * Gives a photo a stained kraft-paper look while keeping its colors. It screens a blot texture
 * onto the original image, then multiplies in a kraft texture, loading both from assets.
 */
package mobi.alriro.lib.filter.cpu.art;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.cpu.normal.MaskFilter;

public class Kraft {
	

	public static Bitmap filter(Resources res, Bitmap bitmap,String blotImg,String kraftImg) {

		Bitmap maskBitmap = BitmapUtil.getImageFromAssetsFile(res, blotImg);
		// No grayscale step runs first, so the original colors carry through. This first blend is
		// the only call here passing false as the last argument.
		Bitmap dst = MaskFilter.filter(bitmap, maskBitmap, PorterDuff.Mode.SCREEN, false);

		maskBitmap = BitmapUtil.getImageFromAssetsFile(res, kraftImg);
		// MULTIPLY tints the screened image with the kraft color and darkens it.
		return MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.MULTIPLY, true);
	}
	

	public static Bitmap filter(Resources res, Bitmap bitmap) {
		return filter(res, bitmap, "art/blot.jpg","art/kraft.jpg");
	}
}
