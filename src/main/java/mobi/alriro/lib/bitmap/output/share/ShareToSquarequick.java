/*
 * Forwards a share to the squarequick package via ShareToApp, attaching the default tag for the
 * calling package.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.net.Uri;

import mobi.alriro.lib.packages.OtherAppPackages;

public class ShareToSquarequick {

	public static void shareImageFromUri(Activity act, Uri shareUri) {
		ShareToApp.shareImageFromUri(act, OtherAppPackages.squarequick, "sharesq", ShareTag.getDefaultTag(act), shareUri);
	}
}
