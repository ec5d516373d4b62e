package mobi.alriro.lib.io;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片缓存文件: 写在应用的缓存目录中 (Android 进程启动时把 java.io.tmpdir 设为应用的 cache 目录).
 */
public class BitmapIoCache {

	/**
	 * 把图片以 JPEG 写入缓存目录.
	 *
	 * @param name 文件名
	 * @param bitmap 图片
	 * @return 文件路径, 失败时为 null
	 */
	public static String putJPG(String name, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		File dir = new File(System.getProperty("java.io.tmpdir"));
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
