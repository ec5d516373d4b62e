/*
 * Keeps a list of sticker renderables whose order is the draw order, with the last one on top, and
 * a selected one that the transform panel mirrors. Drawing paints the background, then each
 * visible sticker with the transform built from its gestures, then the foreground, then the panel.
 * A touch-down picks a corner button or the topmost sticker under the finger and sets mTouching;
 * only then do the following events go to the panel, until up or cancel. The callback gets its
 * base calls and, where it also implements them, the calls of the extra callback interfaces.
 */
package mobi.alriro.lib.sticker.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.ImageBackground;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.MoveStickerStateCallback;
import mobi.alriro.lib.sticker.util.Renderer;
import mobi.alriro.lib.sticker.util.ScrapStickerCallBack;
import mobi.alriro.lib.sticker.util.StickerCopyCallBack;
import mobi.alriro.lib.sticker.util.StickerStateCallback;
import mobi.alriro.lib.sticker.util.UPTouchStickerStateCallback;

/**
 * Keeps the stickers of a canvas (the last one on top), draws background, stickers, foreground
 * and the selected sticker's panel, and turns touches into selecting, moving, scaling, rotating,
 * deleting and copying stickers.
 */
public class StickersRenderer implements Renderer {

    /** How far, in pixels, a copy is moved off the sticker it copies. */
    private static final float COPY_OFFSET = 30f;

    /**
     * Draw order, last on top; hit tests walk it from the end.
     */
    private final List<StickerRenderable> mStickers = new ArrayList<StickerRenderable>();
    /**
     * The selected sticker or null; the panel's buttons and later touch events act on it.
     */
    private StickerRenderable mCurrent;
    private Sticker mCurRemoveSticker;
    private ImageTransformPanel mPanel;
    private ImageBackground mBackground;
    private Drawable mForeground;
    private StickerStateCallback mCallback;

    /**
     * Switches touch handling only.
     */
    private boolean mUse = true;
    /**
     * Switches both drawing and touch handling.
     */
    private boolean mShown = true;
    /**
     * True from a down that hit a sticker or the transform button until up or cancel; events other
     * than down are ignored while it is false.
     */
    private boolean mTouching = false;
    private int mWidth;
    private int mHeight;

    /**
     * The sticker and time of the last down that hit one, used to detect double clicks.
     */
    private StickerRenderable mLastDown;
    private long mLastDownTime;

    public StickersRenderer() {
    }

    public void setBackground(ImageBackground background) {
        mBackground = background;
    }

    public void setForegroundBitmapDrawable(Drawable foreground) {
        mForeground = foreground;
    }

    public void setTransPanel(ImageTransformPanel panel) {
        mPanel = panel;
    }

    public void setCallback(StickerStateCallback callback) {
        mCallback = callback;
    }

    /** Whether the canvas answers touches. */
    public void setUse(boolean use) {
        mUse = use;
    }

    public void addSticker(StickerRenderable renderable) {
        mStickers.add(renderable);
        // Becomes mCurrent without select(), so the panel isn't pointed at it or shown.
        mCurrent = renderable;
    }

    public void addSticker(StickerRenderable renderable, int index) {
        // The index is clamped into 0..size: with 3 stickers, 10 puts it on top and -2 at the
        // bottom; the selection is unchanged.
        mStickers.add(Math.max(0, Math.min(index, mStickers.size())), renderable);
    }

    public int getCurrentSpriteIndexOf(StickerRenderable renderable) {
        return mStickers.indexOf(renderable);
    }

    public void removeSprite(StickerRenderable renderable) {
        mStickers.remove(renderable);
        forget(renderable);
    }

    public void clearStickers() {
        mStickers.clear();
        mCurrent = null;
        // The panel loses its sticker, so selected() has nothing to bring back.
        if (mPanel != null) mPanel.setStickerRenderable(null);
    }

    /** Removes the free collage photos only. */
    public void clearStickersOnlyFreePuzzle() {
        // Walks a copy because removeSprite changes mStickers, which would break iteration over
        // the list itself.
        for (StickerRenderable r : new ArrayList<StickerRenderable>(mStickers)) {
            if (r.getSticker().getIsFreePuzzleBitmap()) removeSprite(r);
        }
    }

    public List<StickerRenderable> getStickerRenderables() {
        // The live list: changing it changes what is drawn and hit.
        return mStickers;
    }

    public int getStickersCount() {
        return mStickers.size();
    }

    public int getStickersNoFreePuzzleCount() {
        int n = 0;
        for (StickerRenderable r : mStickers) {
            if (!r.getSticker().getIsFreePuzzleBitmap()) n++;
        }
        return n;
    }

    public StickerRenderable getCurRenderable() {
        return mCurrent;
    }

    public void removeCurSelectedSticker() {
        if (mCurrent == null) return;
        StickerRenderable r = mCurrent;
        mStickers.remove(r);
        // Kept for getCurRemoveSticker.
        mCurRemoveSticker = r.getSticker();
        forget(r);
    }

