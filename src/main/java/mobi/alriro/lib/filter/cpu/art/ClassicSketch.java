/*
 * Gives a bitmap a pencil-sketch look in three passes. It converts the image to grayscale, screens
 * a pencil texture over it, then multiplies an old-paper texture into the result. Both textures
 * are loaded from assets by the path given.
 */
package mobi.alriro.lib.filter.cpu.art;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.cpu.normal.GrayscaleFilter;
import mobi.alriro.lib.filter.cpu.normal.MaskFilter;

public class ClassicSketch {

	public static Bitmap filter(Resources res, Bitmap bitmap,String oldpaperImg,String pencilImg) {
		Bitmap dst = GrayscaleFilter.filter(bitmap, false); // 先把图像转换成灰阶图像

		Bitmap maskBitmap = BitmapUtil.getImageFromAssetsFile(res, pencilImg);
		// SCREEN can only lighten: a 0.5 gray under a 0.5 texel becomes 0.5 + 0.5 − 0.25 = 0.75.
		dst = MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.SCREEN, true);

		maskBitmap = BitmapUtil.getImageFromAssetsFile(res, oldpaperImg);
		// MULTIPLY can only darken, so paper grain shows: 0.75 times a 0.8 texel gives 0.6.
		return MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.MULTIPLY, true);
	}
	

	public static Bitmap filter(Resources res, Bitmap bitmap) {
		return filter(res, bitmap,"art/oldpaper.jpg","art/pencil.jpg");
	}
	

}
