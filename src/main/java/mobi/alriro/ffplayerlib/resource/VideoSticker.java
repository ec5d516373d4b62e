/*
 * Holds one bitmap sticker and a list of placements, each a start frame plus a Matrix, and draws
 * the placement that is active at a given video frame. addStickerLocat keeps the list sorted by
 * start frame. getNowStickerLocation, draw, drawInBitmapCanvas and contains all rely on that order
 * to pick the latest placement that has already started. When the border is on, draw records the
 * control button's screen rectangle in ctrlRect. contains later hit-tests against that rectangle
 * and stores which part was touched in touchType.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoSticker {
    protected Context context;
    /**
     * Kept in ascending startFrame order by addStickerLocat; entries added directly through
     * getLocationList do not go through that sort.
     */
    protected List<StickerLocation> locationList;
    protected Bitmap stickerBmp;
    protected int startVideoFrame; //起始帧
    protected int endVideoFrame; //结束帧
    /**
     * Width of the canvas the placement matrices were built for; drawInBitmapCanvas divides by it
     * to rescale for another canvas.
     */
    protected int canvasWidth;
    protected int canvasHeight;
    protected TouchType touchType = TouchType.IMAGE;

    /**
     * Set only by drawBorder; until a border has been drawn the rectangle is empty, so contains
     * cannot report BUTTON.
     */
    protected Rect ctrlRect;
    /**
     * Reused buffer of four x,y corner pairs, overwritten on each drawBorder call.
     */
    protected float[] points;
    protected boolean isShowBorder;
    protected Paint paint;

    public enum TouchType{
        IMAGE,
        BUTTON
    }

    public VideoSticker(Context context) {
        this.context = context;
        locationList = new ArrayList<>();
        points = new float[8];
        paint = new Paint();
        paint.setStrokeWidth(ScreenInfoUtil.dip2px(context,2));
        paint.setColor(Color.parseColor("#ff3f80"));

        ctrlRect = new Rect();
    }

    public void addStickerLocat(StickerLocation sl){
        locationList.add(sl);
        // Collections.sort is stable, so placements with equal startFrame keep their insertion
        // order and the one added last wins in getNowStickerLocation.
        Collections.sort(locationList, new Comparator<StickerLocation>() {
            @Override
            public int compare(StickerLocation stickerLocation, StickerLocation t1) {
                return stickerLocation.startFrame == t1.startFrame ? 0 : (stickerLocation.startFrame > t1.startFrame ? 1 : -1);
            }
        });
    }

    public void setStickerBmp(Bitmap stickerBmp) {
        this.stickerBmp = stickerBmp;
    }

    /**
     * Removes every placement starting at or after frame; with starts 0, 30 and 60 and frame 30,
     * only the one at 0 remains.
     */
    public void delLocatFrameFrame(int frame){
        Iterator<StickerLocation> iterator = locationList.iterator();
        while(iterator.hasNext()){
            StickerLocation stickerLocation = iterator.next();
            if(stickerLocation.startFrame >= frame) iterator.remove();
        }
    }

    public void draw(Canvas canvas, int frame){
        StickerLocation selectSLocation = getNowStickerLocation(frame);
        if(selectSLocation == null || stickerBmp == null || stickerBmp.isRecycled())
            return;
        canvas.drawBitmap(stickerBmp, selectSLocation.matrix, null);
        if (isShowBorder){
            drawBorder(canvas, selectSLocation.matrix,stickerBmp.getWidth(),stickerBmp.getHeight());
        }
    }

    public void drawInBitmapCanvas(Canvas canvas, int frame){
        StickerLocation selectSLocation = getNowStickerLocation(frame);
        if(selectSLocation == null || stickerBmp == null || stickerBmp.isRecycled())
            return;
        Matrix newMat = new Matrix(selectSLocation.matrix);
        // Matrices map into canvasWidth space; for example canvasWidth 540 and a 1080-wide target
        // give scale 2, applied after the placement matrix so the whole result grows about the
        // origin, with the same factor on both axes. A copy is scaled so the stored matrix is left
        // unchanged.
        float scale = (float) canvas.getWidth() / canvasWidth;
        newMat.postScale(scale,scale);
        canvas.drawBitmap(stickerBmp, newMat, null);
    }

    protected void drawBorder(Canvas canvas, Matrix mat,int bmpw,int bmph){
        points[0] = 0;
        points[1] = 0;
        points[2] = bmpw;
        points[3] = 0;
        points[4] = bmpw;
        points[5] = bmph;
        points[6] = 0;
        points[7] = bmph;
        // The corners, in the order top-left, top-right, bottom-right, bottom-left, are mapped in
        // place to canvas coordinates, so the outline follows rotation and skew.
        mat.mapPoints(points);

        canvas.drawLine(points[0], points[1], points[2], points[3], paint);
        canvas.drawLine(points[2], points[3], points[4], points[5], paint);
        canvas.drawLine(points[4], points[5], points[6], points[7], paint);
        canvas.drawLine(points[0], points[1], points[6], points[7], paint);

        Drawable drawable = context.getResources().getDrawable(
                R.mipmap.img_camerago_ctrol);
        // The control is a 20dp square centred on the mapped bottom-right corner, and ctrlRect
        // keeps its bounds for contains.
        int ctrolSize = ScreenInfoUtil.dip2px(context,20);
        ctrlRect.set((int)points[4]-ctrolSize/2, (int)points[5]-ctrolSize/2, (int)points[4]+ctrolSize/2, (int)points[5]+ctrolSize/2);
        drawable.setBounds(ctrlRect);
        drawable.draw(canvas);
    }

    /**
     * Walks the sorted list and returns the last placement whose startFrame is not after nowFrame,
     * stopping at the first later one. With starts 0, 30 and 60, frame 45 gives the one at 30, and
     * any frame below 0 gives null.
     */
    public StickerLocation getNowStickerLocation(int nowFrame) {
        StickerLocation selectSLocation = null;

        Iterator<StickerLocation> iterator = locationList.iterator();
        while (iterator.hasNext()){
            StickerLocation stickerLocation = iterator.next();
            if(stickerLocation.startFrame <= nowFrame){
                selectSLocation = stickerLocation;
            } else
                break;
        }
        return selectSLocation;
    }

    public boolean contains(float x, float y, int nowFrame) {
        StickerLocation sl = getNowStickerLocation(nowFrame);
        if(sl != null) {
            float[] pts = new float[4];
            pts[0] = 0;
            pts[1] = 0;
            // Without a usable bitmap the rectangle stays 0x0, so only the control button can
            // match.
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                pts[2] = stickerBmp.getWidth();
                pts[3] = stickerBmp.getHeight();
            }
            RectF bounds = new RectF(pts[0], pts[1], pts[2], pts[3]);
            // mapRect yields the axis-aligned box around the transformed sticker, so for a rotated
            // sticker, points outside the image but inside that box still count as hits.
            sl.matrix.mapRect(bounds);
            // The image is tested first, so a touch where the image and the button overlap is
            // reported as IMAGE.
            if (bounds.contains(x, y)) {
                touchType = TouchType.IMAGE;
                return true;
            } else if (ctrlRect.contains((int) x, (int) y)) {
                touchType = TouchType.BUTTON;
                return true;
            } else return false;
        } else return false;
    }

    public int getWidth(){
        return stickerBmp != null ? stickerBmp.getWidth() : 0;
    }

    public int getHeight(){
        return stickerBmp != null ? stickerBmp.getHeight() : 0;
    }

    public Bitmap getStickerBmp() {
        return stickerBmp;
    }

    public void setShowBorder(boolean showBorder) {
        isShowBorder = showBorder;
    }

    /**
     * Start and end frames are only stored here; the drawing methods select placements by
     * startFrame alone.
     */
    public int getStartVideoFrame() {
        return startVideoFrame;
    }

    public void setStartVideoFrame(int startVideoFrame) {
        this.startVideoFrame = startVideoFrame;
    }

    public int getEndVideoFrame() {
        return endVideoFrame;
    }

    public void setEndVideoFrame(int endVideoFrame) {
        this.endVideoFrame = endVideoFrame;
    }

    /**
     * Returns the live list itself, so changes made through it affect drawing directly.
     */
    public List<StickerLocation> getLocationList() {
        return locationList;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public TouchType getTouchType() {
        return touchType;
    }
}
