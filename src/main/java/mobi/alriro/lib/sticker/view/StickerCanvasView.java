/*
 * A custom View that draws stickers over a background and foreground through a StickersRenderer,
 * with almost every public method forwarding to the inner CanvasThread, which owns the renderer, a
 * transform panel and an ImageBackground. CanvasThread starts no thread of its own: onDraw calls
 * its run(canvas) on the UI thread, which runs any pending event, passes a recorded size change to
 * the renderer, then draws a frame. setRenderer or startRender has to run before the forwarding
 * methods, because mCanvasThread starts null and only the surface callbacks and onDraw check for
 * that. Touch events go to the renderer and trigger a redraw, and changeStickerSize rescales
 * sticker positions when the drawing area changes size.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.ImageBackground;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.StickerStateCallback;

public class StickerCanvasView extends View {

    /**
     * Null until setRenderer runs; every forwarding method goes through it.
     */
    private CanvasThread mCanvasThread;

    /**
     * Shared with CanvasThread: onWindowResize sets it and run clears it, and it starts true so
     * the first frame reports the current size to the renderer, 0 by 0 if no resize was recorded
     * yet.
     */
    private boolean mSizeChanged = true;
    /**
     * Returned by onTouchEvent when no sticker is current and the first touch has already been
     * handled.
     */
    private boolean mTouchResult = false;
    /**
     * Read only by createPanel, so it must be set before setRenderer to take effect.
     */
    private Class<?extends ImageTransformPanel> imageTransformPanelClass;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerCanvasView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    /**
     * Each call builds a new CanvasThread with a new panel and an empty ImageBackground, so
     * background, foreground and callback have to be set again afterwards.
     */
    public void setRenderer(StickersRenderer sr) {
        mCanvasThread = createCanvasThread(sr);
    }

    /**
     * Hook for subclasses that need a different CanvasThread.
     */
    public CanvasThread createCanvasThread(StickersRenderer sr) {
        return new CanvasThread(sr);
    }

    public void startRender() {
        StickersRenderer sr = new StickersRenderer();
        setRenderer(sr);
    }
    public Bitmap getResultBitmap(){
        return mCanvasThread.getResultBitmap();
    }
    /**
     * Only stores the values; they show up on the next onDraw, since no redraw is requested here.
     */
    public void setBackgroundBitmap(int backgroundColor,Bitmap bitmap, int width, int height,int borderColor,boolean isTile) {
         mCanvasThread.setBackgroundBitmap( backgroundColor,bitmap, width, height, borderColor, isTile);
    }

    public void setForeGroundBitmap(Bitmap bitmap, int width, int height) {
         mCanvasThread.setForeGroundBitmap(bitmap, width, height);
    }
    public void setStickerCallBack(StickerStateCallback callback){
        mCanvasThread.setStickerCallBack(callback);
    }
    /**
     * The surface callbacks only flip flags on the thread and are null-checked, so they may arrive
     * before a renderer exists.
     */
    public void surfaceCreated(SurfaceHolder surface) {
        if (mCanvasThread != null)
        mCanvasThread.surfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder surface) {
        if (mCanvasThread != null)
        mCanvasThread.surfaceDestroyed();
    }

    /**
     * The size is only recorded here; the renderer hears of it at the start of the next run.
     */
    public void surfaceChanged(SurfaceHolder surface,int format,int w,int h) {
        mCanvasThread.onWindowResize(w, h);
    }

    public void onPause() {
        mCanvasThread.onPause();
    }

    public void onResume() {
        mCanvasThread.onResume();
    }
    public void onShow() {
        mCanvasThread.onShow();
    }
    public void onHide() {
        mCanvasThread.onHide();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mCanvasThread.onWindowFocusChanged(hasFocus);
    }

    /**
     * Affects only panels made by later createPanel calls, that is by the next setRenderer.
     */
    public void setImageTransformPanelClass(Class<? extends ImageTransformPanel> imageTransformPanelClass) {
        this.imageTransformPanelClass = imageTransformPanelClass;
    }

    /**
     * The runnable is run at the start of every frame, not once, until clearEvent removes it.
     */
    public void setEvent(Runnable r) {
        mCanvasThread.setEvent(r);
    }

    public void clearEvent() {
        mCanvasThread.clearEvent();
    }

    public void addSticker(Sticker dec, Matrix rotateTrans, Matrix panTrans, Matrix scaleTrans){
        mCanvasThread.addSticker(dec,rotateTrans,panTrans,scaleTrans);
    }
    /**
     * Unlike the matrix overload, this inserts at the given position and leaves the panel target
     * and visibility untouched.
     */
    public void addSticker(StickerRenderable renderable,int index){
        mCanvasThread.addSticker(renderable, index);
    }

    public void setUse (boolean b){
        mCanvasThread.setUse(b);
    }

    public int getStickerIndexOf(StickerRenderable renderable){
        return  mCanvasThread.getStickerIndexOf(renderable);
    }

    public void removeSticker(StickerRenderable renderable){
        mCanvasThread.removeSticker(renderable);
    }
    public void setStickerRenderable(StickerRenderable renderable){
        mCanvasThread.setStickerRenderable(renderable);
    }
    public void setPanelVisible(boolean b){
        mCanvasThread.setPanelVisible(b);
    }
    public boolean getPanelVisible(){
        return mCanvasThread.getPanelVisible();
    }

    /**
     * Null or recycled bitmaps are dropped here, and the thread checks the same condition again.
     */
    public void replaceCurrentStickerWithImage(Bitmap bmp) {
        if(bmp!=null && !bmp.isRecycled()){
            mCanvasThread.replaceCurrentStickerWithImage(bmp);
        }
    }
    public void replaceCurrentStickerSize(int width, int height){
        mCanvasThread.replaceCurrentStickerSize(width,height);
    }
    public void replaceCurrentStickerWithImageNoBorder(Bitmap bmp){
        mCanvasThread.replaceCurrentStickerWithImageNoBorder(bmp);
    }

    public void clearStickers() {
        mCanvasThread.clearStickers();
    }
    public void clearStickersOnlyFreePuzzzle(){
        mCanvasThread.clearStickersOnlyFreePuzzle();
    }

    public List<StickerRenderable> getStickers() {
        return mCanvasThread.getStickers();
    }

    public void removeCurSelectedSticker() {
        mCanvasThread.removeCurSelectedSticker();
    }

    public Sticker getCurRemoveSticker(){
        return mCanvasThread.getCurRemoveSticker();
    }

    public void hideCurSelectedSticker() {
        mCanvasThread.hideCurSelectedSticker();
    }

    public void cancelSelected() {
        mCanvasThread.cancelSelected();
    }

    public void selected() {
        mCanvasThread.selected();
    }

    public void cloneCurSelectedSticker() {
        mCanvasThread.cloneCurSelectedSticker();
    }

    public int getStickersCount() {
        return mCanvasThread.getStickersCount();
    }
    public int getStickersNoFreePuzzleCount() {
        return mCanvasThread.getStickersNoFreePuzzleCount();
    }

    public void setFocusTranslate(PointF pointF){
        mCanvasThread.setFocusTranslate(pointF);
    }
    public void setFocusRotate(float degree){
        mCanvasThread.setFocusRotate(degree);
    }
    public void setFocusScale(float scale){
        mCanvasThread.setFocusScale(scale);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCanvasThread.requestExitAndWait();
    }

    protected void stopDrawing() {
        mCanvasThread.requestExitAndWait();
    }

    /**
     * Holds the renderer, panel and background for one setRenderer call and turns view calls into
     * renderer calls; it keeps lifecycle flags but runs only when onDraw calls run.
     */
    public class CanvasThread {
        private boolean mDone = false;
        private int mWidth = 0;
        private int mHeight = 0;


        private StickersRenderer mRenderer;
        private ImageTransformPanel mPanel;
        private ImageBackground mBackground;

        /**
         * Lifecycle flags set by the surface, pause and focus methods and combined only in
         * needToWait.
         */
        private boolean mPaused;
        private boolean mHasFocus;
        private boolean mHasSurface;
        private boolean mContextLost;

        /**
         * Optional work done before each frame; see setEvent.
         */
        private Runnable mEvent;

        /**
         * createPanel is the outer view's overridable method, so imageTransformPanelClass has to
         * be set before this runs; the panel starts hidden and the background starts with no
         * bitmap.
         */
        public CanvasThread(StickersRenderer sr) {
            mRenderer = sr;
            mPanel = createPanel();
            mBackground = new ImageBackground(null);
            mRenderer.setBackground(mBackground);
            mPanel.isVisible=false;
            mRenderer.setTransPanel(mPanel);
        }
        /**
         * The same callback goes to both the renderer and the panel so both can report state
         * changes.
         */
        public void setStickerCallBack(StickerStateCallback callback){
            mRenderer.setCallback(callback);
            if(mPanel!=null){
                mPanel.setmCallback(callback);
            }

        }

        /**
         * Always claims the event; the outer onTouchEvent decides what the view returns.
         */
        public boolean onTouchEvent(MotionEvent event) {
            mRenderer.onTouchEvent(event);
            return true;
        }
        /**
         * Resets the background to transparent with no bitmap at the view's current size before
         * rendering, and that reset stays in place for later frames.
         */
        public Bitmap getResultBitmap() {
            setBackgroundBitmap(Color.TRANSPARENT,null,StickerCanvasView.this.getWidth(),StickerCanvasView.this.getHeight(),0,false);
            return mRenderer.createFrameBitmap();
        }

        /**
         * Wraps the sticker with the three starting transforms, adds it through the renderer, then
         * makes it the panel's target and shows the panel so the new sticker appears selected.
         */
        public void addSticker(Sticker dec, Matrix rotateTrans, Matrix panTrans, Matrix scaleTrans){
            StickerRenderable gs = new StickerRenderable(dec);
            gs.setLastRotateTransform(rotateTrans);
            gs.setLastPanTransform(panTrans);
            gs.setLastScaleTransform(scaleTrans);
            mRenderer.addSticker(gs);
            mPanel.setStickerRenderable(gs);
            mPanel.isVisible=true;
        }
        public void addSticker(StickerRenderable gs,int index){
            mRenderer.addSticker(gs,index);
        }

        public void setStickerRenderable(StickerRenderable renderable) {
            mPanel.setStickerRenderable(renderable);
        }

        public void setUse (boolean b){
            mRenderer.setUse(b);
        }

        public int getStickerIndexOf(StickerRenderable gs){
            return  mRenderer.getCurrentSpriteIndexOf(gs);
        }

        public void removeSticker(StickerRenderable gs){
            mRenderer.removeSprite(gs);
        }
        public void setPanelVisible(boolean b){
            mPanel.isVisible=b;
        }
        public boolean getPanelVisible(){
            return mPanel.isVisible;
        }

        public void clearStickers() {
            mRenderer.clearStickers();
        }
        public void clearStickersOnlyFreePuzzle(){
            mRenderer.clearStickersOnlyFreePuzzle();
        }

        public List<StickerRenderable> getStickers() {
            return mRenderer.getStickerRenderables();
        }

        /**
         * The Bitmap reference itself is stored, so the caller's bitmap is what gets drawn on
         * later frames.
         */
        public void setBackgroundBitmap(int backgroundColor,Bitmap bitmap, int width, int height,int borderColor,boolean isTile) {
            mBackground.setWidth(width);
            mBackground.setHeight(height);
            mBackground.setBackgroundColor(backgroundColor);
            mBackground.bitmap = bitmap;
            mBackground.setIsTile(isTile);
        }

        /**
         * A non-null bitmap is wrapped in a drawable with bounds (0, 0, width, height), for
         * example 720 by 1280 gives bounds 0,0,720,1280; null removes the foreground.
         */
        public void setForeGroundBitmap(Bitmap bitmap, int width, int height) {
            if (bitmap != null) {
                BitmapDrawable foreDrawable = new BitmapDrawable(bitmap);
                foreDrawable.setBounds(0,0,width,height);
                mRenderer.setForegroundBitmapDrawable(foreDrawable);
            }else{
                mRenderer.setForegroundBitmapDrawable(null);
            }
        }

        public void removeCurSelectedSticker() {
            mRenderer.removeCurSelectedSticker();
        }
        public Sticker getCurRemoveSticker(){
            return mRenderer.getCurRemoveSticker();
        }

        public void hideCurSelectedSticker() {
            mRenderer.hideCurSelectedSticker();
        }

        public void cancelSelected() {
            mRenderer.cancelSelected();
        }

        public void selected() {
            mRenderer.selected();
        }

        public void replaceCurrentStickerWithImage(Bitmap bmp) {
            if(bmp!=null && !bmp.isRecycled() && mRenderer!=null){
                mRenderer.replaceCurrentStickerWithImage(bmp);
            }
        }
        public void replaceCurrentStickerWithImageNoBorder(Bitmap bmp){
            mRenderer.replaceCurrentStickerWithImageNoBorder(bmp);
        }

        public void replaceCurrentStickerSize(int width, int height) {
            mRenderer.replaceCurrentStickerSize(width,height);
        }

        public void cloneCurSelectedSticker() {
            mRenderer.cloneCurSelectedSticker();
        }

        public int getStickersCount() {
            return mRenderer.getStickersCount();
        }
        public int getStickersNoFreePuzzleCount() {
            return mRenderer.getStickersNoFreePuzzleCount();
        }

        public StickerRenderable getCuRenderable(){
            return  mRenderer.getCurRenderable();
        }

        public StickersRenderer getmRenderer() {
            return mRenderer;
        }

        /**
         * The size flag is copied and cleared before sizeChanged, so the renderer is told once per
         * resize rather than on every frame; a resize recorded later sets the flag again for the
         * next frame.
         */
        public void run(Canvas canvas) {
            if (mEvent != null) {
                mEvent.run();
            }
            boolean tellRendererSurfaceChanged = mSizeChanged;
            int w = mWidth;
            int h = mHeight;

            mSizeChanged = false;

            if (tellRendererSurfaceChanged) {
                mRenderer.sizeChanged(w, h);
            }

            mRenderer.drawFrame(canvas);
        }



        /**
         * True while paused, unfocused, without a surface or with the context lost, unless mDone
         * is set; for example paused with mDone false gives true.
         */
        private boolean needToWait() {
            return (mPaused || (!mHasFocus) || (!mHasSurface) || mContextLost)
                    && (!mDone);
        }

        public void surfaceCreated() {
            mHasSurface = true;
            mContextLost = false;
        }

        public void surfaceDestroyed() {
            mHasSurface = false;
        }

        public void onPause() {
            mPaused = true;
        }

        public void onResume() {
            mPaused = false;
            mRenderer.onResume();
        }
        /**
         * Showing also marks the window focused, while onHide leaves the focus flag as it is.
         */
        public void onShow() {
            mRenderer.onShow();
            mHasFocus=true;
        }
        public void onHide() {
            mRenderer.onHide();
        }

        public void onWindowFocusChanged(boolean hasFocus) {
            mHasFocus = hasFocus;
        }

        /**
         * Stores the size and marks it changed so the next run passes it to the renderer.
         */
        public void onWindowResize(int w, int h) {
            mWidth = w;
            mHeight = h;
            mSizeChanged = true;
        }

        public void requestExitAndWait() {
        }

        public void setEvent(Runnable r) {
            mEvent = r;
        }

        public void clearEvent() {
            mEvent = null;
        }

        /**
         * These setters change only the panel's focus point, rotation and scale; the stickers
         * themselves are not touched here.
         */
        public void setFocusTranslate(PointF pointF){
            mPanel.setmFocusX(pointF.x);
            mPanel.setmFocusY(pointF.y);
        }
        public void setFocusRotate(float degree){
            mPanel.setmRotationDegrees(degree);
        }
        public void setFocusScale(float scale){
            mPanel.setmScaleFactor(scale);
        }
    }

    /**
     * Sets the value onTouchEvent falls back to when no sticker is current.
     */
    public void setTouchResult(boolean bln){
        mTouchResult = bln;
    }
    /**
     * True until the first touch event, which is always claimed.
     */
    private boolean iniFlag = true;
    /**
     * Returning true keeps the rest of the gesture coming to this view. It does so when the
     * renderer has a current sticker, or on the very first event; otherwise mTouchResult decides,
     * so with nothing selected and mTouchResult false an ACTION_DOWN is declined and the gesture
     * goes elsewhere.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCanvasThread.onTouchEvent(event);
        invalidate();
        if(mCanvasThread.getCuRenderable() != null){
            iniFlag = false;
            return true;
        }else if(iniFlag){
            iniFlag = false;
            return true;
        }else
            return mTouchResult;
    }

    /**
     * Nothing is drawn beyond the base view until a renderer is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mCanvasThread!=null)
        mCanvasThread.run(canvas);
    }

    /**
     * The chosen class is built by reflection, which needs an accessible no-argument constructor,
     * and then initialized with the context; if reflection fails, or no class is set, a plain
     * ImageTransformPanel built from the context is used instead.
     */
    public ImageTransformPanel createPanel(){
        ImageTransformPanel panel;
        if(imageTransformPanelClass!=null){
            try {
                panel=imageTransformPanelClass.newInstance();
                panel.iniTransformPanel(getContext());
            } catch (InstantiationException e) {
                panel=new ImageTransformPanel(getContext());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                panel=new ImageTransformPanel(getContext());
                e.printStackTrace();
            }

        }else{
            panel=new ImageTransformPanel(getContext());
        }
        return panel;
    }
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built the
     * view.
     */
    private Handler handler = new Handler();
    /**
     * Posted, so the move happens later on the handler's thread. Each sticker's pan translation is
     * scaled by new size over old size: with an old 500 by 500 area and a new 1000 by 800 one,
     * (100, 200) becomes (200, 320). While no old size is known (0), nothing moves and only the
     * new size is recorded. Free-puzzle stickers are skipped when the old area is under 400 in
     * both width and height.
     */
    public void changeStickerSize(final RectF sizeFectF) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mCanvasThread.getStickers() != null){
                    // rescale sticker positions from the previous surface size to the new one
                    if(surfaceWidth != 0 && surfaceHeight != 0) {
                        for (StickerRenderable sR : mCanvasThread.getStickers()) {
                            if(sR.getSticker().getIsFreePuzzleBitmap() && surfaceWidth < 400  && surfaceHeight < 400)
                                continue;
                            // The pan matrix's nine values are read so only its translation is
                            // rescaled.
                            float[] values = new float[9];
                            sR.lastPanTransform().getValues(values);
                            float x = values[Matrix.MTRANS_X] * sizeFectF.width() / surfaceWidth;
                            float y = values[Matrix.MTRANS_Y] * sizeFectF.height() / surfaceHeight;

                            if (x < 0)
                                x = 0;
                            if (y < 0)
                                y = 0;
                            // A position past the new edge is pulled back by a seventh of that
                            // side, so for a width of 700 x becomes 600.
                            if (x > sizeFectF.width()) {
                                x = sizeFectF.width() - sizeFectF.width() / 7;
                            }
                            if (y > sizeFectF.height()) {
                                y = sizeFectF.height() - sizeFectF.height()/7;
                            }
                            // setTranslate resets the matrix to a pure translation, so any other
                            // part it held is dropped.
                            sR.lastPanTransform().setTranslate(x, y);
                        }
                    }
                    // The new size becomes the baseline for the next rescale.
                    surfaceWidth = sizeFectF.width();
                    surfaceHeight = sizeFectF.height();
                }
            }
        });

    }
    /**
     * Zero means no size is known yet; changeStickerSize then skips rescaling.
     */
    private float surfaceHeight = 0,surfaceWidth = 0;

    /**
     * Records a baseline size without moving any sticker, so the next changeStickerSize scales
     * from it.
     */
    public void setSurfaceSize(RectF sizeFectF){
        surfaceWidth = sizeFectF.width();
        surfaceHeight = sizeFectF.height();
    }

    public StickersRenderer getStickersRenderer() {
        return mCanvasThread.getmRenderer();
    }

}
