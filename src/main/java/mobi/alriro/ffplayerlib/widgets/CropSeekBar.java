/*
 * Draws a horizontal trim bar for a video timeline and lets the user drag a start thumb and an end
 * thumb across it, storing both positions on a 0–1000 scale. onDraw derives every rectangle from
 * sProgress, eProgress, playProgress and cropType. It then paints, in order, the background, the
 * thumbnail strip, the selected and unselected regions, a play line and the two thumbs.
 * onTouchEvent turns finger x positions into the same scale, keeps start below end, and reports
 * start, changing and stop events to a ProgressChangeListener. Setters change the mode, the play
 * position or the thumbnails, or step the last touched thumb, and each requests a redraw.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 类的功能: 裁剪进度自定义View
 */

public class CropSeekBar extends View {

    /**
     * Chooses whether the range between the thumbs is shown as kept or as removed, which also
     * decides how the play line maps onto the bar.
     */
    public enum CropType {
        RETAIN,
        DELETE
    }

    /**
     * Uses the same 0–1000 scale as the thumbs; it starts at -1, so before the first
     * setPlayProgress the RETAIN play line sits just left of the start thumb.
     */
    private int playProgress = -1;  //播放进度
    private int barHeight;  //裁剪条高度
    private int thumbWidth; //开始结束Thumb宽度
    private int thumbHeight;    //开始结束Thumb高度
    private int playThumbWidth; //播放Thumb宽度
    private int bgColor = Color.parseColor("#dde2e7");  //裁剪条背景颜色

    private int thumbTouchOffset;   //Thumb触摸响应区域扩展大小
    private Paint bgPaint;  //裁剪条背景画笔
    private Paint retainPaint;  //保留进度背景画笔
    private Paint thumbPaint; //开始、结束滑块画笔
    private Paint deletePaint;  //删除进度背景画笔
    private Paint playThumbPaint;   //播放Thumb画笔

    private Paint progressPaint;    //进度背景画笔
    private Paint otherPaint;   //其他区域背景画笔
    private RectF bgRect;   //裁剪条矩形
    private RectF progressRect; //进度背景矩形
    private RectF sThumbRect;   //开始滑块矩形
    private RectF eThumbRect;   //结束滑块矩形
    private RectF sThumbTouchRect;  //开始滑块触摸响应矩形
    private RectF eThumbTouchRect;  //结束滑块触摸响应矩形
    private RectF playThumbRect;    //播放滑块矩形
    private RectF leftRect; //左侧区域
    private RectF rightRect;    //右侧区域
    private Bitmap sThumbBitmap;    //开始滑块
    private Bitmap eThumbBitmap;    //结束滑块
    private Bitmap sThumbPressBitmap;   //开始滑块（按下状态）
    private Bitmap eThumbPressBitmap;   //结束滑块（按下状态）

    private boolean touchFlag;  //是否进入裁剪条Touch区域
    private float touchX;   //最后一次触摸横坐标
    /**
     * Never reset, so it keeps naming the last touched thumb; it also picks which thumb is drawn
     * pressed and which one the step methods move.
     */
    private int moveThumb = 1;  //当前滑动Thumb id(1开始 2结束)
    /**
     * sProgress and eProgress are per-mille of the bar width; touch and step code keep 0 <=
     * sProgress < eProgress <= 1000.
     */
    private int sProgress = 0;  //开始进度
    private int eProgress = 1000;    //结束进度

    private ProgressChangeListener listener;
    private CropType cropType = CropType.RETAIN;    //进度条显示类型（保留、删除）

    /**
     * Created on the constructing thread, so posted work runs on that thread's looper.
     */
    private Handler handler = new Handler();

    private List<Bitmap> bitmapList;

    /**
     * Each thumb reports Start when a touch-down grabs it at a valid position, Changing on every
     * accepted move, and Stop on release; the step methods fire none of these.
     */
    public interface ProgressChangeListener {
        /**
         * 左侧开始滑动
         *
         * @param progress
         */
        void onHeadStart(int progress);

