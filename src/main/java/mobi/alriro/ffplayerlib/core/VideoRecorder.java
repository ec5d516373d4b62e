/*
 * Renders the kept frames of a source video into a new square MP4, optionally carrying the
 * original sound along. startCodeing runs coding on a worker thread, which computes the kept frame
 * ranges with getRetainParts, decodes each frame as RGB565, composes it in drawFrame and hands the
 * pixels to the recorder, writing audio up to each frame's time. Progress and end callbacks are
 * posted to the main thread through one Handler. The isCoding flag, shared between caller and
 * worker, is the only way to cancel.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.OriginalMusicRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.filter.cpu.normal.FastBlurFilterNative;

/**
 * 视频编码保存
 * 按VideoConfig把原视频的保留部分(去掉删除区段)逐帧合成为正方形视频:
 * 背景(纯色或模糊)+ 居中适配并旋转的视频帧 + 贴纸, 原声一并写入, 输出mp4
 */
public class VideoRecorder {

    private static final int AV_CODEC_ID_H264 = 28;
    private static final int AV_CODEC_ID_AAC = 86018;

    private VideoConfig videoConfig;
    private Handler handler;
    /**
     * Set by startCodeing and cleared by stopCodeing; the worker checks it before each frame, and
     * its final value picks between stop, codingFailed and no callback.
     */
    private volatile boolean isCoding;
    private long lengthInTime;
    /**
     * Blur background buffers, allocated on the first blurred frame and reused for later frames of
     * the same size.
     */
    private Bitmap bgBitmap;
    private int[] bgPixels;

