/*
 * Shares an image through an email chooser intent. shareImage writes a live bitmap to the JPEG
 * cache and turns the path into a file Uri. shareImageFromUri converts that path to a FileProvider
 * content Uri, grants read access and launches the chooser with placeholder subject and body.
 */
package mobi.alriro.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.packages.AppPackages;
import mobi.alriro.lib.sysutillib.R;

public class ShareToMail {

	/**
	 * 分享到邮件
	 * 
	 * @param act
	 * @param shareUri
	 */
	public static void shareImageFromUri(Activity act, Uri shareUri) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		String emailBody = "body";
		String emials[] = { "", "" };
		String ccs[] = {};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emials);
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Only the path of shareUri is used, so it must be a file Uri that points at a real file.
		File jpgFile = new File(shareUri.getPath());
		// The package name serves as the FileProvider authority. A file outside the provider's
		// configured paths makes this call throw.
		Uri uri = FileProvider.getUriForFile(act, act.getPackageName(), jpgFile);
		uris.add(uri);
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		emailIntent.setType("image/*");
		emailIntent.setType("message/rfc822");
		act.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
	}

	public static void shareImage(Activity act, Bitmap bitmap) {

		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				// A null path from the cache skips sharing without any message.
				String filePath = BitmapIoCache.putJPG(AppPackages.getAppName(act.getPackageName()) + ".jpg", bitmap);
				if (filePath != null) {
					File file = new File(filePath);
					Uri uri = Uri.fromFile(file);
					if (uri != null) {
						shareImageFromUri(act, uri);
					}
				}
			} else {
				Resources r = act.getResources();
				String noImage = r.getString(R.string.warning_no_image);
				Toast.makeText(act, noImage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
