/*
 * Checks the CPU image filters on small synthetic bitmaps: quantisation, tone curves from .acv and
 * .dat assets, cell, halftone and randomised effects, the art filters, and helpers for masks,
 * shadows, reflections and map blending. Inputs come from functions of (x, y), and outputs are
 * checked as exact pixels, as colour sets, or as channels within a tolerance.
 */
package mobi.alriro.lib.filter.cpu;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntBinaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.alriro.lib.filter.cpu.art.*;
import mobi.alriro.lib.filter.cpu.normal.*;
import mobi.alriro.lib.filter.cpu.special.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CpuFiltersTest {

	/**
	 * Fills pixels in row-major order, so index i is x = i % w, y = i / w.
	 */
	static Bitmap bmp(int w, int h, IntBinaryOperator f) {
		int[] p = new int[w * h];
		for (int i = 0; i < p.length; i++)
			p[i] = f.applyAsInt(i % w, i / w);
		return Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
	}

	static Bitmap gradient() {
		// Every pixel is opaque with blue fixed at 0x80, red 4x and green 4y, so all 4096 pixels
		// differ and each channel stays within 0..252.
		return bmp(64, 64, (x, y) -> 0xff000080 | x * 4 << 16 | y * 4 << 8);
	}

	static int[] px(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	static Set<Integer> colours(int[] p, int except) {
		Set<Integer> s = new HashSet<>();
		for (int c : p)
			if (c != except)
				s.add(c);
		return s;
	}

	static void near(int want, int got, int tol) {
		for (int s = 0; s < 32; s += 8)
			assertEquals(want >>> s & 0xff, got >>> s & 0xff, tol);
	}

	@Test
	public void quantizeLeavesAtMostNColours() {
		int n = colours(px(Filter7.filter(gradient())), 0).size();
		assertTrue(n + " colours", n > 1 && n <= 3);
		// 不多于 N 种颜色的图不抖动时原样保留
		int[] two = px(bmp(8, 8, (x, y) -> x < 3 ? 0xff102030 : 0xffc0d0e0));
		QuantizeFilter q = new QuantizeFilter();
		q.setNumColors(2);
		assertArrayEquals(two, q.filter(two, 8, 8));
	}

	/**
	 * Zips the files under assets/ and mounts the zip through reflection, since AssetManager's
	 * constructor and addAssetPath are hidden; the returned Resources reuse the app's display
	 * metrics and configuration.
	 */
	static Resources assets(String[] names, byte[][] files) throws Exception {
		File zip = File.createTempFile("curves", ".apk");
		zip.deleteOnExit();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < names.length; i++) {
				z.putNextEntry(new ZipEntry("assets/" + names[i]));
				z.write(files[i]);
			}
		}
		AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, zip.getPath());
		Resources app = RuntimeEnvironment.getApplication().getResources();
		return new Resources(am, app.getDisplayMetrics(), app.getConfiguration());
	}

	/** .acv: 版本 1, 1 条曲线, 2 点 (输出, 输入) */
	static byte[] acv(int out0, int out255) {
		// Each field is a big-endian 16-bit value, so the two points are (out0, 0) and (out255,
		// 255).
		return new byte[] { 0, 1, 0, 1, 0, 2, 0, (byte) out0, 0, 0, 0, (byte) out255, 0, (byte) 255 };
	}

	@Test
	public void curvesMapThroughAcvAndDatTables() throws Exception {
		// The table holds red, green and then blue, 256 bytes each: red is inverted, green is
		// halved and blue is left all zero.
		byte[] dat = new byte[768];
		for (int i = 0; i < 256; i++) {
			dat[i] = (byte) (255 - i);
			dat[256 + i] = (byte) (i / 2);
		}
		Resources res = assets(new String[] { "id.acv", "inv.acv", "t.dat" },
				new byte[][] { acv(0, 255), acv(255, 0), dat });
		Bitmap src = gradient();
		int[] in = px(src), inv = in.clone();
		for (int i = 0; i < in.length; i++)
			inv[i] = in[i] ^ 0xffffff;
		assertArrayEquals(in, px(CommonCurve.filter(res, src, 1, "id.acv", null, false)));
		assertArrayEquals(inv, px(CommonCurve.filter(res, src, 1, "inv.acv", null, false)));
		int[] out = px(CommonCurve.filter2(res, bmp(1, 1, (x, y) -> 0xff0a141e), 1, "t.dat", null, false));
		// For 0x0a141e, red 10 maps to 245, green 20 maps to 10 and blue 30 maps to 0, giving
		// 0xfff50a00.
		assertEquals(0xfff50a00, out[0]);
	}

	@Test
	public void cellFiltersGiveFlatCellsWithEdges() {
		int[] g = px(gradient());
		PointillizeFilter p = new PointillizeFilter();
		p.setScale(14);
		p.setGridType(1);
		int[] out = p.filter(g, 64, 64);
		// (7,7), the middle of the first 14 px cell, keeps its colour, and (9,10) takes the same
		// one; the corner comes out opaque black.
		assertEquals(g[7 * 64 + 7], out[7 * 64 + 7]);
		assertEquals(g[7 * 64 + 7], out[10 * 64 + 9]);
		assertEquals(0xff000000, out[0]);
		int[] f6 = px(Filter6.filter(gradient())), f8 = px(Filter8.filter(gradient()));
		assertTrue(Arrays.stream(f6).filter(c -> c == 0xff000000).count() > 400);
		assertTrue(Arrays.stream(f8).filter(c -> c == 0xff888888).count() > 400);
		assertTrue(colours(f8, 0xff888888).size() < 50);
	}

	@Test
	public void randomFiltersChangePixelsAndKeepSize() {
		int[] in = px(gradient());
		for (Bitmap b : new Bitmap[] { Filter3.filter(gradient()), Filter4.filter(gradient()), Filter5.filter(gradient()) }) {
			assertEquals(64, b.getWidth());
			assertEquals(64, b.getHeight());
			int[] out = px(b);
			int changed = 0;
			for (int i = 0; i < in.length; i++)
				if (in[i] != out[i])
					changed++;
			assertTrue(changed > in.length / 4);
		}
	}

	@Test
	public void halftoneKeepsWhiteAndDotsGrey() {
		assertEquals(Set.of(0xffffffff), colours(px(Filter9.filter(bmp(20, 20, (x, y) -> 0xffffffff))), 0));
		Set<Integer> grey = colours(px(Filter9.filter(bmp(20, 20, (x, y) -> 0xff808080))), 0);
		assertTrue(grey.contains(0xffffffff) && grey.contains(0xff000000));
	}

	@Test
	public void artAndBitmapFilters() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Bitmap src = bmp(8, 8, (x, y) -> 0xffc84020);
		// 0.213*200 + 0.715*64 + 0.072*32 = 90.66; times 245/255 that is 87.1, which rounds to 87.
		int grey = Math.round((0.213f * 200 + 0.715f * 64 + 0.072f * 32) * 245 / 255);
		Bitmap[] art = { Kraft.filter(res, src), OldPhoto.filter(res, src), ClassicSketch.filter(res, src),
				ColorSketch.filter(res, src), OldMovie.filter(res, src) };
		for (int i = 0; i < art.length; i++) {	// each layer's shape shows in the middle, its ground leaves the corner
			assertEquals(8, art[i].getWidth());
			near(i < 2 ? 0xffc84020 : Color.rgb(grey, grey, grey), art[i].getPixel(0, 0), 3);
			assertNotEquals(art[i].getPixel(0, 0), art[i].getPixel(4, 4));
		}
		// Undoing the 245/255 scale on 87 gives 90.55, which rounds to 91, and that grey is
		// expected with alpha 245.
		int g = Math.round(grey * 255f / 245);
		near(Color.argb(245, g, g, g), GrayscaleFilter.filter(src, false).getPixel(1, 1), 2);

		Bitmap ms = bmp(2, 2, (x, y) -> 0xffff0000);
		// Under MULTIPLY the 2x2 red mask leaves red as the only non-transparent colour on the 4x4
		// white image, and the call recycles the mask.
		Bitmap m = MaskFilter.filter(bmp(4, 4, (x, y) -> 0xffffffff), ms, PorterDuff.Mode.MULTIPLY, false);
		assertEquals(Set.of(0xffff0000), colours(px(m), 0));
		assertTrue(ms.isRecycled());

		Bitmap s = ShadowFilter.filter(src, 0xff000000, 3);
		// Width 14 is 8 plus 3 on each side, and (7,7) still holds the source colour.
		assertEquals(14, s.getWidth());
		assertEquals(0xffc84020, s.getPixel(7, 7));

		Bitmap rows = bmp(4, 3, (x, y) -> 0xff000000 | y * 80);
		Bitmap w = WaterFilter.filter(rows, 4);
		// The rows have blue 0, 80 and 160; the output doubles the height, and rows 3 and 5 repeat
		// source rows 2 and 0, a mirrored copy below the image.
		assertEquals(6, w.getHeight());
		assertEquals(rows.getPixel(1, 2), w.getPixel(1, 3));
		assertEquals(rows.getPixel(1, 0), w.getPixel(1, 5));

		Bitmap map = bmp(256, 256, (x, y) -> Color.rgb(x, y, (x + y) & 255));
		Bitmap mb = MapBlendFilter.filter(bmp(2, 2, (x, y) -> 0xff0a141e), bmp(1, 1, (x, y) -> 0xff28323c), map);
		// The expected value matches, per channel, that channel of the map pixel at x = source
		// value, y = blend value: red from (10,40) is 10, green from (20,50) is 50, and blue from
		// (30,60) is 90.
		assertEquals(0xff0a325a, mb.getPixel(1, 1));
	}
}
