/*
 * Shared cell-noise engine for the cellular filters. The plane is split into cells scale pixels
 * wide, and each cell has one feature point, jittered by a per-cell hash times randomness. find
 * measures distances from a pixel to nearby feature points and stores the nearest two. color then
 * reads the source at the nearest point. Results live in the fields, so call find before reading
 * f1, f2, px, py or color.
 */
package mobi.alriro.lib.filter.cpu.normal;

/**
 * 胞格(Voronoi)滤镜共用：scale 像素一格的网格，每格一个特征点，随 randomness(0~1) 抖动；
 * triangular 时奇数行错开半格、行距 √3/2(三角点阵，六边形胞格)。
 * find 之后 f1/f2 为到最近、次近特征点的距离(以格为单位)，px/py 为最近点的像素坐标。
 * **/
class Cells {

	private final float scale, randomness, rowH;
	private final boolean triangular;
	float f1, f2, px, py;

	Cells(float scale, float randomness, boolean triangular) {
		this.scale = scale;
		this.randomness = randomness;
		this.triangular = triangular;
		// In the triangular layout, rows are √3/2 apart so that points with odd rows offset by
		// half a cell form a hexagonal lattice.
		this.rowH = triangular ? (float) Math.sqrt(3) / 2 : 1;
	}

	void find(float x, float y) {
		float u = x / scale, v = y / scale;
		// Dividing v by rowH converts the position to a row index in the possibly squashed row
		// spacing.
		int ci = (int) Math.floor(u), cj = (int) Math.floor(v / rowH);
		f1 = f2 = Float.MAX_VALUE;
		// A 5x5 block of cells is checked around the pixel, so jittered points from neighbouring
		// cells are still found.
		for (int j = cj - 2; j <= cj + 2; j++) {
			for (int i = ci - 2; i <= ci + 2; i++) {
				// In the triangular layout, odd rows shift right by half a cell.
				float qx = i + 0.5f + (triangular && (j & 1) != 0 ? 0.5f : 0) + (hash(i, j, 0) - 0.5f) * randomness;
				float qy = (j + 0.5f + (hash(i, j, 1) - 0.5f) * randomness) * rowH;
				float d = (float) Math.hypot(u - qx, v - qy);
				if (d < f1) {
					f2 = f1;
					f1 = d;
					px = qx * scale;
					py = qy * scale;
				} else if (d < f2) {
					f2 = d;
				}
			}
		}
	}

	/** 最近特征点处的源像素 */
	int color(int[] src, int w, int h) {
		// The feature point may lie outside the image, so its coordinates are clamped to the
		// nearest edge pixel.
		int x = Math.min(Math.max((int) px, 0), w - 1), y = Math.min(Math.max((int) py, 0), h - 1);
		return src[y * w + x];
	}

	/** 格 (i,j) 的伪随机数 [0,1) */
	private static float hash(int i, int j, int k) {
		// The hash is deterministic per cell and per axis k, so a cell's point stays in the same
		// place across pixels and across calls.
		int n = i * 73856093 ^ j * 19349663 ^ k * 83492791;
		n = (n << 13) ^ n;
		return ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 2147483648f;
	}
}
