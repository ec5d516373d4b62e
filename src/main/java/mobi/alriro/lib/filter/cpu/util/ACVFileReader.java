/*
 * Reads a curve file from assets as big-endian 16-bit values: a version, a curve count, and for
 * each curve a point count followed by (output, input) pairs. It returns each curve's points as
 * input-first pairs, ready for CurvesFilter.setCurves. Any read error gives null.
 */
package mobi.alriro.lib.filter.cpu.util;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 读 assets 中的 Photoshop 曲线文件(.acv，大端)：版本(2字节)、曲线数(2字节)，
 * 每条曲线为点数(2字节)及各点的 输出值、输入值(各2字节)。
 * **/
public class ACVFileReader {

	/**
	 * 返回各曲线的点 {x0,y0,x1,y1,...}(x 为输入)，[0] 为 RGB 总曲线，其后为 R、G、B；读不到时返回 null
	 * **/
	public static int[][] getFromInputStream(Resources res, String assetPath) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(res.getAssets().open(assetPath)))) {
			// The version is read only to move past it, and its value is not checked.
			in.readShort(); // 版本
			int[][] curves = new int[in.readShort()][];
			for (int c = 0; c < curves.length; c++) {
				int[] pts = new int[in.readShort() * 2];
				for (int i = 0; i < pts.length; i += 2) {
					// The file stores output before input. The pair is swapped here so that even
					// indexes hold x, the input.
					pts[i + 1] = in.readShort();
					pts[i] = in.readShort();
				}
				curves[c] = pts;
			}
			return curves;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
