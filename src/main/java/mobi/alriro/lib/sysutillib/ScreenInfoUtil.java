/*
 * Reads the display size and density from the context's resources.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfoUtil {

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int screenHeightDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: 1920 px at density 3.0 gives 640 dp.
		return Math.round(dm.heightPixels / dm.density);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds half up for non-negative values: 11 dp at density
		// 1.5 is 16.5 + 0.5 = 17 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
