/*
 * Marble effect. Gradient noise sampled at (x/xScale, y/yScale) picks a direction for each pixel,
 * and the pixel is copied from the source point xScale and yScale pixels away in that direction.
 * The permutation table is shuffled once with a fixed seed, so the pattern is the same on every
 * run.
 */
package mobi.alriro.lib.filter.cpu.normal;

import java.util.Random;

/**
 * 功能：大理石，按湍流(Perlin 噪声)场使像素位移。
 * xScale/yScale 为噪声纹理的尺度，也是 x/y 方向的最大位移(像素)；turbulence 越大纹路越乱。
 * **/
public class MarbleFilter {

	/**
	 * The table is 512 entries, with the shuffled 256 repeated twice, so indexes such as PERM[a +
	 * 1] up to 511 need no wrap.
	 */
	private static final int[] PERM = new int[512];

	static {
		int[] p = new int[256];
		for (int i = 0; i < 256; i++)
			p[i] = i;
		// A fixed seed makes the same shuffle, and so the same noise field, every time the class
		// loads.
		Random rnd = new Random(0);
		for (int i = 255; i > 0; i--) {
			int j = rnd.nextInt(i + 1), t = p[i];
			p[i] = p[j];
			p[j] = t;
		}
		for (int i = 0; i < 512; i++)
			PERM[i] = p[i & 255];
	}

	private float xScale = 4, yScale = 4, turbulence = 1;

	public void setXScale(float xScale) {
		this.xScale = xScale;
	}

	public void setYScale(float yScale) {
		this.yScale = yScale;
	}

	public void setTurbulence(float turbulence) {
		this.turbulence = turbulence;
	}

	public int[] filter(int[] src, int w, int h) {
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// 噪声 [-1,1] 映射为位移方向
				double a = Math.PI * turbulence * (noise(x / xScale, y / yScale) + 1);
				int sx = Math.min(Math.max((int) Math.round(x + xScale * Math.sin(a)), 0), w - 1);
				int sy = Math.min(Math.max((int) Math.round(y + yScale * Math.cos(a)), 0), h - 1);
				dst[y * w + x] = src[sy * w + sx];
			}
		}
		return dst;
	}

	/** 二维梯度(Perlin)噪声，约在 [-1,1] */
	static float noise(float x, float y) {
		// The grid corner is floored, and the fractional part is used inside the cell.
		int xi = (int) Math.floor(x), yi = (int) Math.floor(y);
		float fx = x - xi, fy = y - yi;
		int a = PERM[xi & 255] + (yi & 255), b = PERM[(xi + 1) & 255] + (yi & 255);
		float u = fade(fx), v = fade(fy);
		float n0 = lerp(u, grad(PERM[a], fx, fy), grad(PERM[b], fx - 1, fy));
		float n1 = lerp(u, grad(PERM[a + 1], fx, fy - 1), grad(PERM[b + 1], fx - 1, fy - 1));
		return lerp(v, n0, n1);
	}

	private static float fade(float t) {
		// The 6t⁵−15t⁴+10t³ curve has zero slope at 0 and 1, so interpolation is smooth across
		// cell edges.
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static float lerp(float t, float a, float b) {
		return a + t * (b - a);
	}

	private static float grad(int hash, float x, float y) {
		// The two low hash bits choose one of four diagonal gradients.
		switch (hash & 3) {
		case 0: return x + y;
		case 1: return -x + y;
		case 2: return x - y;
		default: return -x - y;
		}
	}
}
