/*
 * Shows decoded video frames in a view, one frame at a time. Frames come in as a Bitmap or as
 * three I420 planes. Each is copied into one owned ARGB bitmap under frameLock, and a redraw is
 * then posted. onDraw reads that bitmap under the same lock. It rotates the frame clockwise by the
 * video's own angle plus the chosen VideoRotation, scales it to fit, and centres it. Call
 * initLayout first so the base angle and the view size are set.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.VideoRotation;

/**
 * 视频层: 把每一帧 I420 数据转成位图, 按视频自带角度加上所选的 VideoRotation 顺时针旋转,
 * 等比缩放后居中画在方形视图里
 */
public class TopPlayView extends View implements VideoPlayObserver {

    /**
     * Guards frameBitmap and argb. The frame producer writes them and onDraw reads them, so both
     * sides must hold this lock.
     */
    private final Object frameLock = new Object();
    private Bitmap frameBitmap;
    private int[] argb;
    /**
     * The video's built-in rotation in degrees. onDraw adds it to the user rotation.
     */
    private int rotateBase;
    private VideoRotation videoRotation = VideoRotation.ROTATE_0;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TopPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param rotateBase 视频自带的旋转角度(度)
     */
    public void initLayout(int videoWidth, int videoHeight, int viewWidth, int viewHeight, int rotateBase) {
        this.rotateBase = rotateBase;
        // The view must already have layout params, because they are changed in place and then set
        // again.
        getLayoutParams().width = viewWidth;
        getLayoutParams().height = viewHeight;
        setLayoutParams(getLayoutParams());
        postInvalidate();
    }

    public void postRotateVideo(VideoRotation rotate) {
        videoRotation = rotate;
        invalidate();
    }

    @Override
    public void updateFrame(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        synchronized (frameLock) {
            prepareFrame(bmp.getWidth(), bmp.getHeight());
            // The source is drawn into the owned bitmap, so the caller's bitmap is not kept once
            // this returns.
            new Canvas(frameBitmap).drawBitmap(bmp, 0, 0, null);
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    public void updateFrameToYUV(ByteBuffer[] yuv, int videoWidth, int videoHeight) {
        if (yuv == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        synchronized (frameLock) {
            prepareFrame(videoWidth, videoHeight);
            ByteBuffer yPlane = yuv[0], uPlane = yuv[1], vPlane = yuv[2];
            int halfWidth = videoWidth / 2;
            for (int j = 0; j < videoHeight; j++) {
                // In I420, each chroma sample covers a 2x2 block, so row j uses chroma row j/2 and
                // column i/2.
                int uvRow = (j / 2) * halfWidth;
                for (int i = 0; i < videoWidth; i++) {
                    // The index is capped at the last entry of the U plane so that a short chroma
                    // plane cannot be read past its end.
                    int uvIndex = Math.min(uvRow + i / 2, uPlane.limit() - 1);
                    // BT.601 有限范围 YUV 转 RGB
                    int c = 298 * ((yPlane.get(j * videoWidth + i) & 0xff) - 16) + 128;
                    int d = (uPlane.get(uvIndex) & 0xff) - 128;
                    int e = (vPlane.get(uvIndex) & 0xff) - 128;
                    int r = clamp((c + 409 * e) >> 8);
                    int g = clamp((c - 100 * d - 208 * e) >> 8);
                    int b = clamp((c + 516 * d) >> 8);
                    argb[j * videoWidth + i] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            frameBitmap.setPixels(argb, 0, videoWidth, 0, 0, videoWidth, videoHeight);
        }
        postInvalidate();
    }

    private void prepareFrame(int width, int height) {
        // The bitmap and the pixel buffer are reallocated only when the frame size changes.
        // Otherwise both are reused for every frame.
        if (frameBitmap == null || frameBitmap.getWidth() != width || frameBitmap.getHeight() != height) {
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            argb = new int[width * height];
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (frameLock) {
            if (frameBitmap == null) {
                return;
            }
            // Each VideoRotation step adds 90 degrees, taken from the constant's ordinal. For
            // example, a base of 90 plus the second constant gives 180.
            int degrees = (rotateBase + videoRotation.ordinal() * 90) % 360;
            // At 90 or 270 degrees the frame's width and height swap on screen, so the fit is
            // computed on the swapped size.
            boolean turned = degrees % 180 != 0;
            float shownWidth = turned ? frameBitmap.getHeight() : frameBitmap.getWidth();
            float shownHeight = turned ? frameBitmap.getWidth() : frameBitmap.getHeight();
            // Fit-inside scaling works like this: a 1280x720 frame turned 90 degrees in a
            // 1080x1080 view shows as 720x1280, so scale = min(1.5, 0.84375) = 0.84375.
            float scale = Math.min(getWidth() / shownWidth, getHeight() / shownHeight);
            matrix.reset();
            // The order matters. The frame is moved so its centre is at the origin, then rotated
            // about that centre, then scaled, and finally moved to the view centre.
            matrix.postTranslate(-frameBitmap.getWidth() / 2f, -frameBitmap.getHeight() / 2f);
            matrix.postRotate(degrees);
            matrix.postScale(scale, scale);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(frameBitmap, matrix, paint);
        }
    }
}
