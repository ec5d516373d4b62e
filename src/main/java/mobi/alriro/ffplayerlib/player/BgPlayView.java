/*
 * Draws video frames as a background filling the view. Frames arrive as YUV planes and pass
 * through a YUV-to-RGB filter and then a Gaussian blur, and both filters share one 4x4 transform
 * that rotates, scales and can mirror the picture. initLayout must run first, because it builds
 * that transform, both filters and the group that is shown; the other methods only change these.
 * setBackgroundRes picks the mode. A blur resource lets frames through and sets the blur size. A
 * colour resource swaps in a plain filter that shows a small solid-colour bitmap, and incoming
 * frames are then ignored.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.VideoRotation;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;

public class BgPlayView extends GPUImageView implements VideoPlayObserver {

    private float videoWidth, videoHeight, viewWidth, viewHeight;
    private BackgroundRes backgroundRes;
    private GPUImageYUV420PFilter yuvFilter;
    private GPUImageGaussianBlurFilter blurFilter;
    private Bitmap bgBitmap, drawBitmap;
    private Handler handler = new Handler();
    private VideoRotation videoRotation = VideoRotation.ROTATE_0;
    private float scaleWidth = 1f, scaleHeight = 1f;
    /**
     * Height divided by width, for the video and for the view; initShowScale compares the two to
     * decide which side fits.
     */
    private float scaleVideoHW = 1f, scaleViewHW = 1f;
    private float[] transform;
    /**
     * rotateBase is the angle in degrees given to initLayout; videoRotate is the angle last chosen
     * in postRotateVideo.
     */
    private int videoRotate, rotateBase;
    /**
     * The colour resource whose fill is in bgBitmap. setBackgroundRes compares by identity, so
     * passing the same object again reuses the bitmap.
     */
    private BackgroundRes lastBackgroundColorRes;
    /**
     * The YUV-then-blur group built by initLayout, kept so it can be reinstalled after a colour
     * background replaced it.
     */
    private GPUImageFilter showFilter;

    public BgPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * Sizes the view to viewWidth x viewHeight and builds the filter chain. When rotateBase is not
     * 0, the frame size is swapped and the transform starts with a turn of rotateBase + 180
     * degrees about z; for example, 90 gives 270, the same angle postRotateVideo uses for
     * ROTATE_0.
     */
    public void initLayout(int width, int height, int viewWidth, int viewHeight, int rotateBase) {
        transform = new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f};

        if (rotateBase == 0) {
            //默认的测量宽高是未旋转的
            videoWidth = width;
            videoHeight = height;
        } else {
            //默认的测量宽高是旋转后的
            videoHeight = width;
            videoWidth = height;
            width = (int) videoWidth;
            height = (int) videoHeight;
            Matrix.rotateM(transform, 0, rotateBase + 180, 0, 0, 1);
        }
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // The ratios use the possibly swapped size: 1920x1080 with rotateBase 90 becomes
        // 1080x1920, so scaleVideoHW is 1920/1080 ≈ 1.78.
        scaleVideoHW = height / (float) width;
        scaleViewHW = viewHeight / (float) viewWidth;

        getLayoutParams().width = viewWidth;
        getLayoutParams().height = viewHeight;
        setLayoutParams(getLayoutParams());

        initShowScale(rotateBase);

        // rotateM and scaleM both multiply on the right, so the scale acts on coordinates before
        // the rotation.
        Matrix.scaleM(transform, 0, scaleWidth, scaleHeight, 1);

        GPUImageFilterGroup group = new GPUImageFilterGroup();
        showFilter = group;
        // Uses texture units 5 to 7, one for each plane passed to buildTextures in
        // updateFrameToYUV.
        yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
        blurFilter = new GPUImageGaussianBlurFilter(6f);
        group.addFilter(yuvFilter);
        group.addFilter(blurFilter);


        // Both filters get the same transform, so the blur stays aligned with the frame.
        yuvFilter.setTransform(transform);
        blurFilter.setTransform(transform);

        setFilter(showFilter);

        // Stored last; postRotateVideo and postMirrorVideo read it to pick their angles and flip
        // axis.
        this.rotateBase = rotateBase;
    }

    /**
     * Works out a stretch factor for each axis. When the view is relatively wider (scaleViewHW ≤
     * scaleVideoHW) it fits by height and stretches the other axis; otherwise it fits by width.
     * Example with video 1080x1920, view 1080x1080 and rotateBase 0: 1.0 ≤ 1.78, so s = 1080/1920
     * = 0.5625, scaleHeight = 1080/(0.5625·1080) ≈ 1.78 and scaleWidth = 1. For 90 or 270 the
     * factor goes on the other axis.
     */
    private void initShowScale(int rotateBase) {
        if (scaleViewHW <= scaleVideoHW) {
            float s = viewHeight / videoHeight;
            if (rotateBase != 0 && rotateBase != 180) {
                scaleHeight = 1f;
                scaleWidth = viewWidth / (s * videoWidth);
            } else {
                scaleWidth = 1f;
                scaleHeight = viewWidth / (s * videoWidth);
            }
        } else {
            float s = viewWidth / videoWidth;
            if (rotateBase != 0 && rotateBase != 180) {
                scaleWidth = 1f;
                scaleHeight = viewHeight / (s * videoHeight);
            } else {
                scaleHeight = 1f;
                scaleWidth = viewHeight / (s * videoHeight);
            }
        }
    }

    /**
     * Bitmap frames are ignored; only the YUV path feeds this view.
     */
    @Override
    public void updateFrame(Bitmap bmp) {

    }

    @Override
    public void updateFrameToYUV(ByteBuffer[] yuv, int frameWidth, int frameHeight) {
        // Frames are uploaded only in blur mode and only once initLayout has created yuvFilter; in
        // colour mode they are dropped.
        if (yuvFilter != null && backgroundRes instanceof BlurBackgroundRes) {
            yuvFilter.buildTextures(yuv[0], yuv[1], yuv[2], frameWidth, frameHeight);
            mGPUImage.requestRender();
        }
    }


    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        // The outgoing colour resource is remembered before it is replaced, so switching colour →
        // blur → the same colour reuses bgBitmap.
        if (this.backgroundRes instanceof ColorBackgroundRes) {
            this.lastBackgroundColorRes = this.backgroundRes;
        }
        this.backgroundRes = backgroundRes;
        if (backgroundRes instanceof BlurBackgroundRes) {
            // setBgBlurSize also reinstalls the YUV/blur group, replacing the plain filter that a
            // colour background set.
            setBgBlurSize(((BlurBackgroundRes) backgroundRes).getBlurRadius());
        } else if (backgroundRes instanceof ColorBackgroundRes) {
            //纯色背景
            setFilter(new GPUImageNoFilter());
            // A new 60x60 ARGB_4444 bitmap filled with the colour is made only for a different
            // resource object, and the old bitmap is recycled first.
            if (lastBackgroundColorRes != backgroundRes) {
                lastBackgroundColorRes = backgroundRes;
                int size = 60;
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    bgBitmap.recycle();
                }
                Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(b);
                canvas.drawColor(((ColorBackgroundRes) backgroundRes).getColor());
                bgBitmap = b;
            }

            // Shown through the plain filter installed above.
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                mGPUImage.setImage(bgBitmap);
            }

        }
        // A render is requested in every case; a resource that is neither subtype only changes the
        // stored field.
        mGPUImage.requestRender();
    }

    /**
     * 设置实时旋转的MV数据
     *
     * @param rotate
     */
    public void postRotateVideo(VideoRotation rotate) {
        // Ignored unless the background is blur. The transform is rebuilt from identity, so an
        // earlier postMirrorVideo flip is lost.
        if (backgroundRes instanceof BlurBackgroundRes) {
            videoRotation = rotate;

            transform = new float[]{
                    1.0f, 0.0f, 0.0f, 0.0f,
                    0.0f, 1.0f, 0.0f, 0.0f,
                    0.0f, 0.0f, 1.0f, 0.0f,
                    0.0f, 0.0f, 0.0f, 1.0f};
            // With rotateBase 0, ROTATE_90 becomes 270 and ROTATE_270 becomes 90. Otherwise
            // ROTATE_0 and ROTATE_180 map to 180 and 0, and rotateBase is added; for example,
            // rotateBase 90 with ROTATE_90 gives 180.
            if (rotateBase == 0) {
                switch (rotate) {
                    case ROTATE_0:
                        videoRotate = 0;
                        break;
                    case ROTATE_90:
                        videoRotate = 270;
                        break;
                    case ROTATE_180:
                        videoRotate = 180;
                        break;
                    case ROTATE_270:
                        videoRotate = 90;
                        break;
                }
                Matrix.rotateM(transform, 0, videoRotate, 0, 0, 1);
            } else {
                switch (rotate) {
                    case ROTATE_0:
                        videoRotate = 180;
                        break;
                    case ROTATE_90:
                        videoRotate = 90;
                        break;
                    case ROTATE_180:
                        videoRotate = 0;
                        break;
                    case ROTATE_270:
                        videoRotate = 270;
                        break;
                }
                Matrix.rotateM(transform, 0, videoRotate + rotateBase, 0, 0, 1);
            }

            // Its inputs are the same as in initLayout, so the factors come out unchanged; they
            // are applied again because the transform was rebuilt.
            initShowScale(rotateBase);

            Matrix.scaleM(transform, 0, scaleWidth, scaleHeight, 1);


            if (blurFilter != null && yuvFilter != null) {
                yuvFilter.setTransform(transform);
                blurFilter.setTransform(transform);
            }

            setFilter(showFilter);
            // Besides the immediate request below, a second render is posted 50 ms later through
            // the Handler made when the view was built.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGPUImage != null) {
                        mGPUImage.requestRender();
                    }
                }
            }, 50);
            mGPUImage.requestRender();
        }
    }

    /**
     * Has no effect before initLayout. After setting the size it reinstalls showFilter, which also
     * replaces a plain colour filter.
     */
    public void setBgBlurSize(int size) {
        if (blurFilter != null && showFilter != null) {
            blurFilter.setBlurSize(size);
            setFilter(showFilter);
        }
    }

    /**
     * Flips on top of the current transform, so two calls cancel out. It works in any background
     * mode but needs initLayout to have built the transform. With rotateBase 0 it flips x;
     * otherwise it flips y.
     */
    public void postMirrorVideo() {
        if (rotateBase == 0) {
            Matrix.scaleM(transform, 0, -1, 1, 1);
        } else {
            Matrix.scaleM(transform, 0, 1, -1, 1);
        }

        if (blurFilter != null && yuvFilter != null) {
            yuvFilter.setTransform(transform);
            blurFilter.setTransform(transform);
        }

        mGPUImage.requestRender();
    }

}
