/*
 * Plays a video file by decoding frames on a dedicated thread and handing each one to registered
 * observers, either as three YUV planes or as an RGB_565 bitmap. setDataSource opens a grabber for
 * video, plus one for audio when sound is on and one for scrub previews when previews are on, then
 * builds and starts the playback thread. The playback thread paces frames against wall-clock time,
 * skipping frames when it falls behind and sleeping when it runs ahead, while an audio thread
 * feeds samples to an audio device whenever the shared play flag is set. Seek requests from the
 * slider and preview positions reach the playback thread through fields and a two-slot queue, and
 * listener callbacks are posted to the Handler created with the player.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.CropVideoData;
import mobi.alriro.ffplayerlib.core.FFmpegFrameGrabber;
import mobi.alriro.ffplayerlib.core.Player;
import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;

/**
 * FFmpegPlayer
 * 基于FFmpeg的视频播放器
 */
public class FFmpegPlayer extends Player {

    /**
     * Kept as passed in, not copied; addPlayObserver adds to this same list, and both draw methods
     * walk it on the playback thread.
     */
    private List<VideoPlayObserver> videoObservers;
    private FFmpegFrameGrabber mFrameGrabber;
    /**
     * Separate grabber on the same path, so audio reads advance their own position; it exists only
     * when isPlayMusic was true at setDataSource.
     */
    private FFmpegFrameGrabber mAudioGrabber;
    /**
     * Preview frames are decoded here so scrubbing never moves the main grabber's read position.
     */
    private FFmpegFrameGrabber mPreviewGrabber;
    private PlayerThread mPlayerThread;
    private AudioThread audioThread;
    private VideoConfig videoConfig;
    /**
     * Holds at most two pending preview frame numbers; setPreviewProgress drops the oldest when
     * full, so the playback thread always reaches the latest slider position.
     */
    private Queue<Integer> previewQueue;
    /**
     * Target frame of a slider seek, stored by setPlayProgress and consumed by the playback loop
     * when isAdjustSeek is set.
     */
    private int adjustFrameNumber;
    private boolean isAdjustSeek;
    private ByteBuffer pixsBuffer;
    private byte[] pixs;
    /**
     * Countdown used by playBackAndPause: decremented once per played frame, and playback pauses
     * when it drops below zero.
     */
    private int backAndPauseNumber;
    private boolean isBackAndPause;
    /**
     * Reused RGB_565 bitmap that receives every decoded frame in non-YUV mode; the loop recreates
     * it if an observer recycled it.
     */
    private Bitmap cacheFrame;
    /**
     * Planes sized for 4:2:0 data: Y is width×height and U and V are a quarter each, e.g. 640×480
     * gives 307200, 76800 and 76800 bytes.
     */
    private byte[][] yuvArray;
    /**
     * Set only after setDataSource has opened the grabbers; play, pause and stop do nothing while
     * it is false.
     */
    private boolean hasInit = false;
    private Handler handler = new Handler();
    private boolean isTest;
    private int videoWidth;
    private int videoHeight;
    //抽帧数据回调的是否是YUV格式数据，否是帧数据
    private boolean isYUVPixel=true;
    //是否播放声音
    private boolean isPlayMusic = true;
    //是否使用预览图
    private boolean isUsePreview = true;
    private boolean isPreview;
    //帧回调时间
    private double frameWaitTime;
    private float frameRate;
    /**
     * A value of -1 makes createPlayThread fill it from the audio grabber; the audio track itself
     * is opened with two channels.
     */
    private int audioChannels;
    private VideoPlayListener playListener;

    /**
     * Opens no source; setDataSource must be called before the player can play.
     */
    public FFmpegPlayer(VideoConfig videoConfig, List<VideoPlayObserver> videoObservers) {

        this.videoObservers = videoObservers;
        this.videoConfig = videoConfig;
        this.previewQueue = new ArrayBlockingQueue<Integer>(2, true);
    }

