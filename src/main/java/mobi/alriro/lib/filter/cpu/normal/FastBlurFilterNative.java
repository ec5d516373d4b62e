/*
 * Blurs a w by h int pixel array with radius r in native code, from a library loaded once by the
 * static block.
 */
package mobi.alriro.lib.filter.cpu.normal;

/**
 * 利用C进行FastBlur的algrithm实现
 */
public class FastBlurFilterNative {
	
	static {
		System.loadLibrary("gpuimage-library");
	}
		
	public static void FastBlurCPP(int[] pix, int w, int h, int r){
		initCBlur(pix, w, h, r);			
	}
	
	private static native void initCBlur(int[] pix, int w, int h, int r);
	
}