    /**
     * @param videoConfig 视频配置
     * @param isCreatePath 是否先生成新的输出路径(带时间戳)
     */
    public VideoRecorder(VideoConfig videoConfig, boolean isCreatePath) {
        this.videoConfig = videoConfig;
        if (isCreatePath) {
            videoConfig.createVideoPath();
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 在工作线程中编码, start / codingProgress(0..1000) / stop (失败时 codingFailed) 在主线程回调
     */
    public void startCodeing(final VideoCodingListener listener) {
        // Set on the caller's thread before the worker starts, so a stopCodeing made right after
        // this call is not lost.
        isCoding = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A finished run posts stop; an unfinished run posts codingFailed only while
                // isCoding is still true, so a run cancelled by stopCodeing gets neither.
                boolean finished = coding(listener);
                if (finished && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.stop();
                        }
                    });
                } else if (isCoding && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.codingFailed();
                        }
                    });
                }
            }
        });
        thread.setName("VideoRecorder");
        thread.start();
    }

    /**
     * 提前结束编码, 未完成的输出文件被删除, 不再回调stop
     */
    public void stopCodeing() {
        isCoding = false;
    }

    /**
     * 保存后视频的长度(ms)
     */
    public long getLengthInTime() {
        return lengthInTime;
    }

    private boolean coding(final VideoCodingListener listener) {
        String outPath = videoConfig.getVideoOutPath();
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(videoConfig.getVideoPath());
        FFmpegFrameGrabber audioGrabber = null;
        FFmpegFrameRecorder recorder = null;
        boolean finished = false;
        try {
            grabber.start();
            int width = grabber.getImageWidth();
            int height = grabber.getImageHeight();
            double frameRate = grabber.getFrameRate();
            // An unreadable input reports zero size or rate and is turned into a failed run here.
            if (width <= 0 || height <= 0 || frameRate <= 0) {
                throw new IllegalStateException("cannot read " + videoConfig.getVideoPath());
            }
            CropVideoData retain = videoConfig.getRetainCropData();
            // A 0..0 retain range is taken as unset and widened to the whole clip before the parts
            // are computed.
            if (retain.getStartFrameIndex() == 0 && retain.getEndFrameIndex() == 0) {
                videoConfig.setVideoRetainPart(0, grabber.getLengthInFrames());
            }
            List<CropVideoData> parts = getRetainParts();
            int total = 0;
            for (CropVideoData part : parts) {
                total += part.getOffset();
            }

            // Rounds the output side down to an even number, for example 721 to 720; the output is
            // always size by size.
            int size = videoConfig.getOutputSize().width / 2 * 2;
            recorder = new FFmpegFrameRecorder(outPath, size, size);
            recorder.setFormat("mp4");
            recorder.setVideoCodec(AV_CODEC_ID_H264);
            recorder.setFrameRate(frameRate);
            recorder.setVideoBitrate(videoConfig.getOutputSize().bitRate);
            int sampleRate = 0;
            // Audio is written only when the original music is chosen and the source has audio;
            // otherwise sampleRate stays 0, which keeps every audio target below at 0.
            if (videoConfig.getMusicRes() instanceof OriginalMusicRes
                    && grabber.getAudioChannels() > 0 && grabber.getSampleRate() > 0) {
                // A second grabber on the same file reads the audio, so audio reads do not move
                // the video grabber's position.
                audioGrabber = new FFmpegFrameGrabber(videoConfig.getVideoPath());
                audioGrabber.start();
                sampleRate = audioGrabber.getSampleRate();
                recorder.setAudioCodec(AV_CODEC_ID_AAC);
                recorder.setAudioChannels(audioGrabber.getAudioChannels());
                recorder.setSampleRate(sampleRate);
            }
            // listener.start is posted only once the recorder has started, so a recorder that
            // fails to start ends in codingFailed with no start.
            recorder.startUnsafe();
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.start();
                    }
                });
            }

            // RGB565 takes 2 bytes per pixel, which is the buffer size the pixel copies below
            // need.
            byte[] pixs = new byte[width * height * 2];
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            byte[] outPixs = new byte[size * size * 2];
            Bitmap outBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(outBitmap);
            int rotate = getRotateDegree();

            int index = 0;
            int lastProgress = -1;
            long samples = 0;
            int block = 0;
            coding:
            for (CropVideoData part : parts) {
                // Both grabbers jump to the part's first frame, so a deleted range's audio is
                // skipped along with its frames.
                grabber.setFrameNumber(part.getStartFrameIndex());
                if (audioGrabber != null) {
                    audioGrabber.setFrameNumber(part.getStartFrameIndex());
                }
                // Audio sample count at which this part must stop, counted across all parts; at
                // 44100 Hz and 25 fps, a first part of 25 frames ends at 44100 samples.
                long partEndSamples = Math.round((index + part.getOffset()) * (double) sampleRate / frameRate);
                boolean audioEnd = false;
                for (int f = part.getStartFrameIndex(); f < part.getEndFrameIndex(); f++) {
                    // A stop request leaves both loops through the coding label.
                    if (!isCoding) {
                        break coding;
                    }
                    grabber.readFrameToArray(pixs);
                    frame.copyPixelsFromBuffer(ByteBuffer.wrap(pixs));
                    drawFrame(canvas, frame, size, rotate, f);
                    outBitmap.copyPixelsToBuffer(ByteBuffer.wrap(outPixs));
                    recorder.recordImage(outPixs);
                    index++;

                    //写入到当前帧为止的原声
                    long target = Math.round(index * (double) sampleRate / frameRate);
                    // Reads blocks until the output holds as many samples as the video time so
                    // far: at 44100 Hz and 25 fps, frame 1 needs 1764 samples and frame 2 needs
                    // 3528. A null or empty block ends this part's audio.
                    while (audioGrabber != null && !audioEnd && samples < target) {
                        byte[][] data = audioGrabber.readSampleData();
                        if (data == null || data.length == 0 || data[0] == null) {
                            audioEnd = true;
                            break;
                        }
                        // Each 4 bytes of the first plane count as one sample.
                        int n = data[0].length / 4;
                        // A block running past the part end is cut in every plane to the samples
                        // left; for example, at 43000 samples with a 2048-sample block and an end
                        // of 44100, it keeps 1100.
                        if (samples + n > partEndSamples) {
                            n = (int) (partEndSamples - samples);
                            for (int c = 0; c < data.length; c++) {
                                data[c] = Arrays.copyOf(data[c], n * 4);
                            }
                        }
                        if (n > 0) {
                            recorder.putSameleArray(block++, 0, data);
                            samples += n;
                        }
                    }

                    // Progress in thousandths of the frames to write; 30 of 60 gives 500. It is
                    // posted only when the value changes.
                    final int progress = total > 0 ? (int) (index * 1000L / total) : 1000;
                    if (progress != lastProgress && listener != null) {
                        lastProgress = progress;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.codingProgress(progress);
                            }
                        });
                    }
                }
            }
            // A stop request that arrives after the last frame still counts as unfinished.
            finished = isCoding;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The recorder and both grabbers are closed on every path, exceptions included, before
            // an unfinished output file is deleted.
            if (recorder != null) {
                recorder.stop();
            }
            grabber.stop();
            grabber.release();
            if (audioGrabber != null) {
                audioGrabber.stop();
                audioGrabber.release();
            }
        }
        if (!finished) {
            new File(outPath).delete();
            return false;
        }
        // The saved length is read back from the written file.
        FFmpegFrameGrabber outGrabber = new FFmpegFrameGrabber(outPath);
        outGrabber.start();
        lengthInTime = outGrabber.getLengthInTime();
        outGrabber.stop();
        outGrabber.release();
        return true;
    }

    /**
     * 保留区段去掉删除区段后的各个区段 [start, end)
     */
    private List<CropVideoData> getRetainParts() {
        // Starts from the single retain range and cuts each delete range out of every current part
        // in turn.
        List<CropVideoData> parts = new ArrayList<>();
        int start = videoConfig.getStartFrameIndex();
        int end = videoConfig.getLastFrameIndex();
        parts.add(new CropVideoData(start, end));
        if (videoConfig.getDeleteCropDatas() == null) {
            return parts;
        }
        for (CropVideoData del : videoConfig.getDeleteCropDatas()) {
            List<CropVideoData> rest = new ArrayList<>();
            for (CropVideoData part : parts) {
                // Keeps the piece before the deleted range; for example, part [0,50) with delete
                // [10,20) keeps [0,10).
                if (del.getStartFrameIndex() > part.getStartFrameIndex()) {
                    rest.add(new CropVideoData(part.getStartFrameIndex(),
                            Math.min(part.getEndFrameIndex(), del.getStartFrameIndex())));
                }
                // Keeps the piece after it; the same example keeps [20,50). A delete range outside
                // the part passes one test with the whole part, and one covering the part passes
                // neither, so the part is dropped.
                if (del.getEndFrameIndex() < part.getEndFrameIndex()) {
                    rest.add(new CropVideoData(Math.max(part.getStartFrameIndex(), del.getEndFrameIndex()),
                            part.getEndFrameIndex()));
                }
            }
            parts = rest;
        }
        // Drops pieces with no frames, such as one left from an empty or reversed retain range.
        List<CropVideoData> rs = new ArrayList<>();
        for (CropVideoData part : parts) {
            if (part.getOffset() > 0) {
                rs.add(part);
            }
        }
        return rs;
    }

    /**
     * 视频本身的矫正角度加上用户选择的旋转(顺时针)
     */
    private int getRotateDegree() {
        int r = videoConfig.getRotate();
        switch (videoConfig.getVideoRotation()) {
            case ROTATE_90:
                r += 90;
                break;
            case ROTATE_180:
                r += 180;
                break;
            case ROTATE_270:
                r += 270;
                break;
            default:
                break;
        }
        // Normalises to 0..359 even for negative sums: -90 gives 270, and 450 gives 90.
        return (r % 360 + 360) % 360;
    }

    /**
     * 绘制一帧: 背景, 居中适配的视频帧, 贴纸
     */
    private void drawFrame(Canvas canvas, Bitmap frame, int size, int rotate, int frameNumber) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // At 90 or 270 degrees the frame's width and height swap on screen, so fitting uses the
        // turned sizes.
        boolean turned = rotate == 90 || rotate == 270;
        float showW = turned ? frame.getHeight() : frame.getWidth();
        float showH = turned ? frame.getWidth() : frame.getHeight();

        BackgroundRes bg = videoConfig.getBackgroundRes();
        // Black goes down first, so a translucent colour background lies over black, and without
        // either background type the square stays black around the frame.
        canvas.drawColor(Color.BLACK);
        if (bg instanceof ColorBackgroundRes) {
            canvas.drawColor(((ColorBackgroundRes) bg).getColor());
        } else if (bg instanceof BlurBackgroundRes) {
            //铺满正方形的模糊背景
            if (bgBitmap == null) {
                bgBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                bgPixels = new int[size * size];
            }
            Canvas bgCanvas = new Canvas(bgBitmap);
            // Cover scale, where the shorter side fills the square: a 320x240 frame in a 480
            // square scales by 2 to 640x480, and the overflow is cut off.
            float scale = size / Math.min(showW, showH);
            bgCanvas.drawBitmap(frame, getFrameMatrix(frame, size, rotate, scale, videoConfig.isBgMirrorFlag()), paint);
            bgBitmap.getPixels(bgPixels, 0, size, 0, 0, size, size);
            FastBlurFilterNative.FastBlurCPP(bgPixels, size, size, ((BlurBackgroundRes) bg).getBlurRadius());
            bgBitmap.setPixels(bgPixels, 0, size, 0, 0, size, size);
            canvas.drawBitmap(bgBitmap, 0, 0, null);
        }

        // Fit scale, where the longer side fills the square: the same frame scales by 1.5 to
        // 480x360, with 60 pixels left above and below.
        float scale = size / Math.max(showW, showH);
        canvas.drawBitmap(frame, getFrameMatrix(frame, size, rotate, scale, false), paint);

        List<VideoSticker> stickers = videoConfig.getVideoStickerList();
        if (stickers != null) {
            for (VideoSticker sticker : stickers) {
                sticker.drawInBitmapCanvas(canvas, frameNumber);
            }
        }
    }

    private Matrix getFrameMatrix(Bitmap frame, int size, int rotate, float scale, boolean mirror) {
        Matrix matrix = new Matrix();
        // Moves the frame centre to the origin, rotates and scales there (a negative x scale
        // mirrors), then moves it to the square's centre, so every variant stays centred.
        matrix.postTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
        matrix.postRotate(rotate);
        matrix.postScale(mirror ? -scale : scale, scale);
        matrix.postTranslate(size / 2f, size / 2f);
        return matrix;
    }
}
