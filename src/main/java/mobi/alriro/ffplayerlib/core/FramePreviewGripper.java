/*
 * Grabs up to eight preview thumbnails from a video on a background thread and passes them to a
 * listener. The constructor opens a grabber on the configured path and sizes a pixel array and an
 * RGB_565 bitmap to the video. startGripper then runs GripperRunnable, which seeks, skips, reads,
 * scales and rotates each frame. It then stops and releases the grabber, nulls the field and
 * reports the list. showHeight stays 0 unless setShowSize is called before the run.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 截取视频的帧预览图
 */
public class FramePreviewGripper {

    private FFmpegFrameGrabber mFrameGrabber;
    private int curFrameNumber = 0;
    private FrameGripperListener frameGripperListener;
    private Bitmap cacheFrame;
    private VideoConfig videoConfig;
    private int showWidth;
    private int showHeight;
    private byte[] pixs;
    private ByteBuffer pixsBuffer;


    public FramePreviewGripper(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
        setDataSource(videoConfig.getVideoPath());
    }

    /**
     * If opening throws, the exception is only printed. On the first call cacheFrame then stays
     * null, so the run skips its loop and reports an empty list.
     */
    private void  setDataSource(String videoPath){
        //创建需要的ffmpegController对象需要预留出相应的时间
        try {
            if(mFrameGrabber!=null){
                mFrameGrabber.stop();
                mFrameGrabber.release();
                mFrameGrabber = null;
            }
            mFrameGrabber = new FFmpegFrameGrabber(videoPath);
            mFrameGrabber.start();
            int imageWidth = mFrameGrabber.getImageWidth();
            int imageHeight = mFrameGrabber.getImageHeight();
            // Two bytes per pixel matches RGB_565, so the array fills the bitmap exactly. For
            // example, 640x480 gives 614400 bytes.
            pixs = new byte[imageWidth*imageHeight*2];
            cacheFrame =Bitmap.createBitmap(imageWidth,imageHeight,Bitmap.Config.RGB_565);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void startGripper(FrameGripperListener frameGripperListener) {
        this.frameGripperListener = frameGripperListener;
        new Thread(new GripperRunnable()).start();
    }

    private class GripperRunnable implements Runnable {

        @Override
        public void run() {
            // seek locks on the same grabber, so calls from other threads wait until the whole
            // batch is done.
            synchronized (mFrameGrabber) {
                List<Bitmap> list = new ArrayList<>();
                curFrameNumber = videoConfig.getStartFrameIndex();
                // A start index of 0 becomes frame 30 when the last frame index is at least 30.
                if (curFrameNumber == 0 && videoConfig.getLastFrameIndex() >= 30) {
                    curFrameNumber = 30;
                }
                int maxFrameNum = 8;
                //预览帧数(视频无法打开时没有缓冲图,不截取)
                for (int i = 0; i < maxFrameNum && cacheFrame != null; i++) {
                    seek(curFrameNumber);
                    //跳过6帧
                    for(int j=0;j<6;j++){
                        mFrameGrabber.skipFrame();
                    }
                    mFrameGrabber.readFrameToArray(pixs);
                    // copyPixelsFromBuffer advances the buffer position, so a fresh wrap each pass
                    // starts reading at 0.
                    pixsBuffer = ByteBuffer.wrap(pixs);
                    Log.i("MyData"," pixsle "+pixs.length + " curFrameNumber "+curFrameNumber);
                    cacheFrame.copyPixelsFromBuffer(pixsBuffer);
                    Bitmap drawBmp = draw(cacheFrame);
                    if(drawBmp != null){
                        list.add(Bitmap.createBitmap(drawBmp));
                    }
                    // Integer division happens before the multiply. For example, a crop of 400
                    // frames gives (400-6)/8 = 49, so the targets are 49, 98 and so on. Each is
                    // then mapped through getCurFrameFromCrop. Subtracting 6 leaves room for the
                    // frames skipped after each seek.
                    curFrameNumber = (videoConfig.getCropFrameNumber() - 6) / maxFrameNum * (i + 1);
                    curFrameNumber = videoConfig.getCurFrameFromCrop(curFrameNumber);
                }

                // The grabber is released here, so each instance yields at most one batch.
                mFrameGrabber.stop();
                mFrameGrabber.release();
                mFrameGrabber = null;

                if (frameGripperListener != null) {
                    frameGripperListener.gripperFinish(list);
                }
            }
        }

    }


    private Bitmap draw(Bitmap cacheFrame){
        //获取缩略图
        Bitmap cutFrame = BitmapUtil.sampeMinZoomFromBitmap(cacheFrame,showHeight);
        Bitmap rotate = cutFrame;

        //处理是否反转
        if (videoConfig.getRotate() != 0) {
            rotate = rotateBitmap(cutFrame, videoConfig.getRotate());
        }
        return rotate;
    }

    public void seek(int number) {
        synchronized (mFrameGrabber) {
            // Frame numbers past the grabber's length are ignored, and the current position is
            // kept.
            if (number <= mFrameGrabber.getLengthInFrames()) {
                try {
                    mFrameGrabber.setFrameNumber(number);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    public interface FrameGripperListener {
        void gripperFinish(List<Bitmap> bitmapList);
    }

    public void setShowSize(int showWidth, int showHeight) {
        this.showWidth = showWidth;
        this.showHeight = showHeight;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // The rotation is about the bitmap's centre with filtering on. The source is recycled
            // afterwards, so callers keep only the returned bitmap.
            Bitmap rotateBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (bitmap != null) {
                bitmap.recycle();
            }
            return rotateBmp;
        }
        return bitmap;
    }
}
