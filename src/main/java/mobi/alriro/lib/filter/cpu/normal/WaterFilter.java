/*
 * Builds a bitmap twice as tall as the source: the top half copies the source, and the bottom half
 * is a flipped reflection whose rows are shifted by a sine wave.
 */
package mobi.alriro.lib.filter.cpu.normal;

import android.graphics.Bitmap;

public class WaterFilter {
	public static Bitmap filter(Bitmap bitmap, double scale) {
		// 得到的新的bitmap高度和宽度
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int[] oldPixels = new int[width * height];
		bitmap.getPixels(oldPixels, 0, width, 0, 0, width, height);
		Bitmap newBitmap = Bitmap.createBitmap(width, height * 2,
				Bitmap.Config.ARGB_8888);
		int[] newPixels = new int[width * height * 2];
		// 复制原始像素到上半部分
		newBitmap.getPixels(newPixels, 0, width, 0, 0, width, height * 2);
		// Both arrays are row-major with the same width, so copying the first width*height entries
		// fills exactly the top half.
		for (int i = 0; i < oldPixels.length; i++) {
			newPixels[i] = oldPixels[i];
		}
		
		double phase = Math.PI / scale;
		for (int i = 0; i < height; i++) {
			// increaseValue grows with i, so the sine shift, and with it the wave amplitude, gets
			// larger toward the bottom.
			double increaseValue = 1.0 + i / (2.0 * scale);
			int sinValue = (int) (increaseValue * Math.sin(height / (2.0 * scale)
					* (height - i) + phase));

			// Without the sine term, newY is height-1-i, a plain vertical mirror; the clamp keeps
			// the shifted row within 0..height-1.
			int newY = Math.min(Math.max(height - 1 - (sinValue + i), 0),
					height - 1);
			for (int j = 0; j < width; j++) {
				// 复制原始像素到扭曲部分上半部分
				newPixels[(i + height) * width + j] = oldPixels[newY * width + j];
			}
		}
		newBitmap.setPixels(newPixels, 0, width, 0, 0, width, height * 2);

		return newBitmap;
	}
}
