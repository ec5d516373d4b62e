/*
 * Maps each RGB channel through its own 256-entry lookup table and keeps alpha. The tables are
 * passed in directly or built by setCurves from point lists, using a natural cubic spline. Each
 * channel curve is applied first and the master curve after it. Channels without a table use the
 * identity.
 */
package mobi.alriro.lib.filter.cpu.normal;

/**
 * 功能：曲线调色，R/G/B 各一张 256 项查找表。
 * 表可直接给出(DATFileReader)，或由 Photoshop .acv 曲线(ACVFileReader)经自然三次样条插值得出：
 * 先过各通道曲线，再过 RGB 总曲线。透明度保持不变。
 * **/
public class CurvesFilter {

	private int[] rTable, gTable, bTable;

	public CurvesFilter() {
		this(null, null, null);
	}

	public CurvesFilter(int[] r, int[] g, int[] b) {
		// spline(null) gives the identity table, where i maps to i.
		rTable = r != null ? r : spline(null);
		gTable = g != null ? g : spline(null);
		bTable = b != null ? b : spline(null);
	}

	/** curves 如 ACVFileReader 所读：[0] 为 RGB 总曲线，[1..3] 为 R/G/B 曲线；缺少的曲线按恒等处理 */
	public void setCurves(int[][] curves) {
		int[][] t = new int[4][];
		for (int k = 0; k < 4; k++)
			t[k] = spline(curves != null && k < curves.length ? curves[k] : null);
		rTable = new int[256];
		gTable = new int[256];
		bTable = new int[256];
		for (int i = 0; i < 256; i++) {
			// Channel curve first, then master curve. If the R curve maps 100 to 120 and the
			// master maps 120 to 130, red 100 becomes 130.
			rTable[i] = t[0][t[1][i]];
			gTable[i] = t[0][t[2][i]];
			bTable[i] = t[0][t[3][i]];
		}
	}

	public int[] filter(int[] src, int w, int h) {
		int[] dst = new int[w * h];
		for (int i = 0; i < w * h; i++) {
			int p = src[i];
			dst[i] = (p & 0xff000000) | (rTable[(p >> 16) & 0xff] << 16) | (gTable[(p >> 8) & 0xff] << 8)
					| bTable[p & 0xff];
		}
		return dst;
	}

	/** 过点 {x0,y0,x1,y1,...}(x 递增)的自然三次样条，取 0~255 的查找表；两端外取端点值，无点时为恒等 */
	private static int[] spline(int[] pts) {
		int[] table = new int[256];
		int n = pts == null ? 0 : pts.length / 2;
		if (n < 2) {
			for (int i = 0; i < 256; i++)
				table[i] = n == 1 ? clamp(pts[1]) : i;
			return table;
		}
		double[] x = new double[n], y = new double[n], y2 = new double[n], u = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = pts[2 * i];
			y[i] = pts[2 * i + 1];
		}
		// 三对角方程求二阶导(两端为 0)
		for (int i = 1; i < n - 1; i++) {
			double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]), p = sig * y2[i - 1] + 2;
			y2[i] = (sig - 1) / p;
			u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
			u[i] = (6 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
		}
		// Back substitution finishes the second derivatives.
		for (int i = n - 2; i >= 0; i--)
			y2[i] = y2[i] * y2[i + 1] + u[i];
		int k = 0;
		for (int v = 0; v < 256; v++) {
			// Inputs at or beyond the end points take the end point's output.
			if (v <= x[0] || v >= x[n - 1]) {
				table[v] = clamp((int) Math.round(v <= x[0] ? y[0] : y[n - 1]));
				continue;
			}
			// v only increases, so the segment index k only moves forward and the lookup is linear
			// overall.
			while (v > x[k + 1])
				k++;
			double hk = x[k + 1] - x[k], a = (x[k + 1] - v) / hk, b = (v - x[k]) / hk;
			double val = a * y[k] + b * y[k + 1] + ((a * a * a - a) * y2[k] + (b * b * b - b) * y2[k + 1]) * hk * hk / 6;
			table[v] = clamp((int) Math.round(val));
		}
		return table;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
