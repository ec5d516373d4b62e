/*
 * Sends a video file to one named app with ACTION_SEND, after checking that the app is installed.
 */
package mobi.alriro.lib.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import mobi.alriro.lib.sysutillib.R;

/**
 * 把视频分享到指定的应用
 */
public class ShareOtherApp {

	/**
	 * 用 ACTION_SEND 把视频文件发送给指定包名的应用; 该应用未安装时提示.
	 *
	 * @param act
	 * @param packageName 目标应用包名
	 * @param title 主题
	 * @param text 文字
	 * @param videoPath 视频文件路径
	 */
	public static void shareVideoOtherApp(Activity act, String packageName, String title, String text, String videoPath) {
		try {
			// Used only for its NameNotFoundException, which means the package isn't installed;
			// the warning is then shown and nothing is sent.
			act.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(act, R.string.warning_no_app, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// Limits the send to activities of that one app.
			intent.setPackage(packageName);
			act.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(act, R.string.warning_no_app, Toast.LENGTH_LONG).show();
		}
	}
}
