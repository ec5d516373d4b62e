/*
 * Simulates CMYK halftone printing. For each pixel and each of the four inks, the pixel is rotated
 * into that ink's screen, its cell centre is found, and the source colour at that centre sets the
 * ink amount. That amount gives a dot radius, and the pixel's coverage is how far it lies inside
 * the dot. The coverages are then combined subtractively into RGB, and the source alpha is kept.
 */
package mobi.alriro.lib.filter.cpu.normal;

/**
 * 功能：彩色网点(CMYK 半色调)。C/M/Y/K 四个网屏分别转 15°/75°/0°/45°，网格边长 2*dotRadius，
 * 每格中心按该处油墨量画圆点(油墨满时铺满整格)，再按减色法合成 RGB。白色无墨，仍为白色。
 * **/
public class ColorHalftoneFilter {

	private static final double[] ANGLES = { 15, 75, 0, 45 };

	private float dotRadius = 2;

	public void setdotRadius(float dotRadius) {
		this.dotRadius = dotRadius;
	}

	public int[] filter(int[] src, int w, int h) {
		double cell = 2 * dotRadius;
		int[] dst = new int[w * h];
		double[] cover = new double[4];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				for (int k = 0; k < 4; k++) {
					double a = Math.toRadians(ANGLES[k]), cos = Math.cos(a), sin = Math.sin(a);
					// 转到网屏坐标，找所在格的中心，再转回图像坐标取油墨量
					double u = x * cos + y * sin, v = -x * sin + y * cos;
					// A cell centre is halfway across the floor cell. With dotRadius 2 (cell 4),
					// u=5.3 gives centre 6.
					double cu = (Math.floor(u / cell) + 0.5) * cell, cv = (Math.floor(v / cell) + 0.5) * cell;
					int sx = (int) Math.min(Math.max(Math.round(cu * cos - cv * sin), 0), w - 1);
					int sy = (int) Math.min(Math.max(Math.round(cu * sin + cv * cos), 0), h - 1);
					// The radius grows with the square root of the ink amount so that the dot's
					// area follows it. Full ink gives dotRadius·√2, half the cell's diagonal,
					// which covers the whole cell.
					double r = dotRadius * Math.sqrt(2 * ink(src[sy * w + sx], k));
					// Coverage fades from 1 to 0 over one pixel at the dot edge, which gives a
					// soft boundary.
					cover[k] = Math.min(Math.max(r - Math.hypot(u - cu, v - cv), 0), 1);
				}
				// Cyan takes away red, magenta takes away green and yellow takes away blue, and
				// black darkens all three.
				int r = (int) Math.round(255 * (1 - cover[0]) * (1 - cover[3]));
				int g = (int) Math.round(255 * (1 - cover[1]) * (1 - cover[3]));
				int b = (int) Math.round(255 * (1 - cover[2]) * (1 - cover[3]));
				dst[y * w + x] = (src[y * w + x] & 0xff000000) | (r << 16) | (g << 8) | b;
			}
		}
		return dst;
	}

	/** 颜色 p 的第 k 种油墨量(0 C, 1 M, 2 Y, 3 K)，0~1 */
	private static double ink(int p, int k) {
		double r = ((p >> 16) & 0xff) / 255.0, g = ((p >> 8) & 0xff) / 255.0, b = (p & 0xff) / 255.0;
		// Black is 1 minus the largest channel. Pure red (255,0,0) gives K=0, C=0, M=1, Y=1.
		double key = 1 - Math.max(r, Math.max(g, b));
		if (k == 3)
			return key;
		// For pure black (key 1), C, M and Y are 0, which also avoids dividing by zero.
		if (key >= 1)
			return 0;
		return (1 - (k == 0 ? r : k == 1 ? g : b) - key) / (1 - key);
	}
}
