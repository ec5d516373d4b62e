package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import mobi.alriro.lib.otherapp.OtherApp;

/**
 * 把图片分享到指定的应用
 */
public class ShareToApp {

	/**
	 * 用 ACTION_SEND 把图片发送给指定包名的应用, 附带标签文字; 该应用未安装时打开它在市场中的页面.
	 *
	 * @param act
	 * @param packageName 目标应用包名
	 * @param from 分享来源, 放在 "from" 附加数据中
	 * @param tag 标签文字 (EXTRA_TEXT)
	 * @param shareUri 图片 Uri
	 */
	public static void shareImageFromUri(Activity act, String packageName, String from, String tag, Uri shareUri) {
		try {
			act.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			OtherApp.openInMarket(act, packageName);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, shareUri);
		intent.putExtra(Intent.EXTRA_TEXT, tag);
		intent.putExtra("from", from);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setPackage(packageName);
		try {
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
