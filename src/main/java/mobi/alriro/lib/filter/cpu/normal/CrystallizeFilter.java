/*
 * Crystal effect on a hexagonal cell grid of fixed 16-pixel cells. Each pixel takes its nearest
 * feature point's colour. Pixels almost as close to a second point, near a cell border, take
 * edgeColor instead.
 */
package mobi.alriro.lib.filter.cpu.normal;

/**
 * 功能：水晶石，六边形(三角点阵)Voronoi 胞格，每格填其特征点的颜色，
 * 相邻两格交界的两侧各画 edgeThickness/4 格宽的边缘色；randomness(0~1) 为特征点的随机抖动。
 * **/
public class CrystallizeFilter {

	private static final float SCALE = 16;

	private int edgeColor = 0xff000000;
	private float edgeThickness = 0.4f, randomness = 0.2f;

	public void setEdgeColor(int edgeColor) {
		this.edgeColor = edgeColor;
	}

	public void setEdgeThickness(float edgeThickness) {
		this.edgeThickness = edgeThickness;
	}

	public void setRandomness(float randomness) {
		this.randomness = randomness;
	}

	public int[] filter(int[] src, int w, int h) {
		Cells cells = new Cells(SCALE, randomness, true);
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				cells.find(x, y);
				// f2−f1 is small only near the border between two cells. A border is drawn where
				// that gap is below edgeThickness/2, in cell units.
				dst[y * w + x] = cells.f2 - cells.f1 < edgeThickness / 2 ? edgeColor : cells.color(src, w, h);
			}
		}
		return dst;
	}
}
