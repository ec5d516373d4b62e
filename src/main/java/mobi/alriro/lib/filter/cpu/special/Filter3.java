/*
 * Produces a diffuse effect by running a DiffuseFilter with scale 7 over a copy of the source's
 * pixels and building a new ARGB_8888 bitmap; the source is not recycled.
 */
package mobi.alriro.lib.filter.cpu.special;

import android.graphics.Bitmap;

import mobi.alriro.lib.filter.cpu.normal.DiffuseFilter;

/**
 * 功能：弥散效果
 * **/
public class Filter3 {
	public static Bitmap filter(Bitmap src) {	
		
		DiffuseFilter aFilter = new DiffuseFilter();		
		
		aFilter.setScale(7);
		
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