        /**
         * 左侧拖动中
         *
         * @param progress
         */
        void onHeadChanging(int progress);

        /**
         * 左侧停止滑动
         *
         * @param progress
         */
        void onHeadStop(int progress);

        /**
         * 右侧开始滑动
         *
         * @param progress
         */
        void onEndStart(int progress);

        /**
         * 右侧拖动中
         *
         * @param progress
         */
        void onEndChanging(int progress);

        /**
         * 右侧停止滑动
         *
         * @param progress
         */
        void onEndStop(int progress);
    }

    /**
     * Sizes are given in dp and converted to pixels once here; the four thumb bitmaps are loaded
     * once and drawn scaled into the thumb rectangles.
     */
    public CropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = ScreenInfoUtil.dip2px(context, 36);
        thumbWidth = ScreenInfoUtil.dip2px(context, 12);
        thumbHeight = ScreenInfoUtil.dip2px(context, 46);
        playThumbWidth = ScreenInfoUtil.dip2px(context, 1);
        thumbTouchOffset = ScreenInfoUtil.dip2px(context, 10);

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        retainPaint = new Paint();
        retainPaint.setColor(Color.TRANSPARENT);
        retainPaint.setStyle(Paint.Style.FILL);
        retainPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        deletePaint = new Paint();
        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setColor(Color.parseColor("#dd9b9b9b"));
        playThumbPaint = new Paint();
        playThumbPaint.setStyle(Paint.Style.FILL);
        playThumbPaint.setColor(Color.parseColor("#ffcd00"));

        retainPaint.setAntiAlias(true);
        // Default RETAIN pairing: the selected range uses the transparent paint and the outside
        // uses the grey delete paint; setCropType swaps these.
        progressPaint = retainPaint;
        otherPaint = deletePaint;
        progressRect = new RectF();
        sThumbRect = new RectF();
        eThumbRect = new RectF();
        sThumbTouchRect = new RectF();
        eThumbTouchRect = new RectF();
        playThumbRect = new RectF();

        leftRect = new RectF();
        rightRect = new RectF();

        sThumbBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_left);
        eThumbBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_right);

        sThumbPressBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_left_pressed);
        eThumbPressBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_right_pressed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar rectangle is computed on the first draw only, from the view size at that moment.
        // It is inset by half a thumb on each side so thumbs centred on 0 and 1000 stay inside the
        // view. getBarWidth and getBarHeight return 0 until then.
        if (bgRect == null) {
            float left = thumbWidth / 2.0f;
            float top = (getHeight() - barHeight) / 2.0f;
            float right = left + (getWidth() - thumbWidth);
            float bottom = top + barHeight;
            bgRect = new RectF(left, top, right, bottom);
        }
        progressRect.set(bgRect);
        // right must be set before left is moved, since both offsets are measured from the bar's
        // left edge; e.g. bar width 600, sProgress 200 and eProgress 800 give a range from
        // left+120 to left+480.
        progressRect.right = progressRect.left + (bgRect.width() * eProgress / 1000.0f);
        progressRect.left = progressRect.left + (bgRect.width() * sProgress / 1000.0f);

        // These are the unselected areas: leftRect starts at the view's x 0, and rightRect ends at
        // the bar's right edge.
        leftRect.set(0, progressRect.top, progressRect.left, progressRect.bottom);
        rightRect.set(progressRect.right, progressRect.top, bgRect.right, progressRect.bottom);

        float playLeft = 0;
        if (cropType == CropType.RETAIN) {
            // The play line is placed inside the selected range, so 0 and 1000 map to its two
            // ends; half its width is subtracted to centre it.
            playLeft = progressRect.left + (progressRect.width() * playProgress / 1000.0f);
            playLeft = playLeft - playThumbWidth / 2.0f;
        } else if (cropType == CropType.DELETE) {
            // The play line is spread over only the unselected length: e.g. bar width 1000, range
            // width 300 and playProgress 500 give 350. If that lies past the range's left edge,
            // the range width is added (650) so the line jumps over the range, and then the bar's
            // left offset is added.
            playLeft = (bgRect.width() - progressRect.width()) * playProgress / 1000.0f;
            if (playLeft > progressRect.left) {
                playLeft += progressRect.width();
            }
            playLeft = playLeft - playThumbWidth / 2.0f;
            playLeft += bgRect.left;
        }
        playThumbRect.set(playLeft, progressRect.top, playLeft + playThumbWidth, progressRect.bottom);

        float sX = progressRect.left;
        float sY = progressRect.top + progressRect.height() / 2;
        float eX = progressRect.right;
        float eY = sY;
        // Thumbs are centred on the range ends and on the bar's vertical centre; being taller than
        // the bar, they overhang it.
        sThumbRect.set(sX - thumbWidth / 2.0f, sY - thumbHeight / 2.0f, sX + thumbWidth / 2.0f, sY + thumbHeight / 2.0f);
        eThumbRect.set(eX - thumbWidth / 2.0f, eY - thumbHeight / 2.0f, eX + thumbWidth / 2.0f, eY + thumbHeight / 2.0f);

        // Touch targets widen the thumbs horizontally only, by thumbTouchOffset on each side.
        sThumbTouchRect.set(sThumbRect);
        sThumbTouchRect.left = sThumbTouchRect.left - thumbTouchOffset;
        sThumbTouchRect.right = sThumbTouchRect.right + thumbTouchOffset;
        eThumbTouchRect.set(eThumbRect);
        eThumbTouchRect.left = eThumbTouchRect.left - thumbTouchOffset;
        eThumbTouchRect.right = eThumbTouchRect.right + thumbTouchOffset;

        canvas.drawRect(bgRect, bgPaint);  //裁剪条背景
        // Each thumbnail gets an equal slot of the bar width, truncated to whole pixels, e.g.
        // width 605 and 6 bitmaps give 100 px slots. Null or recycled entries are skipped but
        // still advance i, so later thumbnails keep their slots.
        if (bitmapList != null) {
            int i = 0;
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int bitmapWidth = (int) (bgRect.width() / bitmapList.size());
                    RectF dst = new RectF(bgRect.left + bitmapWidth * i, bgRect.top,
                            bgRect.left + bitmapWidth * (i + 1), bgRect.bottom);
                    canvas.drawBitmap(bitmap, src, dst, bgPaint);
                }
                i++;
            }
        }

        // Drawn after the thumbnails, so the grey paint overlays them while the transparent paint
        // leaves them visible.
        canvas.drawRect(progressRect, progressPaint);  //进度背景

        canvas.drawRect(leftRect, otherPaint);
        canvas.drawRect(rightRect, otherPaint);

        if (!touchFlag) {  //手指按下时，不显示播放Thumb，
            canvas.drawRect(playThumbRect, playThumbPaint);  //播放Thumb
        }

        Bitmap sBitmap = sThumbBitmap;
        Bitmap eBitmap = eThumbBitmap;
        // The thumb named by moveThumb is drawn with its pressed bitmap even when no finger is
        // down.
        if (moveThumb == 1) {
            sBitmap = sThumbPressBitmap;
        }
        if (moveThumb == 2) {
            eBitmap = eThumbPressBitmap;
        }
        canvas.drawBitmap(sBitmap, new Rect(0, 0, sBitmap.getWidth(), sBitmap.getHeight()), sThumbRect, thumbPaint);
        canvas.drawBitmap(eBitmap, new Rect(0, 0, eBitmap.getWidth(), eBitmap.getHeight()), eThumbRect, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchFlag is recomputed for each event and returned. Returning false from ACTION_DOWN
        // outside both thumbs makes Android stop delivering the rest of that gesture to this view.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start thumb is tested first, so where the two touch areas overlap the start
            // thumb wins.
            if (sThumbTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                // Maps x to 0–1000: e.g. bar left 10, width 600 and x 160 give round(150*1000/600)
                // = 250. An out-of-range position is ignored, yet moveThumb still switches to this
                // thumb.
                int position = Math.round(((touchX - bgRect.left) * 1000) / bgRect.width());
                if (position >= 0 && position < eProgress) {
                    sProgress = position;
                    if (listener != null) {
                        listener.onHeadStart(sProgress);
                    }
                }
                moveThumb = 1;
            } else if (eThumbTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                int position = Math.round((touchX - bgRect.left) * 1000 / bgRect.width());
                // The end must stay strictly above the start and at most 1000.
                if (position > sProgress && position <= 1000) {
                    eProgress = position;
                    if (listener != null) {
                        listener.onEndStart(eProgress);
                    }
                }
                moveThumb = 2;
            } else {
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Positions beyond the other thumb or outside 0–1000 are dropped rather than clamped,
            // so a fast drag can leave the thumb short of the limit.
            touchFlag = true;
            touchX = event.getX();
            int position = Math.round((touchX - bgRect.left) * 1000 / bgRect.width());
            if (moveThumb == 1) {
                if (position >= 0 && position < eProgress) {
                    sProgress = position;
                    if (listener != null) {
                        listener.onHeadChanging(sProgress);
                    }
                }
            } else if (moveThumb == 2) {
                if (position > sProgress && position <= 1000) {
                    eProgress = position;
                    if (listener != null) {
                        listener.onEndChanging(eProgress);
                    }
                }
            }
            // Only moves request a redraw; down and up change touchFlag without one.
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchFlag = false;
            // Stop is reported with the last accepted value.
            if (moveThumb == 1) {
                if (listener != null) {
                    listener.onHeadStop(sProgress);
                }
            } else if (moveThumb == 2) {
                if (listener != null) {
                    listener.onEndStop(eProgress);
                }
            }
        }
        return touchFlag;
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        this.bitmapList = bitmapList;
        // The redraw is posted to the handler, so it runs on the handler's thread rather than the
        // caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public int getBarWidth() {
        return bgRect != null ? (int) bgRect.width() : 0;
    }

    public int getBarHeight() {
        return bgRect != null ? (int) bgRect.height() : 0;
    }

    public void setCropType(CropType style) {
        // DELETE swaps the two paints so the range is greyed and the outside shows the thumbnails
        // through the transparent paint.
        switch (style) {
            case RETAIN:
                progressPaint = retainPaint;
                otherPaint = deletePaint;
                cropType = CropType.RETAIN;
                break;

            case DELETE:
                progressPaint = deletePaint;
                otherPaint = retainPaint;
                cropType = CropType.DELETE;
                break;
        }
        invalidate();
    }

    /**
     * 设置播放Thumb位置
     *
     * @param playProgress
     */
    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
        invalidate();
    }

    /**
     * 移动Thumb 步进
     */
    public void addThumbAdvance(int offsetProgress) {
        // Steps the last touched thumb toward the end. A step that would break start < end or end
        // <= 1000 is skipped whole, e.g. eProgress 995 plus 10 is refused. No listener is told,
        // and the play line is reset to 0.
        if (moveThumb == 1) {
            if (sProgress + offsetProgress < eProgress) {
                sProgress += offsetProgress;
            }
        } else if (moveThumb == 2) {
            if (eProgress + offsetProgress <= 1000) {
                eProgress += offsetProgress;
            }
        }

        playProgress = 0;
        invalidate();
    }

    /**
     * 移动Thumb 步退
     */
    public void addThumbBackup(int offsetProgress) {
        // Works like addThumbAdvance in the other direction: the start may not drop below 0, and
        // the end may not reach the start.
        if (moveThumb == 1) {
            if (sProgress - offsetProgress >= 0) {
                sProgress -= offsetProgress;
            }
        } else if (moveThumb == 2) {
            if (eProgress - offsetProgress > sProgress) {
                eProgress -= offsetProgress;
            }
        }

        playProgress = 0;
        invalidate();
    }

    public int getTouchThumbID() {
        return moveThumb;
    }

    public void setListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Recycles every bitmap and empties the same list object passed to setBitmapList. No
        // redraw is requested here; onDraw skips recycled bitmaps.
        if (bitmapList != null) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
    }
}
