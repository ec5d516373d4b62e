/*
 * Produces a dot pattern by running a PointillizeFilter with fixed settings over a copy of the
 * source's pixels, then returns a new ARGB_8888 bitmap.
 */
package mobi.alriro.lib.filter.cpu.special;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.cpu.normal.PointillizeFilter;

public class Filter6 {
	/**
	 * 功能：圆点效果
	 * **/
	public static Bitmap filter(Bitmap src) {
		
		PointillizeFilter aFilter = new PointillizeFilter();		
		
		// These five settings are the only tuning values for this effect; the edge colour is
		// opaque black.
		aFilter.setAmount(0);
		aFilter.setEdgeColor(0xff000000);
		aFilter.setScale(14.0f);
		aFilter.setFuzziness(0.1f);
		aFilter.setGridType(4);

		/* 图像输入 */
		int w = src.getWidth();
		int h = src.getHeight();		
		
		int[] Pixs = new int[w * h];		
		src.getPixels(Pixs, 0, w,0,0,w,  h);		
		
		/* 处理过程 */
		
		Pixs = aFilter.filter(Pixs, w, h);		
		

		/* 图像输出 */
		Bitmap res =  Bitmap.createBitmap(Pixs, w, h, Bitmap.Config.ARGB_8888);		
		return res;
	}
}
