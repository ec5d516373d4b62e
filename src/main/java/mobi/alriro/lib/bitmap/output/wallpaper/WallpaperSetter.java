/*
 * Sets the device wallpaper from a bitmap. It shows a toast instead when the bitmap is missing or
 * recycled, or when setting it fails.
 */
package mobi.alriro.lib.bitmap.output.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import mobi.alriro.lib.sysutillib.R;

/**
 * 
 * @说明 设置手机壁纸的类
 * 
 */
public class WallpaperSetter {

	/**
	 * 设置手机桌面背景图
	 * 
	 * @param act
	 *            当前Activity
	 * @param bgImage
	 *            待设置的背景图
	 * */
	public void setImage(Activity act, Bitmap bgImage) {
		try {
			if (bgImage == null || bgImage.isRecycled()) {
				Toast.makeText(act, R.string.warning_no_image, Toast.LENGTH_LONG).show();
				return;
			}
			WallpaperManager wpm = WallpaperManager.getInstance(act);
			wpm.setBitmap(bgImage);

		} catch (Throwable ex) {
			// Catching Throwable also covers errors such as running out of memory, not just
			// IOException.
			Toast.makeText(act, R.string.warning_failed_wallpaper, Toast.LENGTH_LONG).show();
		}
	}
}
