/*
 * Checks the text drawer and the text-editing widgets. It covers the label sticker's padded size
 * and text placement, line alignment and shadow direction in the drawer, the settings panel's
 * alignment buttons and shadow bar updating a fixed text view's drawer, the texture gallery's
 * selection callback, and font lookup by name and by index. Drawing is checked by rendering into a
 * transparent bitmap and measuring the bounds of the painted pixels.
 */
package mobi.alriro.lib.instatextview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.lib.instatextview.edit.TextFixedView;
import mobi.alriro.lib.instatextview.labelview.LabelSticker;
import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.SettingView;
import mobi.alriro.lib.instatextview.textview.TextureGalleryView;
import mobi.alriro.lib.instatextview.textview.TxtTextureAdapter;

@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** {minX, maxX, minY, maxY} of the painted pixels in rows y0..y1, or null */
    private static int[] painted(Bitmap b, int y0, int y1) {
        int[] r = null;
        // y1 is clamped to the bitmap height, so callers may pass a loose upper bound such as
        // 1000; a pixel counts as painted when its alpha is non-zero.
        for (int y = y0; y < Math.min(y1, b.getHeight()); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if ((b.getPixel(x, y) >>> 24) == 0) continue;
                if (r == null) r = new int[]{x, x, y, y};
                r[0] = Math.min(r[0], x); r[1] = Math.max(r[1], x);
                r[2] = Math.min(r[2], y); r[3] = Math.max(r[3], y);
            }
        }
        return r;
    }

    /**
     * Renders into a bitmap the size of the content rect with the text rect centred, so the text
     * starts at the margin between the two rects.
     */
    private static Bitmap draw(TextDrawer td) {
        Rect c = td.getContentRect(), t = td.getTextContentRect();
        Bitmap b = Bitmap.createBitmap(c.width(), c.height(), Bitmap.Config.ARGB_8888);
        td.drawInCanvas(new Canvas(b), (c.width() - t.width()) / 2, (c.height() - t.height()) / 2);
        return b;
    }

    @Test
    public void labelStickerDrawsTextInsideItsPadding() {
        TextDrawer td = new TextDrawer(ctx, "Hello\ntext");
        LabelSticker sticker = new LabelSticker(ctx, td);
        sticker.updateBitmap();
        int pad = (int) ctx.getResources().getDimension(R.dimen.show_text_padding);
        // The sticker is the drawer's content rect grown by the padding on every side.
        assertEquals(td.getContentRect().width() + 2 * pad, sticker.getWidth());
        assertEquals(td.getContentRect().height() + 2 * pad, sticker.getHeight());
        Bitmap b = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.drawInCanvas(new Canvas(b));
        int[] r = painted(b, 0, b.getHeight());
        assertNotNull(r);
        // The painted bounds may reach 2 px into the padding, and the painted span must exceed
        // half the text width.
        assertTrue(r[0] >= pad - 2 && r[1] <= b.getWidth() - pad + 2);
        assertTrue(r[2] >= pad - 2 && r[3] <= b.getHeight() - pad + 2);
        assertTrue(r[1] - r[0] > td.getTextContentRect().width() / 2);
    }

    @Test
    public void alignmentMovesShortLineAndShadowOffsetsText() {
        TextDrawer td = new TextDrawer(ctx, "WWWWWW\nI");
        int w = td.getTextContentRect().width(), h = td.getTextContentRect().height();
        // Only the lower rows are measured, where the short line "I" sits below the wide "WWWWWW",
        // so each bound tracks the short line.
        int[] left = painted(draw(td), h / 2, h);
        td.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
        int[] centre = painted(draw(td), h / 2, h);
        td.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        int[] right = painted(draw(td), h / 2, h);
        // Left alignment keeps the short line in the first quarter, centre puts it within 3 px of
        // the middle, and right puts it past three quarters.
        assertTrue(left[1] < w / 4);
        assertTrue(Math.abs((centre[0] + centre[1]) / 2 - w / 2) <= 3);
        assertTrue(right[0] > w * 3 / 4);

        TextDrawer one = new TextDrawer(ctx, "I");
        one.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_TOP);
        // m is the margin between the shadowed drawer's content and text rects, which is where
        // draw starts the text.
        int m = (one.getContentRect().width() - one.getTextContentRect().width()) / 2;
        int[] plain = painted(draw(new TextDrawer(ctx, "I")), 0, 1000);
        int[] shadowed = painted(draw(one), 0, one.getContentRect().height());
        // drawn at the margin, the glyph and its shadow end where the plain glyph would
        assertEquals(plain[1] + m, shadowed[1], 1);
        // A left-top shadow extends the glyph more than 1 px to the left and upward.
        assertTrue(shadowed[0] < plain[0] + m - 1);
        assertTrue(shadowed[2] < plain[2] + m - 1);
        one.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT);
        shadowed = painted(draw(one), 0, one.getContentRect().height());
        // A right shadow extends the glyph to the right while its left edge stays within 1 px of
        // the plain glyph's left edge.
        assertTrue(shadowed[1] > plain[1] + m + 1);
        assertEquals(plain[0] + m, shadowed[0], 1);
    }

    @Test
    public void settingViewTapsAndShadowBarReachTheDrawer() {
        SettingView sv = new SettingView(ctx);
        TextFixedView fixed = new TextFixedView(ctx, null);
        sv.setTextFixedView(fixed);
        sv.loadImage();
        // The panel is measured at 400 px with free height and then laid out, so the child views,
        // including the shadow bar, have real widths.
        sv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sv.layout(0, 0, 400, sv.getMeasuredHeight());

        sv.findViewById(R.id.alignment_right_img).performClick();
        assertEquals(TextDrawer.TEXTALIGN.RIGHT, fixed.getTextDrawer().getTextAlign());
        sv.findViewById(R.id.alignment_centre_fl).performClick();
        assertEquals(TextDrawer.TEXTALIGN.CENTER, fixed.getTextDrawer().getTextAlign());
        // Selection is checked after advancing the main looper by 200 ms, so delayed updates have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(sv.findViewById(R.id.alignment_centre_img).isSelected());
        assertFalse(sv.findViewById(R.id.alignment_left_img).isSelected());

        View bar = sv.findViewById(R.id.shadow_seek_bar);
        float barWidth = bar.getWidth() - dp(30); // ShadowSeekBar leaves room for its prompt image
        // Moving to barWidth/9 times p selects shadow value p, so the bar's nine steps map
        // positions 0..9 onto SHADOWALIGN ordinals; visiting 4, then 9, then 0 makes each step a
        // real change.
        for (int p : new int[]{4, 9, 0}) {
            long now = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, barWidth / 9f * p, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TextDrawer.SHADOWALIGN.values()[p], fixed.getTextDrawer().getPaintShadowLayer());
        }
    }

    /**
     * Converts dp to whole pixels with the screen density, rounding to the nearest pixel.
     */
    private int dp(float v) {
        return (int) (v * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Test
    public void textureGalleryReportsSelectedTexture() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextureGalleryView gallery = new TextureGalleryView(a);
        TxtTextureAdapter adapter = new TxtTextureAdapter(a);
        gallery.setAdapter(adapter);
        gallery.setGalleryItemSize(50, 50, 5, true);
        final Object[] got = new Object[2];
        gallery.setOnChangedListener(new TextureGalleryView.OnChangedListener() {
            @Override
            public void onChanged(TextureRes res, int position) {
                got[0] = res;
                got[1] = position;
            }
        });
        // Attaching the gallery to the activity lets it lay out before it is pointed at item 5.
        a.setContentView(gallery);
        gallery.setPointTo(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, got[1]);
        // The callback must hand over the very object that the adapter's manager holds at position
        // 5.
        assertSame(adapter.manager.getRes(5), got[0]);
    }

    @Test
    public void fontManagerFindsFontByName() {
        FontManager fm = new FontManager();
        fm.setContext(ctx);
        FontRes font = (FontRes) fm.getRes("Blackout");
        assertEquals("Blackout", font.getName());
        assertNotNull(font.getFontTypeface(ctx));
        // An unknown name returns null rather than a default font.
        assertNull(fm.getRes("NoSuchFont"));
        // Every font the manager lists must load a typeface.
        for (int i = 0; i < fm.getCount(); i++) {
            assertNotNull(fm.getRes(i).getFontTypeface(ctx));
        }
    }
}
