/*
 * Makes a colored-pencil sketch: grayscale first, then a pencil texture and a paper texture are
 * each screened on from assets.
 */
package mobi.alriro.lib.filter.cpu.art;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.cpu.normal.GrayscaleFilter;
import mobi.alriro.lib.filter.cpu.normal.MaskFilter;

public class ColorSketch {

	public static Bitmap filter(Resources res, Bitmap bitmap,String paperImg,String pencilImg) {
		Bitmap dst = GrayscaleFilter.filter(bitmap, false);// 先把图像转换成灰阶图像

		Bitmap maskBitmap = BitmapUtil.getImageFromAssetsFile(res, pencilImg);
		dst = MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.SCREEN, true);

		maskBitmap = BitmapUtil.getImageFromAssetsFile(res, paperImg);
		// Unlike the multiply pass in ClassicSketch, the paper is screened too. Both passes only
		// brighten, and any dark detail left comes from the grayscale image.
		return MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.SCREEN, true);
	}
	

	/**
	 * Default asset paths, handed to the four-argument overload.
	 */
	public static Bitmap filter(Resources res, Bitmap bitmap) {
		return filter(res, bitmap, "art/colorpencil.jpg","art/pencil.jpg");
	}
	

}
