/*
 * Saves the bitmap in a camera result intent's "data" extra as a JPEG through BitmapIoCache and
 * returns a file URI for it, or returns that bitmap as it is.
 */
package mobi.alriro.lib.io;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class CameraTakenUri {
	public static Uri uriFromCamera(Intent data) {
		Uri resultUri = null;
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		String filePath = BitmapIoCache.putJPG("ResultPic", bitmap);
		// A null or empty path means no file was written, so the method returns null and the
		// bitmap is not recycled.
		if (filePath != null && !filePath.isEmpty()) {
			File file = new File(filePath);
			resultUri = Uri.fromFile(file);
			if (resultUri!=null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return resultUri;

	}

	public static Bitmap bitmapFromCamera(Intent data) {
		return (Bitmap) data.getExtras().get("data");
	}
}
