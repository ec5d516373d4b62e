/*
 * Draws a selection frame around a sticker and handles touches that transform it. draw maps the
 * sticker's padded corners through its current transform, then draws the border and centers the
 * zoom, delete and optional copy buttons on those corners. The hit tests use the button bounds set
 * by the last draw, so a draw must happen before they can return true. A down on the zoom button
 * starts single-finger mode, where drag distance and angle from the sticker center set scale and
 * rotation. Otherwise, gesture detectors build up focus, scale and rotation, which are rebuilt
 * into the sprite's "new" matrices on each event and moved into its "last" matrices on up.
 */
package mobi.alriro.lib.sticker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import mobi.alriro.lib.sticker.R;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class ImageTransformPanel extends Renderable{

    /**
     * Screen x,y pairs for the padded bottom-right, top-left and bottom-left corners. Pairs 0-1,
     * 2-3 and 4-5 center the zoom, delete and copy buttons. It is null until the first draw.
     */
    protected float[] mConnerPtArray; // 记录角点的坐标
    private StickerRenderable mSprite;
    private PointF mPtDown = new PointF();
    /**
     * Only SingleFingleTrans changes how touches are routed. SpriteChange just marks that a
     * different sprite was set.
     */
    private State mState = State.Normal;
    private Context mContext;

    private Drawable mScaleButton;
    private Drawable mDelButton;
    private Drawable  mCopyButton ;
    private PointF mCenter;
    private StickerStateCallback mCallback;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;

    /**
     * These running gesture values are turned into matrices on every multi-finger-branch event and
     * reset to identity values on up.
     */
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private float mScaleFactor = 1.f;
    
    private boolean isPicture = false;

    /**
     * Padding between the sticker edge and the frame, in the sticker's own coordinates, so it is
     * scaled along with the sticker.
     */
    private float magin=5.0f;

    private int borderColor= Color.rgb(74, 144, 226);
    
    public ImageTransformPanel(){

    }
    public ImageTransformPanel(Context context){
        iniTransformPanel(context);
    }

    /**
     * Must run before draw or touch handling when the no-argument constructor is used; otherwise
     * the context, button drawables and detectors stay null.
     */
    public void iniTransformPanel(Context context){

        setmContext(context);
        mScaleButton = context.getResources().getDrawable(R.drawable.sticker_zoom);
        mDelButton = context.getResources().getDrawable(R.drawable.sticker_del);
        mCopyButton = context.getResources().getDrawable(R.drawable.sticker_copy);


        // Setup Scale Listener
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Setup Rotate Listener
        mRotateDetector = new RotateGestureDetector(context, new RotateListener());

        // Setup Move Listener
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());


    }

    public StickerRenderable getSprite() {
        return mSprite;
    }


    /**
     * Passing the same sprite again keeps the current state, so the state only changes on a real
     * swap.
     */
    public void setStickerRenderable(StickerRenderable sprite){
        if(mSprite!=sprite){
            mSprite = sprite;
            mState = State.SpriteChange;
        }
    }

    public void draw(Canvas canvas){

        if(mSprite==null||!isVisible){
            return;
        }

        updateConnerPts();
        drawPathEffect(canvas);

        // A half-size of 15dp on each side gives a 30dp square button centered on its corner.
        float w = ScreenInfoUtil.dip2px(mContext,15);
        float h = ScreenInfoUtil.dip2px(mContext,15);

        //缩放按钮
        Drawable d = mScaleButton;
        d.setBounds((int) (mConnerPtArray[0] - w), (int) (mConnerPtArray[1] - h),
                (int)(mConnerPtArray[0] + w), (int)(mConnerPtArray[1] + h));
        d.draw(canvas);

        //删除按钮
        Drawable del = mDelButton;
        // The delete button sits on the top-left corner, and the zoom button sits on the
        // bottom-right.
        del.setBounds((int)(mConnerPtArray[2]-w), (int)(mConnerPtArray[3]-h),
               (int) (mConnerPtArray[2]+w), (int) (mConnerPtArray[3]+h));
        del.draw(canvas);
        
        // The copy button sits on the bottom-left corner and is drawn only for pictures.
        // isCopyButtonClicked checks the same flag, so its old bounds are ignored while it is
        // hidden.
        if (isPicture) {
        	//复制按钮
            Drawable copy = mCopyButton;
            copy.setBounds((int)(mConnerPtArray[4]-w), (int)(mConnerPtArray[5]-h),
                   (int) (mConnerPtArray[4]+w), (int) (mConnerPtArray[5]+h));
            copy.draw(canvas);
		}

    }

    private void drawPathEffect(Canvas canvas){
        Paint dashpaint = new Paint();
        dashpaint.setStrokeWidth(ScreenInfoUtil.dip2px(getmContext(),2));
        dashpaint.setColor(borderColor);
        // The four padded frame corners in local coordinates, clockwise from top-left, are mapped
        // to screen space below.
        float[] pt2 = new float[]{-magin,-magin,mSprite.width+magin,
                -magin,mSprite.width+magin,mSprite.height+magin,
                -magin,mSprite.height+magin};
        // 四个边框点变换.
        final Matrix m = mSprite.makeTransform();
        m.mapPoints(pt2);
        // Free-puzzle bitmaps get no border lines, but draw still places the buttons for them.
        if(!mSprite.getSticker().getIsFreePuzzleBitmap()){
            // 用dashpaint把四个边框点连接起来形成边框
            canvas.drawLine(pt2[0], pt2[1], pt2[2], pt2[3], dashpaint);
            canvas.drawLine(pt2[2], pt2[3], pt2[4], pt2[5], dashpaint);
            canvas.drawLine(pt2[0], pt2[1], pt2[6], pt2[7], dashpaint);
            canvas.drawLine(pt2[6], pt2[7], pt2[4], pt2[5], dashpaint);
        }

    }


    public boolean onTouchEvent(MotionEvent event){
        boolean rt = true;

        if(mSprite==null)
            return false;

        // 处理标签的缩放，旋转
        if(event.getAction()== MotionEvent.ACTION_DOWN&&isTransformButtonClicked((int) event.getX(), (int) event.getY())){
            mState =State.SingleFingleTrans;
            handleTouchEvent(event);

        }
        if(mState==State.SingleFingleTrans){

            handleTouchEvent(event);

        }else{

            // The scale and rotate detectors are fed only while two or more pointers are down.
            if(event.getPointerCount()>=2)
            {
                mScaleDetector.onTouchEvent(event);
                mRotateDetector.onTouchEvent(event);
            }
            mMoveDetector.onTouchEvent(event);

            Matrix tm = new Matrix();
            // On down, any uncommitted pan is folded into the focus. Because up resets focus to
            // (0,0), a new pan translating by (20,10) makes the focus (20,10).
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                float[] f = {mFocusX,mFocusY};
                mSprite.newPanTransform().mapPoints(f);
                mFocusX = f[0];
                mFocusY = f[1];
            }
            tm.postTranslate(mFocusX, mFocusY);
            mSprite.setNewPanTransform(tm);

            Matrix sm = new Matrix();
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                // mapRadius on a uniform scale matrix multiplies by its scale: with a new scale of
                // 2 and a factor of 1, the factor becomes 2.
                mScaleFactor = mSprite.newScaleTransform().mapRadius(mScaleFactor);
            }
            sm.postScale(mScaleFactor, mScaleFactor);
            mSprite.setNewScaleTransform(sm);

            Matrix rm = new Matrix();
            if(event.getAction()== MotionEvent.ACTION_DOWN){
                float[] values = new float[9];
                Matrix m = mSprite.newRotateTransform();
                m.getValues(values);
                // For a rotation by θ, MSKEW_X is -sinθ and MSCALE_X is cosθ, so this yields -θ.
                // With a 30° matrix, rotation is -30 and mRotationDegrees becomes 30.
                float rotation = (float) (Math.atan2(values[Matrix.MSKEW_X],values[Matrix.MSCALE_X]) * (180/Math.PI));
                mRotationDegrees -= rotation;
            }
            rm.postRotate(mRotationDegrees);
            mSprite.setNewRotateTransform(rm);

            // On up, the built matrices are committed as "last" transforms and reset to identity
            // along with the accumulators, so the next gesture starts fresh.
            if(event.getAction()== MotionEvent.ACTION_UP){
                mSprite.setLastPanTransform(mSprite.newPanTransform());
                mSprite.setNewPanTransform(new Matrix());

                mSprite.setLastScaleTransform(mSprite.newScaleTransform());
                mSprite.setNewScaleTransform(new Matrix());

                mSprite.setLastRotateTransform(mSprite.newRotateTransform());
                mSprite.setNewRotateTransform(new Matrix());

                mScaleFactor = 1.f;
                mRotationDegrees = 0.f;
                mFocusX = 0.f;
                mFocusY = 0.f;
            }

        }

        return rt;
    }



	public boolean isPicture() {
		return isPicture;
	}
	public void setPicture(boolean isPicture) {
		this.isPicture = isPicture;
	}
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}
	public boolean isCopyButtonClicked(int x,int y){
		
		if (isPicture) {
			Rect rect = mCopyButton.getBounds();
			return rect.contains(x, y);
		}
        return false;
    }
	
    /**
     * Before the first draw the drawable's bounds are an empty rect, so this returns false.
     */
    public boolean isTransformButtonClicked(int x,int y){
        Rect rect = mScaleButton.getBounds();
        return rect.contains(x, y);
    }

    public boolean isEditButtonClicked(int x,int y){
        Rect rect =mDelButton.getBounds();
        return rect.contains(x,y);
    }


    public void handleTouchEvent(MotionEvent motionEvent){

        // The down point and the sticker center in screen space are the fixed references for every
        // following move.
        if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
            mPtDown.set(motionEvent.getX(), motionEvent.getY());
            mCenter = getSpriteCenter();
        }else if(motionEvent.getAction()==MotionEvent.ACTION_MOVE){
            if(mCallback!=null&&mCallback instanceof ScrapStickerCallBack){
                ((ScrapStickerCallBack)mCallback).showLine();
            }
            Matrix m= new Matrix();
            float length = distance(mCenter, mPtDown);
            float newLength = distance(mCenter, new PointF(motionEvent.getX(), motionEvent.getY()));
            // The scale is relative to the down distance, not to the previous move. For example, a
            // finger 100px from center at down and 150px now gives 1.5.
            mScaleFactor = newLength / length;
                 if(mSprite!=null){
                int minPix = ScreenInfoUtil.dip2px(mContext, 60);
                float[] fNow =getUpdateConnerPts();
                float widthDec = fNow[0] - fNow[2];
                float heightDec = fNow[1] - fNow[3];
                // If the padded top-left-to-bottom-right diagonal is under 60dp and the move would
                // not enlarge, the event is ignored, leaving scale and rotation as they were.
                // Growing is always allowed.
                if ((widthDec * widthDec + heightDec * heightDec) < (minPix * minPix) && mScaleFactor<=1.0) {
                    return;
                }
            }
            m.setScale(mScaleFactor, mScaleFactor);
            mSprite.setNewScaleTransform(m);

            Vector2D c =new Vector2D(mCenter.x, mCenter.y);
            Vector2D p1 = new Vector2D(mPtDown.x, mPtDown.y);
            p1.sub(c);
            Vector2D p2 =new Vector2D(motionEvent.getX(), motionEvent.getY());
            p2.sub(c);

            // The rotation is the angle between the down vector and the current vector around the
            // center. It is applied as an absolute rotation of the new transform.
            double r = p2.angle(p1);
            float a = (float)Math.toDegrees(r);

            Log.v("Angle", "radius    " + r);
            Log.v("Angle", "angle    " + a);

            Matrix rm = new Matrix();
            rm.setRotate(a);
            mSprite.setNewRotateTransform(rm);

        }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){

            // Single-finger mode commits only scale and rotation, since pan is left untouched, and
            // then returns to the Normal state.
            mSprite.setLastScaleTransform(mSprite.newScaleTransform());
            mSprite.setNewScaleTransform(new Matrix());

            mSprite.setLastRotateTransform(mSprite.newRotateTransform());
            mSprite.setNewRotateTransform(new Matrix());
            mScaleFactor = 1.f;
            mState = State.Normal;
        }

    }//handleTouchEvent

    /**
     * These setters overwrite the accumulators that the multi-finger branch rebuilds into matrices
     * on its next event.
     */
    public void setmFocusY(float mFocusY) {
        this.mFocusY = mFocusY;
    }

    public void setmFocusX(float mFocusX) {
        this.mFocusX = mFocusX;
    }

    public void setmRotationDegrees(float mRotationDegrees) {
        this.mRotationDegrees = mRotationDegrees;
    }

    public void setmScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }
    /*更新图标角点的位置信息*/
    private void updateConnerPts(){

        // Only three corners are mapped, because the buttons use three.
        float[] pts ={
                mSprite.width+magin, mSprite.height+magin, // 右下
                -magin, -magin, // 左上
                -magin, mSprite.height+magin}; // 左下

        Matrix m = mSprite.makeTransform();

        m.mapPoints(pts);

        mConnerPtArray = pts;
    }
    /**
     * This maps the same first two corners as updateConnerPts into a fresh array, leaving
     * mConnerPtArray unchanged for the size guard.
     */
    private float[] getUpdateConnerPts(){
        float[] pts ={
                mSprite.width+magin, mSprite.height+magin,
                -magin, -magin
        };
        Matrix m =mSprite.makeTransform();
        m.mapPoints(pts);
        return pts;
    }

    /**
     * Returns the center of the unpadded sticker rect mapped through its full transform, or null
     * without a sprite.
     */
    private PointF getSpriteCenter(){
        if(mSprite==null)
            return null;

        RectF r =new RectF(0, 0, mSprite.width, mSprite.height);

        Matrix m = mSprite.makeTransform();

        float[] f=new float[]{
                r.centerX(),
                r.centerY()
        };
        m.mapPoints(f);

        return new PointF(f[0], f[1]);
    }

    private float distance(PointF pt1, PointF pt2){
        return (float)Math.sqrt((pt2.x-pt1.x)*(pt2.x-pt1.x)+(pt2.y-pt1.y)*(pt2.y-pt1.y));
    }

    /**
     * Gives degrees of the vector from pt to center. A pt directly left of center gives 0°.
     */
    private float angle(PointF center, PointF pt){
        return (float)(Math.toDegrees(Math.atan2((center.y - pt.y), (center.x - pt.x))));
    }

    private enum State {
        Normal,
        SpriteChange,
        SingleFingleTrans
    }
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the running factor, then clamps it to 0.1–10. For example, 8 × 1.5 = 12
            // becomes 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracted to match the sign convention used when the rotation is read back on down.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {

            PointF d = detector.getFocusDelta();

            // Sums the focus movement into the running translation.
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Within this class, the callback is used only to call showLine on a ScrapStickerCallBack
     * during single-finger moves.
     */
    public void setmCallback(StickerStateCallback callback){
        this.mCallback = callback;
    }
}