    /** The sticker removeCurSelectedSticker (or the delete button) took away last. */
    public Sticker getCurRemoveSticker() {
        return mCurRemoveSticker;
    }

    public void hideCurSelectedSticker() {
        if (mCurrent == null) return;
        // It stays in the list, but drawing and hit tests skip it.
        mCurrent.isVisible = false;
        cancelSelected();
    }

    /** Hides the panel; the sticker stays on the canvas. */
    public void cancelSelected() {
        // The panel keeps its sticker, which selected() uses to select it again.
        mCurrent = null;
        if (mPanel != null) mPanel.isVisible = false;
    }

    /** Selects again the sticker the panel last held. */
    public void selected() {
        // Only if that sticker is still on the canvas.
        if (mPanel != null && mPanel.getSprite() != null && mStickers.contains(mPanel.getSprite())) {
            select(mPanel.getSprite());
        }
    }

    public void replaceCurrentStickerWithImage(Bitmap bmp) {
        if (mCurrent == null || bmp == null) return;
        mCurrent.getSticker().setBitmap(bmp);
        resize(mCurrent, bmp.getWidth(), bmp.getHeight());
    }

    /** As replaceCurrentStickerWithImage, and the sticker becomes a free collage photo, shown without border. */
    public void replaceCurrentStickerWithImageNoBorder(Bitmap bmp) {
        if (mCurrent == null || bmp == null) return;
        mCurrent.getSticker().setIsFreePuzzleBitmap(true);
        replaceCurrentStickerWithImage(bmp);
    }

    /** The current sticker's content changed size (e.g. a text label redrawn); keeps its centre. */
    public void replaceCurrentStickerSize(int width, int height) {
        if (mCurrent != null) resize(mCurrent, width, height);
    }

    /** Puts a copy of the current sticker above it, a little off, and selects the copy. */
    public void cloneCurSelectedSticker() {
        if (mCurrent == null) return;
        // Sticker.clone shares the bitmap and gets its own Matrix; width and height are copied
        // from the renderable because the constructor reads the bitmap size, which can differ
        // after replaceCurrentStickerSize.
        StickerRenderable copy = new StickerRenderable(mCurrent.getSticker().clone());
        copy.width = mCurrent.width;
        copy.height = mCurrent.height;
        // Each setLast call post-concats onto the copy's identity matrix, which copies the
        // finished gestures; the running "new" transforms are not copied.
        copy.setLastScaleTransform(mCurrent.lastScaleTransform());
        copy.setLastRotateTransform(mCurrent.lastRotateTransform());
        copy.setLastPanTransform(mCurrent.lastPanTransform());
        // Pan is applied last in makeTransform, so this is a shift in canvas pixels whatever the
        // rotation or scale.
        copy.lastPanTransform().postTranslate(COPY_OFFSET, COPY_OFFSET);
        // addSticker puts it on top; select then shows the panel on it.
        addSticker(copy);
        select(copy);
    }

    @Override
    public void sizeChanged(int width, int height) {
        // The view size, which createFrameBitmap uses when the background has none.
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (!mShown) return;
        drawStickers(canvas);
        // Drawn after the stickers so that it lies over them.
        if (mPanel != null) mPanel.draw(canvas);
    }

