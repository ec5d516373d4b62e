/*
 * Ages a color photo: a spot texture is screened onto the original, then a paper texture is
 * multiplied in. Both textures are loaded from assets.
 */
package mobi.alriro.lib.filter.cpu.art;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.cpu.normal.MaskFilter;

public class OldPhoto {
	

	public static Bitmap filter(Resources res, Bitmap bitmap,String spotImage,String paperImage) {
		
		
		Bitmap maskBitmap = BitmapUtil.getImageFromAssetsFile(res, spotImage);
		// The photo keeps its color here. This blend passes false, not true, as the last argument.
		Bitmap dst = MaskFilter.filter(bitmap, maskBitmap, PorterDuff.Mode.SCREEN, false);

		maskBitmap = BitmapUtil.getImageFromAssetsFile(res, paperImage);
		return MaskFilter.filter(dst, maskBitmap, PorterDuff.Mode.MULTIPLY, true);
	}
	

	public static Bitmap filter(Resources res, Bitmap bitmap) {
		// Default spot and paper textures, handed to the four-argument overload.
		return filter(res, bitmap, "art/spot.jpg","art/oldpaper2.jpg");
	}
	

}
