package mobi.alriro.lib.io;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class CameraTakenUri {
	public static Uri uriFromCamera(Intent data) {
		Uri resultUri = null;
		Bitmap bitmaptmp = (Bitmap) data.getExtras().get("data");
		String filename = BitmapIoCache.putJPG("ResultPic", bitmaptmp);
		if (filename != null && !filename.isEmpty()) {
			File file = new File(filename);
			resultUri = Uri.fromFile(file);
			if (resultUri!=null && bitmaptmp != null && !bitmaptmp.isRecycled()) {
				bitmaptmp.recycle();
			}
		}
		return resultUri;

	}

	public static Bitmap bitmapFromCamera(Intent data) {
		Bitmap bitmaptmp = (Bitmap) data.getExtras().get("data");
		return bitmaptmp;
	}
}
