/*
 * Reports whether the device declares the leanback-only system feature.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysInfoUtil {

	/**
	 * 没有 WebView 的设备上打不开网页广告
	 */
	public static boolean isWebViewMayNotOpen(Context context) {
		PackageManager pm = context.getPackageManager();
		// False when no package manager is available.
		return pm != null && pm.hasSystemFeature("android.software.leanback_only");
	}
}