    /**
     * 初始化播放源需要的参数
     */
    public void setDataSource(String videoPath) {

        // Shuts down a previous source first; because stop returns early when hasInit is false,
        // the explicit releases below cover grabbers left over from an initialisation that failed
        // part way.
        stop();
        curFrameNumber = 0;
        hasInit = false;
        try {
            if (mFrameGrabber != null) {
                mFrameGrabber.stop();
                mFrameGrabber.release();
                mFrameGrabber = null;
            }
            if (isPlayMusic && mAudioGrabber != null) {
                mAudioGrabber.stop();
                mAudioGrabber.release();
                mAudioGrabber = null;
            }
            if (isUsePreview && mPreviewGrabber != null) {
                mPreviewGrabber.stop();
                mPreviewGrabber.release();
                mPreviewGrabber = null;
            }

            mFrameGrabber = new FFmpegFrameGrabber(videoPath);
            if (isPlayMusic) {
                mAudioGrabber = new FFmpegFrameGrabber(videoPath);
            }
            if (isUsePreview) {
                mPreviewGrabber = new FFmpegFrameGrabber(videoPath);
            }
            // In test mode the grabber's thisTest is called before start.
            if (isTest) {
                mFrameGrabber.thisTest();
            }
            // The grabber must be started before its length, frame rate and image size are read
            // below.
            mFrameGrabber.start();
            if (isUsePreview) {
                mPreviewGrabber.start();
            }

            CropVideoData cropVideoData = videoConfig.getRetainCropData();
            // A retained range of 0 to 0 means none was configured, so the whole video becomes the
            // retained part.
            if (cropVideoData.getStartFrameIndex() == 0 && cropVideoData.getEndFrameIndex() == 0) {
                videoConfig.setVideoRetainPart(0, mFrameGrabber.getLengthInFrames());
            }

            //帧率
            double frameRate = mFrameGrabber.getFrameRate();
            this.frameRate = (float) frameRate;
            // For example 30 fps gives 33.33 ms per frame, which frameInterval rounds to 33.
            frameWaitTime = 1000 / frameRate;
            videoConfig.setFrameWaitTime(frameWaitTime);

            //每帧时间
            frameInterval = Math.round(frameWaitTime);
            int width = Math.min(mFrameGrabber.getImageWidth(), mFrameGrabber.getImageHeight());
            Map<String, String> params = new HashMap<String, String>();
            if (width < VideoOutputSize.DPI_320.width) {
                params.put("Video Resolution_minw ", "wdith<320");
            } else if (VideoOutputSize.DPI_320.width >= videoWidth && videoWidth < VideoOutputSize.DPI_480.width) {
                params.put("Video Resolution_minw ", "320<=wdith<480");

            } else if (VideoOutputSize.DPI_480.width >= videoWidth && videoWidth < VideoOutputSize.DPI_640.width) {
                params.put("Video Resolution_minw ", "480<=wdith<640");
            } else if (VideoOutputSize.DPI_640.width >= videoWidth && videoWidth < VideoOutputSize.DPI_720.width) {
                params.put("Video Resolution_minw ", "640<=wdith<720");
            } else if (VideoOutputSize.DPI_720.width >= videoWidth && videoWidth < VideoOutputSize.DPI_1080.width) {
                params.put("Video Resolution_minw ", "720<=wdith<1080");
            } else {
                params.put("Video Resolution_minw ", "wdith>=1080");
            }
            // The audio grabber is started before createPlayThread because that method reads its
            // sample rate.
            if (isPlayMusic) {
                mAudioGrabber.start();
            }
            createPlayThread();
            // Set before the thread starts, because the thread's first seek calls pause and play,
            // which return early while hasInit is false.
            hasInit = true;

            int imageWidth = mFrameGrabber.getImageWidth();
            int imageHeight = mFrameGrabber.getImageHeight();
            videoWidth = imageWidth;
            videoHeight = imageHeight;
            // Frame buffers are allocated before the thread starts since its loop decodes straight
            // into them.
            if (isYUVPixel) {
                yuvArray = new byte[3][];
                yuvArray[0] = new byte[imageWidth * imageHeight];
                yuvArray[1] = new byte[imageWidth * imageHeight / 4];
                yuvArray[2] = new byte[imageWidth * imageHeight / 4];
            } else {
                pixs = new byte[imageWidth * imageHeight * 2];
                cacheFrame = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
            }
            mPlayerThread.start();
            if (isAutoPlay()) {
                play();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void addPlayObserver(VideoPlayObserver videoPlayObserver) {

        videoObservers.add(videoPlayObserver);
    }

    /**
     * Old threads are only flagged to stop, not joined; the new playback thread is returned
     * unstarted and callers start it, while the audio thread is started by the playback thread.
     */
    private void createPlayThread() {


        if (mPlayerThread != null) {
            mPlayerThread.stopRun();
            mPlayerThread = null;

        }
        if (audioThread != null & isPlayMusic) {
            audioThread.stopRun();
            audioThread = null;
        }

        mPlayerThread = new PlayerThread();
        mPlayerThread.setName(videoConfig.getVideoPath());
        mPlayerThread.setPriority(Thread.MAX_PRIORITY);
        if (isPlayMusic) {
            audioThread = new AudioThread();
            //音频
            int audioSampleRate = mAudioGrabber.getSampleRate();
            if (audioChannels == -1) {
                audioChannels = mAudioGrabber.getAudioChannels();
            }

            // Opens the audio device with the grabber's sample rate and a fixed two channels.
            audioThread.initTrack(audioSampleRate, 2);

        }

    }

    /**
     * Returns false only for a null frame; the playback loop then advances one frame and seeks
     * instead of pacing.
     */
    private boolean draw(Bitmap frame) {
        if (frame == null) {
            return false;
        }
        if (videoObservers != null) {
            for (VideoPlayObserver videoObserver : videoObservers) {
                videoObserver.updateFrame(frame);
            }
        }
        return true;
    }

    /**
     * ByteBuffer.wrap shares the arrays rather than copying, so observers see data the next read
     * overwrites and must consume it during the callback; the method always returns true.
     */
    private boolean drawYUV(byte[][] yuvArray) {


        if (videoObservers != null) {
            if (yuvArray != null && yuvArray[0] != null && yuvArray[1] != null && yuvArray[2] != null) {
                ByteBuffer[] byteBuffers = new ByteBuffer[]{
                        ByteBuffer.wrap(yuvArray[0]),
                        ByteBuffer.wrap(yuvArray[1]),
                        ByteBuffer.wrap(yuvArray[2])
                };

                for (VideoPlayObserver videoObserver : videoObservers) {
                    videoObserver.updateFrameToYUV(byteBuffers, videoWidth, videoHeight);
                }

            }
        }
        return true;
    }


    /**
     * Does no drawing and always reports success.
     */
    private boolean drawBlurBg() {


        return true;
    }

    /**
     * 跳转到当前结点模式
     */
    @Override
    public void seek(int curFrameNumber) {

        // Frame numbers beyond the grabber's length are ignored. super.seek stores curFrameNumber,
        // the player pauses while both grabbers are repositioned under their locks, and then play
        // is called, so a seek always ends in playing state.
        if (mFrameGrabber != null && curFrameNumber <= mFrameGrabber.getLengthInFrames()) {
            super.seek(curFrameNumber);
            pause();

            synchronized (mFrameGrabber) {
                try {
                    mFrameGrabber.setFrameNumber(this.curFrameNumber);
                    if (mPlayerThread != null) {
                        // Restarting the pacing clock at the jump keeps the seek from being
                        // counted as lag, which would otherwise trigger frame skipping.
                        mPlayerThread.realTime = System.currentTimeMillis();
                        mPlayerThread.proTime = 0;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (isPlayMusic) {
                synchronized (mAudioGrabber) {
                    //音频
                    try {
                        // The audio grabber is moved to the same frame number so sound follows the
                        // picture.
                        mAudioGrabber.setFrameNumber(this.curFrameNumber);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }


            play();
        }
    }

    /**
     * Does nothing until a source is initialised; the resumePlay callback and clock reset happen
     * only while the playback thread is running.
     */
    @Override
    public void play() {

        if (!hasInit) {
            return;
        }
        super.play();
        if (mPlayerThread != null && mPlayerThread.run) {
            mPlayerThread.realTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.resumePlay();
                    }
                }
            });

        }

        // Leaving preview mode discards any queued preview positions so they are not shown after
        // playback resumes.
        if (isPreview) {
            isPreview = false;
            previewQueue.clear();
        }
    }

    /**
     * The listener's pause callback is posted to the handler, so it runs on the handler's thread
     * after the flag is changed.
     */
    @Override
    public void pause() {

        if (!hasInit) {
            return;
        }
        super.pause();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.pause();
                }
            }
        });
    }

