/*
 * Base resource: a name plus an icon that can come from a resource id, an asset file or a cache
 * file, with the Context used to reach the resources. getIconBitmap picks the loader by iconType,
 * so the type and the matching id or file name must be set together. setContext must come first
 * for RES and ASSERT.
 */
package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 素材资源基类: 名称和图标(资源id, assets 文件或缓存文件)
 */
public class WBRes {

	public enum LocationType {
		RES,
		ASSERT,
		CACHE
	}

	protected Context context;
	protected String name;
	protected int iconID;
	protected String iconFileName;
	protected LocationType iconType;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Resources getResources() {
		// Null without a context, and that null is what the loaders pass to BitmapUtil.
		return context == null ? null : context.getResources();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconID() {
		return iconID;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public LocationType getIconType() {
		return iconType;
	}

	public void setIconType(LocationType iconType) {
		this.iconType = iconType;
	}

	public Bitmap getIconBitmap() {
		if (iconType == LocationType.RES) {
			return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
		} else if (iconType == LocationType.ASSERT) {
			return BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName);
		} else if (iconType == LocationType.CACHE) {
			// CACHE treats iconFileName as a file path; decodeFile gives null when it can't decode
			// the file.
			return BitmapFactory.decodeFile(iconFileName);
		}
		// Also reached when iconType is null.
		return null;
	}
}
