/*
 * Reduces colours. Median cut builds a palette of at most numColors average colours, and each
 * pixel is replaced by the nearest palette entry by squared RGB distance. Alpha is kept. With
 * dither, each pixel's rounding error is pushed to pixels not yet visited using Floyd–Steinberg
 * weights. With serpentine, odd rows are scanned right to left.
 */
package mobi.alriro.lib.filter.cpu.normal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：色彩量化，中位切分求出至多 numColors 种颜色的调色板，每个像素换成最近的调色板颜色；
 * dither 时做 Floyd-Steinberg 误差扩散，serpentine 时逐行交替扫描方向。透明度保持不变。
 * **/
public class QuantizeFilter {

	private int numColors = 256;
	private boolean dither, serpentine = true;

	public void setNumColors(int numColors) {
		// A count below 1 is raised to 1, so the palette always has at least one colour.
		this.numColors = Math.max(1, numColors);
	}

	public void setDither(boolean dither) {
		this.dither = dither;
	}

	public void setSerpentine(boolean serpentine) {
		this.serpentine = serpentine;
	}

	public int[] filter(int[] src, int w, int h) {
		int[] pal = palette(src);
		int[] dst = new int[w * h];
		// 各像素的 r,g,b 工作值(含扩散来的误差)
		int[] cur = new int[w * h * 3];
		for (int i = 0; i < w * h; i++)
			for (int c = 0; c < 3; c++)
				cur[i * 3 + c] = (src[i] >> (16 - 8 * c)) & 0xff;
		for (int y = 0; y < h; y++) {
			// Odd rows run backwards, and dir flips so error still goes to the pixels not yet
			// visited.
			boolean back = serpentine && (y & 1) == 1;
			for (int k = 0; k < w; k++) {
				int x = back ? w - 1 - k : k, dir = back ? -1 : 1, i = y * w + x;
				int best = 0, bestD = Integer.MAX_VALUE;
				for (int p = 0; p < pal.length; p++) {
					int d = 0;
					for (int c = 0; c < 3; c++) {
						// Working values are clamped before measuring, so built-up error cannot
						// push a match beyond the colour range.
						int e = clamp(cur[i * 3 + c]) - ((pal[p] >> (16 - 8 * c)) & 0xff);
						d += e * e;
					}
					if (d < bestD) {
						bestD = d;
						best = pal[p];
					}
				}
				dst[i] = (src[i] & 0xff000000) | best;
				if (!dither)
					continue;
				for (int c = 0; c < 3; c++) {
					int err = clamp(cur[i * 3 + c]) - ((best >> (16 - 8 * c)) & 0xff);
					// The weights 7, 3, 5 and 1 sum to 16, so the whole error is spread. Integer
					// division drops a small remainder.
					spread(cur, w, h, x + dir, y, c, err * 7 / 16);
					spread(cur, w, h, x - dir, y + 1, c, err * 3 / 16);
					spread(cur, w, h, x, y + 1, c, err * 5 / 16);
					spread(cur, w, h, x + dir, y + 1, c, err / 16);
				}
			}
		}
		return dst;
	}

	private static void spread(int[] cur, int w, int h, int x, int y, int c, int err) {
		// Neighbours outside the image are skipped. y here is never negative because error only
		// goes to this row or the next.
		if (x >= 0 && x < w && y < h)
			cur[(y * w + x) * 3 + c] += err;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	/** 中位切分：反复把颜色范围最大的盒子沿最宽的通道从中位数切开，调色板为各盒子像素的平均色 */
	private int[] palette(int[] src) {
		int[] c = new int[src.length];
		for (int i = 0; i < c.length; i++)
			c[i] = src[i] & 0xffffff;
		List<int[]> boxes = new ArrayList<>(); // {from, to}
		boxes.add(new int[] { 0, c.length });
		// Splitting stops at numColors boxes, or earlier when no box has any spread in any
		// channel, as with a single-colour image.
		while (boxes.size() < numColors) {
			int[] box = null;
			int bestRange = 0, bestShift = 0;
			for (int[] b : boxes) {
				// Shifts 0, 8 and 16 test blue, green and red.
				for (int shift = 0; shift <= 16; shift += 8) {
					int min = 255, max = 0;
					for (int i = b[0]; i < b[1]; i++) {
						int v = (c[i] >> shift) & 0xff;
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
					if (max - min > bestRange) {
						bestRange = max - min;
						bestShift = shift;
						box = b;
					}
				}
			}
			if (box == null)
				break;
			long[] keys = new long[box[1] - box[0]];
			for (int i = 0; i < keys.length; i++)
				keys[i] = ((long) ((c[box[0] + i] >> bestShift) & 0xff) << 24) | c[box[0] + i];
			Arrays.sort(keys);
			for (int i = 0; i < keys.length; i++)
				c[box[0] + i] = (int) (keys[i] & 0xffffff);
			// 中位处若切开了同一种颜色，挪到该颜色的边界
			int mid = box[0] + keys.length / 2, up = mid;
			while (up < box[1] && c[up] == c[up - 1])
				up++;
			while (mid > box[0] && c[mid] == c[mid - 1])
				mid--;
			mid = up < box[1] ? up : mid;
			boxes.add(new int[] { mid, box[1] });
			box[1] = mid;
		}
		int[] pal = new int[boxes.size()];
		for (int p = 0; p < pal.length; p++) {
			int[] b = boxes.get(p);
			// n is at least 1 so that an empty box cannot cause a division by zero.
			long r = 0, g = 0, bl = 0, n = Math.max(1, b[1] - b[0]);
			for (int i = b[0]; i < b[1]; i++) {
				r += (c[i] >> 16) & 0xff;
				g += (c[i] >> 8) & 0xff;
				bl += c[i] & 0xff;
			}
			pal[p] = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (bl / n);
		}
		return pal;
	}
}
