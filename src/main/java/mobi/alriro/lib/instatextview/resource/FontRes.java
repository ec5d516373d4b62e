/*
 * Font resource: getFontTypeface picks the font from the file name and its location type, and
 * falls back to the system default font.
 */
package mobi.alriro.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

import mobi.alriro.lib.resource.WBRes;

/**
 * 字体素材: 字体文件名 (空为系统默认字体), 文件位置, 文字附加行高
 */
public class FontRes extends WBRes {
	private String fontFileName;
	private LocationType locationType;
	private int textAddHeight = 0;

	public void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public void setTextAddHeight(int textAddHeight) {
		this.textAddHeight = textAddHeight;
	}

	/** 字体; 文件名为空时是系统默认字体 */
	public Typeface getFontTypeface(Context context) {
		// An empty or null name means the default font, whatever the location type.
		if (fontFileName == null || fontFileName.length() == 0) {
			return Typeface.DEFAULT;
		}
		// ASSERT reads from the app's assets and CACHE treats the name as a file path; RES or a
		// null type also give the default font.
		if (locationType == LocationType.ASSERT) {
			return Typeface.createFromAsset(context.getAssets(), fontFileName);
		} else if (locationType == LocationType.CACHE) {
			return Typeface.createFromFile(fontFileName);
		}
		return Typeface.DEFAULT;
	}
}
