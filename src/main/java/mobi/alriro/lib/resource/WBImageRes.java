/*
 * Adds a second, larger picture to WBRes; its file name and location type choose how
 * getLocalImageBitmap loads it.
 */
package mobi.alriro.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 带大图的素材资源
 */
public class WBImageRes extends WBRes {

	protected String imageFileName;
	protected LocationType imageType;

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public LocationType getImageType() {
		return imageType;
	}

	public void setImageType(LocationType imageType) {
		this.imageType = imageType;
	}

	public Bitmap getLocalImageBitmap() {
		// For RES the picture is loaded from iconID, as there is no resource id for it; with no
		// type set the result is null.
		if (imageType == LocationType.RES) {
			return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
		} else if (imageType == LocationType.ASSERT) {
			return BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName);
		} else if (imageType == LocationType.CACHE) {
			// CACHE treats imageFileName as a file path.
			return BitmapFactory.decodeFile(imageFileName);
		}
		return null;
	}
}
