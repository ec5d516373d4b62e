/*
 * Builds share caption tags. initTag fills both static strings from fixed text and a localized
 * resource. getDefaultTag initializes them lazily and returns a tag only for one package.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Context;

import mobi.alriro.lib.sysutillib.R;

/**
 * 
 * @说明 分享使用的标签
 * 
 */

public class ShareTag {

	public static String Charming = null;
	public static String CollageQuickTag = null;

	public static void initTag(Context ctx) {
		Charming = "@square_quick";
		String madeWith = ctx.getResources().getString(R.string.tag_made_with);
		CollageQuickTag = "(" + madeWith + "#quickgrid )";
	}

	public static String getDefaultTag(Activity ctx) {

		String localPackage = ctx.getPackageName();
		if (Charming == null) {
			initTag(ctx);
		}
		String tag = "";
		// Every other package gets an empty string, not null.
		if (localPackage.equals("mobi.alriro.collagequick")) {
			tag = CollageQuickTag + "@quick_grid";
		}
		return tag;
	}
}
