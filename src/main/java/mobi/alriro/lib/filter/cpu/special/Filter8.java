/*
 * Produces a crystal effect by running a CrystallizeFilter over a copy of the source's pixels,
 * then returns a new ARGB_8888 bitmap without touching the source.
 */
package mobi.alriro.lib.filter.cpu.special;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.cpu.normal.CrystallizeFilter;

public class Filter8 {
	/**
	 * 功能：水晶石效果
	 * **/
	public static Bitmap filter(Bitmap src) {
		
		CrystallizeFilter aFilter = new CrystallizeFilter();		
		
		// The edge colour is opaque mid grey; thickness and randomness are both 0.3.
		aFilter.setEdgeColor(0xff888888);
		aFilter.setEdgeThickness(0.3f);
		aFilter.setRandomness(0.3f);
		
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
