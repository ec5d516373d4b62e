/*
 * Builds an old-film look from three steps on a grayscale copy. A spot texture is screened on for
 * bright specks, then a film texture is multiplied in. Both textures come from assets.
 */
package mobi.alriro.lib.filter.cpu.art;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.cpu.normal.GrayscaleFilter;
import mobi.alriro.lib.filter.cpu.normal.MaskFilter;

public class OldMovie {
	

	public static Bitmap filter(Resources res, Bitmap bitmap,String moviespot,String oldmovie) {
		Bitmap dst = GrayscaleFilter.filter(bitmap, false); // 先把图像转换成灰阶图像

		Bitmap maskBitmap = BitmapUtil.getImageFromAssetsFile(res, moviespot);
		// Screening adds the light specks: a dark 0.1 pixel under a 0.9 texel becomes 0.91.
		dst = MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.SCREEN, true);

		maskBitmap = BitmapUtil.getImageFromAssetsFile(res, oldmovie);
		// Multiplying darkens wherever the film texture is darker than white.
		return MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.MULTIPLY, true);
	}
	

	public static Bitmap filter(Resources res, Bitmap bitmap) {
		return filter(res, bitmap,"art/moviespot.jpg","art/oldmovie.jpg");
	}

}
