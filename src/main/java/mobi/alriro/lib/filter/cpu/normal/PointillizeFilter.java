/*
 * Pointillist effect. Cells finds each pixel's nearest grid point, jittered by amount. Pixels
 * inside a dot of radius 0.45 cells take that point's colour, pixels outside it take edgeColor,
 * and the band of width fuzziness inside the rim blends the two.
 */
package mobi.alriro.lib.filter.cpu.normal;

/**
 * 功能：点彩，每个网格点画一个取该点颜色的圆点，点外为边缘色，fuzziness 为点边缘的过渡宽度(以格为单位)。
 * amount(0~1) 为网格点的随机抖动，gridType 为 TRIANGULAR 时用三角点阵，其余为方格。
 * **/
public class PointillizeFilter {

	/**
	 * Only this gridType value selects the triangular lattice, and any other value gives square
	 * cells.
	 */
	private static final int TRIANGULAR = 4;
	/** 圆点半径(以格为单位) */
	private static final float RADIUS = 0.45f;

	private float amount, scale = 16, fuzziness;
	private int edgeColor = 0xff000000, gridType;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setEdgeColor(int edgeColor) {
		this.edgeColor = edgeColor;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setFuzziness(float fuzziness) {
		this.fuzziness = fuzziness;
	}

	public void setGridType(int gridType) {
		this.gridType = gridType;
	}

	public int[] filter(int[] src, int w, int h) {
		Cells cells = new Cells(scale, amount, gridType == TRIANGULAR);
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				cells.find(x, y);
				int c = cells.color(src, w, h);
				// With fuzziness 0.1 and f1 = 0.4, t = (0.4−0.45+0.1)/0.1 = 0.5. With fuzziness 0,
				// the first two tests cover every case, so nothing divides by zero.
				float t = cells.f1 >= RADIUS ? 1 : cells.f1 <= RADIUS - fuzziness ? 0
						: (cells.f1 - RADIUS + fuzziness) / fuzziness;
				// Smoothstep t²(3−2t) eases the blend at both ends of the band.
				dst[y * w + x] = t == 0 ? c : t == 1 ? edgeColor : mix(c, edgeColor, t * t * (3 - 2 * t));
			}
		}
		return dst;
	}

	/**
	 * Interpolates all four bytes, including alpha, so alpha also moves toward the edge colour.
	 */
	private static int mix(int a, int b, float t) {
		int out = 0;
		for (int s = 0; s < 32; s += 8) {
			int ca = (a >>> s) & 0xff, cb = (b >>> s) & 0xff;
			out |= Math.round(ca + (cb - ca) * t) << s;
		}
		return out;
	}
}
