/*
 * An image resource whose icon is decoded from the assets file named by its image file name, or is
 * null when no name is set.
 */
package mobi.alriro.lib.instatextview.resource;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBImageRes;

public class TextureRes extends WBImageRes {

	@Override
	public Bitmap getIconBitmap() {
		Bitmap image=null;
		if(getImageFileName()!=null){
			image= BitmapUtil.getImageFromAssetsFile(getResources(),imageFileName,2);
		}
		return image;
	}
}
