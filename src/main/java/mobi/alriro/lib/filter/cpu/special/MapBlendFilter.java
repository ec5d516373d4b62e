/*
 * Blends a source with a mask through a 256x256 lookup image. For each channel, the source value
 * picks the column and the scaled mask's value picks the row, and the same channel of that map
 * pixel becomes the output.
 */
package mobi.alriro.lib.filter.cpu.special;

import android.graphics.Bitmap;
import android.graphics.Color;

//本类没有继承CPUImageFilter,因为是另一种逻辑
public class MapBlendFilter {
	// 实现两图之间的关系
	public static Bitmap filter(Bitmap src, Bitmap maskbit, Bitmap mapbit) {
		int w = src.getWidth();
		int h = src.getHeight();

		Bitmap scaledMask = Bitmap.createScaledBitmap(maskbit, w, h, false);

		int[] tx = new int[w * h];
		int[] mask = new int[w * h];
		int[] map = new int[256 * 256];
		int[] result = new int[w * h];

		src.getPixels(tx, 0, w, 0, 0, w, h);
		scaledMask.getPixels(mask, 0, w, 0, 0, w, h);
		// mapbit must be at least 256x256, because exactly that square is read.
		mapbit.getPixels(map, 0, 256, 0, 0, 256, 256);

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {

				int i = y * w + x;

				int mx = Color.red(tx[i]);
				int mmask = Color.red(mask[i]);
				// For example, a source red of 10 and a mask red of 200 read map index 200*256+10
				// = 51210 and take that pixel's red component.
				int mapRow = mmask * 256;

				int mr = Color.red(map[mapRow + mx]);

				mx = Color.green(tx[i]);
				mmask = Color.green(mask[i]);
				mapRow = mmask * 256;

				int mg = Color.green(map[mapRow + mx]);

				mx = Color.blue(tx[i]);
				mmask = Color.blue(mask[i]);
				mapRow = mmask * 256;

				int mb = Color.blue(map[mapRow + mx]);

				// Color.rgb sets full alpha, so any transparency in the source is dropped.
				result[i] = Color.rgb(mr, mg, mb);
			} // for x
		}// for y

		Bitmap dst = Bitmap.createBitmap(result, w, h, Bitmap.Config.ARGB_8888);
		
		return dst;

	}

}
