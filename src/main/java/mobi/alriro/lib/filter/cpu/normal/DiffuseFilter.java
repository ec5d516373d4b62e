/*
 * Scatters pixels by copying each one from a random point within scale pixels of it, giving a
 * grainy blur. A new unseeded Random is used on each call, so the result differs from run to run.
 */
package mobi.alriro.lib.filter.cpu.normal;

import java.util.Random;

/**
 * 功能：弥散，每个像素取自 scale 范围内随机方向、随机距离的邻点
 * **/
public class DiffuseFilter {

	private float scale = 4;

	public void setScale(float scale) {
		this.scale = scale;
	}

	public int[] filter(int[] src, int w, int h) {
		Random rnd = new Random();
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double a = rnd.nextDouble() * 2 * Math.PI;
				double d = rnd.nextDouble() * scale;
				// Offsets that fall outside the image are clamped to the nearest edge pixel.
				int sx = Math.min(Math.max((int) Math.round(x + d * Math.cos(a)), 0), w - 1);
				int sy = Math.min(Math.max((int) Math.round(y + d * Math.sin(a)), 0), h - 1);
				dst[y * w + x] = src[sy * w + sx];
			}
		}
		return dst;
	}
}