    /** The canvas as it will be kept: background, stickers and foreground, without the panel. */
    public Bitmap createFrameBitmap() {
        // Uses the background's size when set, otherwise the view's; e.g. a 0 x 0 background in a
        // 1080 x 1920 view gives a 1080 x 1920 bitmap.
        int w = mBackground != null && mBackground.getWidth() > 0 ? mBackground.getWidth() : mWidth;
        int h = mBackground != null && mBackground.getHeight() > 0 ? mBackground.getHeight() : mHeight;
        // Null when neither gives a positive size.
        if (w <= 0 || h <= 0) return null;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bmp));
        return bmp;
    }

    public void onResume() {
        // the stickers live in memory: nothing to reload
    }

    public void onShow() {
        mShown = true;
    }

    /** While hidden nothing is drawn and touches are ignored. */
    public void onHide() {
        mShown = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!mUse || !mShown || mPanel == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            return onDown(event);
        }
        // Only the rest of a gesture that began on a sticker or on the transform button reaches
        // the panel.
        if (!mTouching || mCurrent == null) return false;
        boolean rt = mPanel.onTouchEvent(event);
        // Optional callback interfaces are found with instanceof; a callback that implements none
        // gets only the base calls.
        if (action == MotionEvent.ACTION_MOVE && mCallback instanceof MoveStickerStateCallback) {
            ((MoveStickerStateCallback) mCallback).onMoveSticker();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Ends the gesture; further events are ignored until the next down.
            mTouching = false;
            if (mCallback instanceof UPTouchStickerStateCallback) {
                ((UPTouchStickerStateCallback) mCallback).onStickerUpTouch(mCurrent.getSticker());
            }
            if (mCallback instanceof ScrapStickerCallBack) {
                ((ScrapStickerCallBack) mCallback).refreshView();
            }
        }
        return rt;
    }

    private boolean onDown(MotionEvent event) {
        // Cleared first, so a down that hits nothing or presses the edit or copy button doesn't
        // let the following events through.
        mTouching = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // the buttons on the selected sticker's corners
        if (mCurrent != null && mPanel.isVisible) {
            // Buttons are checked only while a sticker is selected and the panel is shown, in the
            // order edit, copy, transform; the edit button removes the current sticker, keeping it
            // in mCurRemoveSticker, before the callback is told.
            if (mPanel.isEditButtonClicked(x, y)) {
                removeCurSelectedSticker();
                if (mCallback != null) mCallback.editButtonClicked();
                return true;
            }
            if (mPanel.isCopyButtonClicked(x, y)) {
                // Returns without setting mTouching, so the rest of this gesture is ignored.
                cloneCurSelectedSticker();
                if (mCallback instanceof StickerCopyCallBack) ((StickerCopyCallBack) mCallback).copySticker();
                return true;
            }
            if (mPanel.isTransformButtonClicked(x, y)) {
                // The transform button starts a gesture that the panel handles.
                mTouching = true;
                return mPanel.onTouchEvent(event);
            }
        }
        StickerRenderable hit = findStickerAt(event.getX(), event.getY());
        if (hit == null) {
            // A down on empty canvas hides the panel and resets double-click detection.
            cancelSelected();
            mLastDown = null;
            if (mCallback != null) mCallback.noStickerSelected();
            return false;
        }
        // A second down on the same sticker within the double-tap timeout counts; e.g. with a 300
        // ms timeout, downs at 1000 and 1250 ms count, while downs at 1000 and 1400 ms don't.
        boolean doubleClick = hit == mLastDown
                && event.getEventTime() - mLastDownTime <= ViewConfiguration.getDoubleTapTimeout();
        mLastDown = hit;
        mLastDownTime = event.getEventTime();
        // Selected before the callbacks run, so getCurRenderable already returns the new sticker
        // to them.
        select(hit);
        mTouching = true;
        if (mCallback != null) {
            if (mCallback instanceof ScrapStickerCallBack) ((ScrapStickerCallBack) mCallback).bringToFront(hit);
            mCallback.stickerSelected(hit.getSticker());
            mCallback.onImageDown(hit.getSticker());
            if (doubleClick) mCallback.onDoubleClicked();
        }
        // The down is passed on so that the panel starts the gesture from it.
        return mPanel.onTouchEvent(event);
    }

    /** The topmost visible sticker under (x, y), or null. */
    private StickerRenderable findStickerAt(float x, float y) {
        // Walks from the end because later stickers are drawn on top, so the first hit is the one
        // the user sees.
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            StickerRenderable r = mStickers.get(i);
            Matrix inverse = new Matrix();
            // Skips hidden stickers and those whose transform can't be inverted, e.g. one scaled
            // to zero.
            if (!r.isVisible || !r.makeTransform().invert(inverse)) continue;
            float[] p = {x, y};
            // Maps the touch into the sticker's own pixels, so rotation and scale need no special
            // handling.
            inverse.mapPoints(p);
            float min = r.getSticker().getMinTouchSize();
            // Pads small sides up to minTouchSize: a minimum of 60 and a width of 20 give padX 20,
            // so x from -20 to 40 hits; a side of at least minTouchSize gets no pad.
            float padX = Math.max(0, (min - r.width) / 2);
            float padY = Math.max(0, (min - r.height) / 2);
            if (p[0] >= -padX && p[0] <= r.width + padX && p[1] >= -padY && p[1] <= r.height + padY) {
                return r;
            }
        }
        return null;
    }

    private void select(StickerRenderable r) {
        mCurrent = r;
        mPanel.setStickerRenderable(r);
        mPanel.isVisible = true;
    }

    /** A sticker left the canvas: drop it from the selection and the panel. */
    private void forget(StickerRenderable r) {
        // The panel is cleared only if it holds r.
        if (mCurrent == r) mCurrent = null;
        if (mPanel != null && mPanel.getSprite() == r) {
            mPanel.setStickerRenderable(null);
            mPanel.isVisible = false;
        }
    }

    /** New content size, the centre kept in place. */
    private static void resize(StickerRenderable r, int width, int height) {
        // Scale and rotation turn about the centre and pan comes last, so shifting pan by half the
        // size change keeps the centre in place; e.g. 100 x 50 to 200 x 100 adds (-50, -25), which
        // puts the new centre (100, 50) where (50, 25) was.
        r.lastPanTransform().postTranslate((r.width - width) / 2f, (r.height - height) / 2f);
        r.width = width;
        r.height = height;
    }

    private void drawStickers(Canvas canvas) {
        if (mBackground != null) mBackground.draw(canvas);
        for (StickerRenderable r : mStickers) {
            if (!r.isVisible) continue;
            Sticker s = r.getSticker();
            // Sticker.drawInCanvas draws with its transform field, so the field is rebuilt from
            // the gestures just before each draw.
            s.transform = r.makeTransform();
            s.drawInCanvas(canvas);
        }
        // The foreground is drawn last, over all the stickers.
        if (mForeground != null) mForeground.draw(canvas);
    }
}
