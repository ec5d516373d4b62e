/*
 * Produces a noise grain effect by running a NoiseFilter with amount 40 and density 60 over a copy
 * of the source's pixels, then returns a new ARGB_8888 bitmap.
 */
package mobi.alriro.lib.filter.cpu.special;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.cpu.normal.NoiseFilter;

public class Filter5 {
	/**
	 * 功能：噪点颗粒效果
	 * **/
	public static Bitmap filter(Bitmap src) {
		
		NoiseFilter aFilter = new NoiseFilter();		
		
		aFilter.setAmount(40); 
		aFilter.setDensity(60.0f);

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
