/*
 * Adds Gaussian grain to a random share of pixels. Each channel gets its own normal sample times
 * amount, clamped to 0..255, and alpha is kept. Each call uses a fresh unseeded Random.
 */
package mobi.alriro.lib.filter.cpu.normal;

import java.util.Random;

/**
 * 功能：噪点颗粒。amount(0~100)为高斯噪声的幅度，density(0~100)为加噪像素所占的百分比。
 * **/
public class NoiseFilter {

	private int amount = 25;
	private float density = 100;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int[] filter(int[] src, int w, int h) {
		Random rnd = new Random();
		int[] dst = new int[w * h];
		for (int i = 0; i < w * h; i++) {
			int p = src[i];
			// A pixel is left unchanged with probability (100 − density)%. At density 100, every
			// pixel gets noise.
			if (rnd.nextFloat() * 100 >= density) {
				dst[i] = p;
				continue;
			}
			int r = noisy((p >> 16) & 0xff, rnd), g = noisy((p >> 8) & 0xff, rnd), b = noisy(p & 0xff, rnd);
			dst[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
		}
		return dst;
	}

	private int noisy(int c, Random rnd) {
		// With amount 25, about two thirds of samples move the channel by at most 25.
		return Math.min(Math.max(c + (int) Math.round(rnd.nextGaussian() * amount), 0), 255);
	}
}
