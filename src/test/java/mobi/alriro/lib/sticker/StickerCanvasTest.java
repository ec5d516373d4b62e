/*
 * Exercises the sticker canvas view at a fixed 400x400 size. Stickers are added with a translation
 * matrix, touches are fed through dispatchTouchEvent, and results are read from getResultBitmap
 * and from what the callback recorded. Tests that tap the panel's corner buttons call drawScreen
 * first, since that draw places the buttons. The calls list holds the names of the callback
 * methods that fired, and selected holds stickers in the order they were picked.
 */
package mobi.alriro.lib.sticker;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.util.StickerCopyCallBack;
import mobi.alriro.lib.sticker.view.MyStickerCanvasView;

@RunWith(RobolectricTestRunner.class)
public class StickerCanvasTest {

    private MyStickerCanvasView view;
    private final List<String> calls = new ArrayList<>();
    private final List<Sticker> selected = new ArrayList<>();
    /**
     * Event clock in milliseconds; every touch moves it forward by one second.
     */
    private long time;

    @Before
    public void setUp() {
        // startRender comes before measuring and layout, and the exact 400x400 spec makes the
        // result bitmap that size.
        view = new MyStickerCanvasView(RuntimeEnvironment.getApplication());
        view.startRender();
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);
        // Only copy, select, deselect and edit are recorded; the other callbacks are left empty.
        view.setStickerCallBack(new StickerCopyCallBack() {
            public void copySticker() { calls.add("copy"); }
            public void onStickerUpTouch(Sticker s) { }
            public void stickerSelected(Sticker s) { selected.add(s); }
            public void noStickerSelected() { calls.add("none"); }
            public void editButtonClicked() { calls.add("edit"); }
            public void onDoubleClicked() { }
            public void onImageDown(Sticker s) { }
        });
    }

    /** A 100x100 sticker of one colour with its top-left corner at (x, y). */
    private Sticker add(int color, float x, float y) {
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        Sticker s = new Sticker(0);
        s.setBitmap(bmp);
        Matrix pan = new Matrix();
        pan.setTranslate(x, y);
        // Only the pan matrix moves the sticker, because the other two are identity matrices. A
        // sticker added at (50, 50) therefore covers 50 to 150 on both axes.
        view.addSticker(s, new Matrix(), pan, new Matrix());
        return s;
    }

    private void touch(int action, float x, float y) {
        time += 1000;
        // All events share down time 0 and carry no meta state; each event is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Draws the screen as the user sees it, which also places the panel's buttons. */
    private void drawScreen() {
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void addedStickerShowsAtItsPlaceAndDraggingMovesIt() {
        add(Color.RED, 50, 50);
        Bitmap result = view.getResultBitmap();
        assertEquals(400, result.getWidth());
        // The red square at (50, 50) covers 50 to 150, so (145, 145) is inside it, while (155,
        // 100) lies just past the right edge and stays transparent.
        assertEquals(Color.RED, result.getPixel(55, 55));
        assertEquals(Color.RED, result.getPixel(145, 145));
        assertEquals(0, result.getPixel(155, 100));

        // Dragging from (100, 100) to (150, 130) moves the square by (50, 30), so it should now
        // cover 100 to 200 across and 80 to 180 down. The four probes below check that from both
        // sides.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 110);
        touch(MotionEvent.ACTION_MOVE, 150, 130);
        touch(MotionEvent.ACTION_UP, 150, 130);
        result = view.getResultBitmap();
        assertEquals(0, result.getPixel(60, 60));
        assertEquals(Color.RED, result.getPixel(105, 85));
        assertEquals(Color.RED, result.getPixel(195, 175));
        assertEquals(0, result.getPixel(205, 175));
    }

    @Test
    public void deleteButtonRemovesStickerAndCallsBack() {
        Sticker s = add(Color.RED, 50, 50);
        drawScreen();
        tap(45, 45); // top-left corner: delete
        assertEquals(0, view.getStickersCount());
        // Deletion is reported through editButtonClicked, which records edit, and the removed
        // sticker stays readable from getCurRemoveSticker.
        assertEquals(List.of("edit"), calls);
        assertSame(s, view.getCurRemoveSticker());
        assertEquals(0, view.getResultBitmap().getPixel(100, 100));
    }

    @Test
    public void copyButtonClonesPicture() {
        Sticker s = add(Color.RED, 50, 50);
        // The panel is switched to picture mode before the draw that places its buttons. The tap
        // then hits the bottom-left corner, just outside (50, 150).
        view.getImageTransformPanel().setPicture(true);
        drawScreen();
        tap(45, 155); // bottom-left corner: copy
        assertEquals(2, view.getStickersCount());
        assertEquals(List.of("copy"), calls);
        // The copy is appended at index 1 and becomes the current renderable in place of the
        // original.
        Sticker copy = view.getStickers().get(1).getSticker();
        assertNotSame(s, copy);
        assertSame(copy, view.getStickersRenderer().getCurRenderable().getSticker());
        Bitmap result = view.getResultBitmap();
        assertEquals(Color.RED, result.getPixel(100, 100));
        assertEquals(Color.RED, result.getPixel(175, 175)); // the copy lies a little off
    }

    @Test
    public void tapOnEmptyCanvasDeselects() {
        add(Color.RED, 50, 50);
        drawScreen();
        // (300, 300) is far from the square at 50 to 150, so the tap hits nothing. The callback
        // reports none, the selection and the panel are cleared, and the sticker is kept.
        tap(300, 300);
        assertEquals(List.of("none"), calls);
        assertNull(view.getStickersRenderer().getCurRenderable());
        assertFalse(view.getPanelVisible());
        assertEquals(1, view.getStickersCount());
    }

    @Test
    public void topmostStickerUnderFingerIsPicked() {
        Sticker bottom = add(Color.RED, 50, 50);
        Sticker top = add(Color.BLUE, 100, 100);
        // cancelSelected is called so that both taps start with nothing selected.
        view.cancelSelected();
        tap(125, 125); // both lie here
        tap(75, 75);   // only the bottom one
        // Blue was added last and covers 100 to 200, while red covers 50 to 150. The overlap tap
        // must pick blue, and picking red afterwards must not draw it above blue.
        assertEquals(List.of(top, bottom), selected);
        assertEquals(Color.BLUE, view.getResultBitmap().getPixel(125, 125));
    }
}
