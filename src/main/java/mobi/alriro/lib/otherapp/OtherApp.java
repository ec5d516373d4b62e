/*
 * Opens an app's store details page, first through a market: URI and, if no activity handles that,
 * through the web store page.
 */
package mobi.alriro.lib.otherapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开其他应用相关的页面
 */
public class OtherApp {

	/**
	 * 在应用市场中打开指定包名的应用详情页; 没有市场应用时改用网页版.
	 *
	 * @param context
	 * @param packageName 应用包名
	 */
	public static void openInMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The same intent is reused, so the flag is kept; if this also finds no activity, the
			// error is only printed.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}
	}
}
