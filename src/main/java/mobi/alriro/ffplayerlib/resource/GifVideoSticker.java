/*
 * Draws a GIF as a sticker over video frames, choosing the GIF frame from the video frame number
 * so the animation runs at its own speed and loops. draw and drawInBitmapCanvas share the decoded
 * bitmap and its index; a new frame is decoded only when the index changes, and the old bitmap is
 * recycled. setVideoFrameRate must be called before either draw, because the index uses the ratio
 * of GIF to video frame rate.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 视频GIF动图贴纸
 */

public class GifVideoSticker extends VideoSticker {


    private GifDrawable gifDrawable;

    /**
     * -1 matches no frame, so the first draw always decodes one.
     */
    private int gifCurrentIndex = -1;
    private int gifNumber;
    private float gifFrameRate;
    private float videoFrameRate;

    public GifVideoSticker(Context context) {
        super(context);
    }

    public GifVideoSticker(Context context, GifDrawable gifDrawable) {
        super(context);
        this.gifDrawable = gifDrawable;
        int duration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        // GIF frames per second; for example, 20 frames lasting 2000 ms give 10.
        gifFrameRate = gifNumber / (duration / 1000f);
    }

    @Override
    public void draw(Canvas canvas, int frameNumber) {
        StickerLocation s = getNowStickerLocation(frameNumber);
        // Maps elapsed video frames to a GIF frame and wraps to loop. With video at 30 fps and a
        // 20-frame GIF at 10 fps, 75 frames past the start give 75·(10/30) = 25, then 25 % 20 = 5.
        int findex = (int) ((frameNumber - startVideoFrame) * (gifFrameRate / videoFrameRate));
        findex = findex % gifNumber;
        if (s != null) {
            // Decodes only on a change of index; at 10 fps GIF over 30 fps video, three video
            // frames reuse one bitmap.
            if (findex != gifCurrentIndex) {
                if (stickerBmp != null && !stickerBmp.isRecycled()) {
                    stickerBmp.recycle();
                }
                gifCurrentIndex = findex;
                stickerBmp = this.gifDrawable.seekToFrameAndGet(gifCurrentIndex);
            }
            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                // 绘制
                canvas.drawBitmap(stickerBmp, s.matrix, null);
                if (isShowBorder) {
                    // 绘制边框
                    drawBorder(canvas, s.matrix, stickerBmp.getWidth(), stickerBmp.getHeight());
                }

            }
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, int frameNumber) {
        StickerLocation s = getNowStickerLocation(frameNumber);
        int findex = (int) ((frameNumber - startVideoFrame) * (gifFrameRate / videoFrameRate));
        findex = findex % gifNumber;
        if (s != null) {
            if (findex != gifCurrentIndex) {
                if (stickerBmp != null && !stickerBmp.isRecycled()) {
                    stickerBmp.recycle();
                }
                gifCurrentIndex = findex;
                stickerBmp = this.gifDrawable.seekToFrameAndGet(gifCurrentIndex);
            }

            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                // Copies the matrix so the on-screen location is not changed, then scales from the
                // preview canvas width to this canvas: canvasWidth 540 and an output 1080 wide
                // give a scale of 2. No border is drawn here.
                Matrix matrix = new Matrix(s.matrix);
                float scale = (float) canvas.getWidth() / canvasWidth;
                matrix.postScale(scale, scale);
                canvas.drawBitmap(stickerBmp, matrix, null);
            }
        }
    }

    public void setVideoFrameRate(float videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }


    public int getGifNumber() {
        return gifNumber;
    }

    public float getGifFrameRate() {
        return gifFrameRate;
    }
}