    /**
     * Threads are only flagged to stop; each grabber is released inside its own lock so a loop
     * iteration that holds the lock finishes reading first, and the inner null check covers a
     * release done meanwhile by another thread.
     */
    @Override
    public void stop() {
        if (!hasInit) {
            return;
        }
        super.stop();
        mPlayerThread.stopRun();
        if (isPlayMusic) {
            audioThread.stopRun();
        }
        try {
            if (mFrameGrabber != null) {
                synchronized (mFrameGrabber) {
                    if (mFrameGrabber != null) {
                        mFrameGrabber.stop();
                        mFrameGrabber.release();
                        mFrameGrabber = null;
                    }
                }
            }
            if (isPlayMusic && mAudioGrabber != null) {
                synchronized (mAudioGrabber) {
                    mAudioGrabber.stop();
                    mAudioGrabber.release();
                    mAudioGrabber = null;
                }
            }
            if (isUsePreview && mPreviewGrabber != null) {
                synchronized (mPreviewGrabber) {
                    if (mPreviewGrabber != null) {
                        mPreviewGrabber.stop();
                        mPreviewGrabber.release();
                        mPreviewGrabber = null;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * 播放进度
     */
    public void setPlayProgress(int transFrameNumber) {

        // transFrameNumber is a 0 to 1000 scale over the cropped range: with 300 cropped frames,
        // 500 gives crop frame 150, which getCurFrameFromCrop maps to a frame of the source.
        if (videoConfig == null) {
            return;
        }
        if (mPlayerThread == null) {
            return;
        }
        int playFrameNumber = (int) (videoConfig.getCropFrameNumber() * (transFrameNumber / 1000.0f));
        int curFrameNumber = videoConfig.getCurFrameFromCrop(playFrameNumber);

        // A playback thread whose loop has ended has run false, so fresh threads are created and
        // started before the seek is queued.
        if (!mPlayerThread.run) {
            createPlayThread();
            mPlayerThread.start();
        }

        // The seek itself is deferred to the playback loop, which performs it while holding the
        // grabber lock.
        adjustFrameNumber = curFrameNumber;
        isAdjustSeek = true;
    }

    /**
     * The first call switches to preview mode and pauses normal playback; the same 0 to 1000
     * mapping as setPlayProgress is used.
     */
    public void setPreviewProgress(int transFrameNumber) {

        if (!isPreview) {
            isPreview = true;
            pause();
        }
        int playFrameNumber = (int) (videoConfig.getCropFrameNumber() * (transFrameNumber / 1000.0f));
        int curFrameNumber = videoConfig.getCurFrameFromCrop(playFrameNumber);
        // offer returns false when both slots are taken.
        if (!previewQueue.offer(curFrameNumber)) {
            //队列已满时丢弃最旧的位置,保留最新的
            previewQueue.poll();
            previewQueue.offer(curFrameNumber);
        }

    }

    /**
     * 回退一下暂停
     */
    public void playBackAndPause() {

        // Jumps to the start of the cropped range and then plays frames until the counter runs
        // out: with 5 it counts 4, 3, 2, 1, 0, -1, so playback pauses after the sixth played
        // frame.
        setPlayProgress(0);
        backAndPauseNumber = 5;
        isBackAndPause = true;
    }

    public String getMcoms() {

        // Cropped duration in milliseconds, e.g. 300 frames at 40 ms each gives 12000 ms before
        // formatting.
        double framesCount = videoConfig.getCropFrameNumber();
        double mcoms = framesCount * frameWaitTime;
        return videoConfig.msConvertedMin(mcoms);

    }

    /**
     * 获取视频总时长
     */
    public String getTotalVideMins() {

        // Stays 0 when no source is open.
        long lengthInTime = 0;
        if (mFrameGrabber != null) {
            lengthInTime = mFrameGrabber.getLengthInTime();
        }
        return videoConfig.msConvertedMin(lengthInTime);
    }

    /**
     * 总帧数
     */
    public int getTotalFrameNumber() {
        // Returns 0 when no source is open.
        int lengthInFrames = 0;
        if (mFrameGrabber != null) {
            lengthInFrames = mFrameGrabber.getLengthInFrames();
        }
        return lengthInFrames;
    }

    /**
     * The playback thread reads videoConfig on each pass, so a replacement takes effect on the
     * running loop.
     */
    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public float getFrameRate() {
        return frameRate;
    }

    @Override
    public int getWidth() {
        return videoWidth;
    }

    @Override
    public int getHeight() {
        return videoHeight;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * realTime is the wall-clock start of the current pacing window and proTime the milliseconds
     * of video shown since then; their difference measures lag.
     */
    private class PlayerThread extends BaseThread {
        private long realTime = 0;
        private double proTime = 0;

        /**
         * Seeks to the start of the retained range, which ends in play, announces start, launches
         * the audio thread once, then loops until stopped or the last retained frame is reached.
         */
        @Override
        public void run() {
            super.run();

            try {
                if (videoConfig == null) {
                    return;
                }
                int startFrameIndex = videoConfig.getStartFrameIndex();
                seek(startFrameIndex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playListener != null) {
                            playListener.start();
                        }
                    }
                });
                // The audio thread is started only here, once the first seek has positioned the
                // audio grabber.
                if (isPlayMusic && audioThread != null && !audioThread.isRun()) {
                    try {
                        audioThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mFrameGrabber == null) {
                    return;
                }
                realTime = System.currentTimeMillis();
                while (run && curFrameNumber < videoConfig.getLastFrameIndex()) {
                    // The lock is held for a whole iteration, sleeps included, so seek and stop
                    // from other threads wait for the current frame to finish.
                    synchronized (mFrameGrabber) {
                        // Preview mode decodes the newest queued position from the preview grabber
                        // and then sleeps one interval, polling again even when the queue is
                        // empty.
                        if (isUsePreview && isPreview) {
                            if (previewQueue.peek() != null) {
                                int frameNumber = previewQueue.poll();
                                if (playListener != null) {
                                    playListener.playNowFrameNumber(frameNumber);
                                }
                                mPreviewGrabber.setFrameNumber(frameNumber);
                                if (isYUVPixel) {
                                    mPreviewGrabber.readFrameYUV(yuvArray);
                                    drawYUV(yuvArray);
                                } else {
                                    mPreviewGrabber.readFrameToArray(pixs);
                                    pixsBuffer = ByteBuffer.wrap(pixs);
                                    cacheFrame.copyPixelsFromBuffer(pixsBuffer);
                                    draw(cacheFrame);
                                }
                            }
                            sleepFunc(frameInterval);
                        } else {
                            if (playListener != null) {
                                playListener.playNowFrameNumber(curFrameNumber);
                            }
                            // While paused the clock keeps being reset, so time spent paused is
                            // never counted as lag.
                            if (!play) {
                                sleepFunc(frameInterval);
                                realTime = System.currentTimeMillis();
                                proTime = 0;

                                continue;
                            }

                            // Performs a slider seek requested by setPlayProgress; seek restarts
                            // the clock and resumes playback.
                            if (isAdjustSeek) {
                                isAdjustSeek = false;
                                seek(adjustFrameNumber);
                                adjustFrameNumber = 0;
                                sleepFunc(frameInterval);
                                continue;
                            }


                            boolean isDeleteData = false;
                            // Reaching the first frame of a deleted range jumps to that range's
                            // end frame, so the deleted part is never shown.
                            if (videoConfig.getDeleteCropDatas() != null) {
                                for (CropVideoData deleteCropData : videoConfig.getDeleteCropDatas()) {
                                    if (curFrameNumber == deleteCropData.getStartFrameIndex()) {
                                        seek(deleteCropData.getEndFrameIndex());
                                        sleepFunc(frameInterval);
                                        break;
                                    }
                                }
                            }

                            if (isDeleteData) {
                                //跳转成功后直接跳出当前逻辑
                                continue;
                            }


                            // Taken before decoding so the decode and draw time can be subtracted
                            // from the frame interval.
                            long currentTimeMillis = System.currentTimeMillis();
                            if (play) {
                                boolean isDraw = true;
                                if (isYUVPixel) {
                                    mFrameGrabber.readFrameYUV(yuvArray);
                                    isDraw = drawYUV(yuvArray);
                                } else {
                                    if (pixs != null) {
                                        mFrameGrabber.readFrameToArray(pixs);
                                        pixsBuffer = ByteBuffer.wrap(pixs);
                                    }
                                    if (cacheFrame != null) {
                                        synchronized (cacheFrame) {
                                            // An observer may have recycled the bitmap, which
                                            // cannot be written to, so a new one of the video size
                                            // replaces it.
                                            if (cacheFrame.isRecycled()) {
                                                cacheFrame = Bitmap.createBitmap(videoWidth, videoHeight,
                                                        Bitmap.Config.RGB_565);
                                            }
                                            cacheFrame.copyPixelsFromBuffer(pixsBuffer);
                                            isDraw = draw(cacheFrame);
                                        }
                                    }
                                }
                                //获取当前播放时间，当前帧数
                                if (isDraw) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Progress is reported on a 0 to 1000 scale over the
                                            // cropped range: crop frame 150 of 300 gives 500 and,
                                            // at 40 ms per frame, 6000 ms; curFrameNumber is read
                                            // when the runnable runs, not when it was posted.
                                            if (!isAdjustSeek && playListener != null && mFrameGrabber != null) {
                                                int cropFrame = videoConfig.getCropFrameFromCur(curFrameNumber);
                                                playListener.playProgress((int) ((float) cropFrame / videoConfig.getCropFrameNumber() * 1000.0F));
                                                double framesCount = cropFrame;
                                                double mcoms = framesCount * frameWaitTime;
                                                playListener.playTime(videoConfig.msConvertedMin(mcoms));
                                            }
                                        }
                                    });
                                    curFrameNumber++;
                                    // Base wait is the interval minus work time, e.g. 33 − 10
                                    // gives 23 ms.
                                    long used = System.currentTimeMillis() - currentTimeMillis;
                                    long needWaitTime = frameInterval - used;
                                    if (needWaitTime < 0) {
                                        needWaitTime = 0;
                                    }
                                    proTime += frameWaitTime;
                                    long realUsed = System.currentTimeMillis() - realTime;

                                    //当前时间 和 真实时间 之差 ，大于等于 1/wait 需要缓冲 等待时间
                                    //否则,跳跃视频帧
                                    long lag = realUsed - (long) proTime;
                                    if (lag > 0 && lag <= frameWaitTime) {
                                        needWaitTime -= lag;
                                        //延时
                                        if (needWaitTime < 0) {
                                            needWaitTime = 0;
                                        }
                                    } else if (lag > frameWaitTime) {
                                        int i = Math.round((float) (lag / frameWaitTime));
                                        for (int j = 0; j <= i + 1; j++) {
                                            mFrameGrabber.skipFrame();
                                            proTime += frameWaitTime;
                                            curFrameNumber++;
                                        }
                                        needWaitTime = 0;
                                    } else if (lag < 0) {
                                        needWaitTime += Math.abs(lag);
                                    }
                                    // With looping on, reaching the end of the retained range
                                    // seeks back to its start instead of letting the loop end.
                                    if (isLooping() && curFrameNumber >= videoConfig.getLastFrameIndex()) {
                                        seek(videoConfig.getStartFrameIndex());
                                        continue;
                                    }
                                    if (needWaitTime != 0) {
                                        sleepFunc(needWaitTime);
                                    }
                                } else {
                                    // A frame that could not be drawn is passed over by advancing
                                    // one and seeking there.
                                    curFrameNumber++;
                                    seek(curFrameNumber);
                                }

                                if (isBackAndPause) {
                                    backAndPauseNumber--;
                                    if (backAndPauseNumber < 0) {
                                        isBackAndPause = false;
                                        pause();
                                    }
                                }
                            }
                        }
                    }

                }
                // Reached after the loop ends, whether by stop, by playing to the last frame or by
                // the early returns inside the try.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playListener != null) {
                            playListener.stop();
                        }
                    }
                });

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Clearing both flags makes isRun false, lets the audio loop exit and lets
            // setPlayProgress detect that new threads are needed.
            run = false;
            if (audioThread != null) {
                audioThread.run = false;
            }


            Log.i("MyData", " stop " + getName());
        }
    }

    /**
     * The run flag is volatile because it is written by the player's methods and read by the
     * thread loops.
     */
    private class BaseThread extends Thread {
        protected volatile boolean run = false;

        /**
         * run 函数的延时
         */
        protected void sleepFunc(long l) {
            // Interrupts are printed and swallowed, so a sleep can end early without stopping the
            // loop.
            try {
                Thread.sleep(l);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }

        /**
         * run is set before the thread starts so the loop condition already holds and isRun
         * reports true immediately.
         */
        @Override
        public synchronized void start() {
            run = true;
            super.start();
        }

        public boolean isRun() {
            return run;
        }

        /**
         * Only clears the flag; the loop exits at its next check, with no interrupt and no join.
         */
        public void stopRun() {
            run = false;
        }
    }

    /**
     * Reads audio samples from the audio grabber and writes them to the audio device while the
     * player's play flag is set.
     */
    private class AudioThread extends BaseThread {
        private AudioDevice audioDevice;
        private Queue<Buffer> buffers;

        public AudioThread() {
            buffers = new LinkedList<>();
        }

        /**
         * Must be called before start, since run writes to audioDevice without a null check.
         */
        public void initTrack(int audioSampleRate, int audioChannels) {
            audioDevice = new AudioDevice(audioSampleRate, audioChannels);

        }

        public AudioDevice getAudioDevice() {
            return audioDevice;
        }

        @Override
        public void run() {
            super.run();

            // Waits one frame interval before reading the first sample.
            sleepFunc(frameInterval);

            while (run) {
                if (!play) {
                    sleepFunc(frameInterval);
                    continue;
                }
                if (mAudioGrabber == null) {
                    continue;
                }
                synchronized (mAudioGrabber) {
                    try {
                        // play is checked again inside the lock because a pause may have happened
                        // while this thread waited for a seek to release it.
                        if (!play) {
                            continue;
                        }
                        byte[] b;
                        // A null sample writes nothing; the 10 ms sleep follows every read attempt
                        // either way.
                        if ((b = mAudioGrabber.readSample()) != null) {
                            audioDevice.writeSamples(b);
                        }
                        sleepFunc(10);

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        /**
         * The queue methods synchronise on the queue itself, so they can be called from threads
         * other than this one.
         */
        public int size() {
            synchronized (buffers) {
                return buffers.size();
            }
        }

        public Buffer poll() {
            synchronized (buffers) {
                return buffers.poll();
            }
        }

        public void offer(Buffer e) {
            synchronized (buffers) {
                buffers.offer(e);
            }
        }

        /**
         * Copies float data, rewound to position zero, into freshly allocated arrays before
         * queueing, so queued data does not share storage with the caller's buffers; offer takes
         * the same monitor again, which Java permits.
         */
        public void write(Buffer[] samples) {
            synchronized (buffers) {
                for (int i = 0; i < samples.length; i++) {
                    FloatBuffer fb = (FloatBuffer) samples[0];
                    fb.rewind();
                    float[] data = new float[fb.capacity()];
                    fb.get(data);
                    offer(FloatBuffer.wrap(data));
                }
            }
        }

        /**
         * Also releases the audio device, so the thread must not be restarted after this.
         */
        @Override
        public void stopRun() {
            super.stopRun();
            if (audioDevice != null) {
                audioDevice.release();
            }
        }
    }

    /**
     * 默认抽帧data返回yuv数据
     */
    public void setYUVPixel(boolean YUVPixel) {
        // Must be set before setDataSource, which allocates only the buffers of the chosen format
        // that the playback loop then uses.
        isYUVPixel = YUVPixel;
    }

    /**
     * 设置是否声音
     */
    public void setPlayMusic(boolean playMusic) {
        // Read by setDataSource to decide whether to open the audio grabber, and later by seek and
        // stop, so it should not change while a source is open.
        isPlayMusic = playMusic;
    }

    /**
     * 设置是否使用预览功能
     */
    public void setUsePreview(boolean usePreview) {
        // Read by setDataSource to decide whether to open the preview grabber, and by the playback
        // loop to enter preview mode.
        isUsePreview = usePreview;
    }

    public VideoPlayListener getPlayListener() {
        return playListener;
    }



    public void setPlayListener(VideoPlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Pass -1 to have createPlayThread take the channel count from the source.
     */
    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    /**
     * Makes the next setDataSource call thisTest on the main grabber before starting it.
     */
    public void setTest() {
        this.isTest = true;
    }
}
