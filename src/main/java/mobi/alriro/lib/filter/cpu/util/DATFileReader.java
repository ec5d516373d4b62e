/*
 * Loads three 256-entry lookup tables (R, G, B) from a 768-byte asset. Entry i is the output for
 * input i. The tables start as the identity and are changed only after a full, successful read.
 */
package mobi.alriro.lib.filter.cpu.util;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 读 assets 中的 .dat 曲线查找表：768 字节，依次为 R、G、B 各 256 项(无符号字节)，
 * 第 i 项为输入值 i 的输出值。读不到时各表保持恒等。
 * **/
public class DATFileReader {

	/**
	 * The tables are public so they can be passed straight to CurvesFilter.
	 */
	public int[] r = new int[256], g = new int[256], b = new int[256];

	public DATFileReader() {
		for (int i = 0; i < 256; i++)
			r[i] = g[i] = b[i] = i;
	}

	public void loadFile(Resources res, String assetPath) {
		byte[] buf = new byte[768];
		try (DataInputStream in = new DataInputStream(res.getAssets().open(assetPath))) {
			// readFully throws an EOFException if the asset is shorter than 768 bytes. It is
			// caught below, so the tables stay as the identity.
			in.readFully(buf);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		for (int i = 0; i < 256; i++) {
			// Masking with 0xff reads each signed byte as 0..255.
			r[i] = buf[i] & 0xff;
			g[i] = buf[256 + i] & 0xff;
			b[i] = buf[512 + i] & 0xff;
		}
	}
}
