/*
 * Applies a tone curve to a bitmap on the CPU. Each method copies the source pixels into one ARGB
 * int array, runs a CurvesFilter over it crvTimes times, builds a new ARGB_8888 bitmap from the
 * result and can then grey it with GrayscaleFilter. filter reads its curves from an acv resource
 * through ACVFileReader. filter2 builds the filter from the r, g and b tables that a DATFileReader
 * holds after loadFile.
 */
package mobi.alriro.lib.filter.cpu.normal;

import android.content.res.Resources;
import android.graphics.Bitmap;

import mobi.alriro.lib.filter.cpu.util.ACVFileReader;
import mobi.alriro.lib.filter.cpu.util.DATFileReader;

public class CommonCurve {
	
	/**
	 * 功能：通用的用acv曲线滤镜的方法，能够设置滤镜作用次数, dat文件，目前只有acv一种。
	 * src: 输入源图
	 * crvTimes：效果的作用次数
	 * acvFile：由构造器传来的acv滤镜文件，best_% 到 defaultLog等等
	 * gray:是否需要再次灰度化，黑白图需置为true
	 * **/
	public static Bitmap filter(Resources res,Bitmap src, int crvTimes, String acvFile,String[] lenFiles,Boolean gray) {
		
		/* 效果主类封装 */
		CurvesFilter aFilter = new CurvesFilter();
		
		aFilter.setCurves(ACVFileReader.getFromInputStream(res,acvFile));
		/* 图像输入 */
		int w = src.getWidth();
		int h = src.getHeight();		
		int[] Pixs = new int[w * h];		
		src.getPixels(Pixs, 0, w,0,0,w,  h);		
		
		/* 处理过程 */
		for (int i=0; i< crvTimes; i++){
			// Each pass takes the previous output as its input, so a crvTimes of 2 applies the
			// curve twice; 0 or less leaves the pixels as they were read.
			Pixs = aFilter.filter(Pixs, w, h);		
		}

		/* 图像输出 */
		src = Bitmap.createBitmap(Pixs, w, h, Bitmap.Config.ARGB_8888);
		
		// gray is unboxed here, so it must not be null; recycle is passed as true, which frees the
		// intermediate curve bitmap.
		if(gray)
			src = GrayscaleFilter.filter(src, true);
		
		return src;
	}

	/**
	 * 功能：通用的用acv曲线滤镜的方法，能够设置滤镜作用次数,有dat文件，目前只有acv一种。
	 * src: 输入源图
	 * crvTimes：效果的作用次数
	 * datFile：由构造器传来的dat滤镜文件，best_% 到 defaultLog等等
	 * gray:是否需要再次灰度化，黑白图需置为true
	 * **/
	public static Bitmap filter2(Resources res, Bitmap src, int crvTimes, String datFile,String[] lenFiles,Boolean gray) {

		/* 效果主类封装 */


		DATFileReader aReader = new DATFileReader();

		// loadFile has to run first, because the constructor below reads the r, g and b fields
		// that it fills.
		aReader.loadFile(res, datFile);

		CurvesFilter aFilter = new CurvesFilter(aReader.r,aReader.g,aReader.b);

		/* 图像输入 */
		int w = src.getWidth();
		int h = src.getHeight();
		int[] Pixs = new int[w * h];
		src.getPixels(Pixs, 0, w,0,0,w,  h);

		/* 处理过程 */
		for (int i=0; i< crvTimes; i++){
			Pixs = aFilter.filter(Pixs, w, h);
		}

		/* 图像输出 */
		src = Bitmap.createBitmap(Pixs, w, h, Bitmap.Config.ARGB_8888);

		if(gray)
			src = GrayscaleFilter.filter(src, true);

		return src;
	}


}
