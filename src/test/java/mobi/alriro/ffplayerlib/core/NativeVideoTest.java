/*
 * Checks the native grabber, recorder, blur and preview gripper against a clip that the ffmpeg
 * command line builds once per run. Tests share the clip through the synchronized clip() and open
 * grabbers with open(). Pixel checks decode RGB565 with assertColour, and audio checks measure
 * loudness with peak. One test makes a file through the recorder and reads it back, and others
 * feed a missing path to see that zeros, nulls or an empty list come back instead of exceptions.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.alriro.lib.filter.cpu.normal.FastBlurFilterNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native grabber, recorder and blur on a clip made by ffmpeg: 1 s red, 1 s blue, 2 s of stereo sine. */
@RunWith(RobolectricTestRunner.class)
public class NativeVideoTest {
    static final File DIR = new File("target/clips");
    static final int[] RED = {255, 0, 0}, BLUE = {0, 0, 255}, GREEN = {0, 255, 0};
    static String clip;

    /**
     * At 25 fps the red and blue seconds give frames 0..24 red and 25..49 blue, which the seek and
     * thumbnail checks rely on.
     */
    static synchronized String clip() throws Exception {
        if (clip == null) {
            DIR.mkdirs();
            File f = new File(DIR, "rb.mp4");
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                    "-f", "lavfi", "-i", "color=red:s=320x240:r=25:d=1", "-f", "lavfi", "-i", "color=blue:s=320x240:r=25:d=1",
                    "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-filter_complex", "[0:v][1:v]concat=n=2:v=1[v]",
                    "-map", "[v]", "-map", "2:a", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-ac", "2",
                    "-shortest", f.getPath()).inheritIO().start();
            // A non-zero exit, for example with no ffmpeg on the path, fails the calling test.
            assertEquals(0, p.waitFor());
            clip = f.getAbsolutePath();
        }
        return clip;
    }

    static FFmpegFrameGrabber open(String path) {
        FFmpegFrameGrabber g = new FFmpegFrameGrabber(path);
        g.start();
        return g;
    }

    /** Asserts the colour of pixel i of an RGB565 little-endian buffer. */
    static void assertColour(String what, int[] want, byte[] px, int i) {
        // Joins the two bytes little-endian and scales each 5- or 6-bit field to 0..255; 0x07e0
        // gives 0, 255, 0, which is pure green. Each channel may be off by 24.
        int v = (px[2 * i] & 0xff) | (px[2 * i + 1] & 0xff) << 8;
        int[] got = {(v >> 11) * 255 / 31, ((v >> 5) & 63) * 255 / 63, (v & 31) * 255 / 31};
        for (int c = 0; c < 3; c++) assertEquals(what + " channel " + c, want[c], got[c], 24);
    }

    /**
     * Largest absolute value among little-endian signed 16-bit samples; the high byte keeps its
     * sign when it is shifted.
     */
    static int peak(byte[] s16) {
        int peak = 0;
        for (int i = 0; i + 1 < s16.length; i += 2)
            peak = Math.max(peak, Math.abs((short) ((s16[i] & 0xff) | s16[i + 1] << 8)));
        return peak;
    }

    @Test
    public void readsTheClipsLengths() throws Exception {
        FFmpegFrameGrabber g = open(clip());
        assertEquals(50, g.getLengthInFrames());
        assertEquals(320, g.getImageWidth());
        assertEquals(240, g.getImageHeight());
        assertEquals(25.0, g.getFrameRate(), 0.01);
        assertEquals(2000, g.getLengthInTime(), 60);
        assertEquals(2, g.getAudioChannels());
        assertEquals(44100, g.getSampleRate());
        // 88200 is 2 s at 44100 Hz, within 2048 samples.
        assertEquals(88200, g.getLengthInSamples(), 2048);
        assertTrue(g.getFormat(), g.getFormat().contains("mp4"));
        assertEquals(27, g.getVideoCodec());     // AV_CODEC_ID_H264
        assertEquals(86018, g.getAudioCodec());  // AV_CODEC_ID_AAC
        g.thisTest();
        g.release();
    }

    @Test
    public void decodesColoursSeeksAndSkips() throws Exception {
        FFmpegFrameGrabber g = open(clip());
        byte[] px = new byte[320 * 240 * 2];
        g.readFrameToArray(px);
        assertColour("frame 0", RED, px, 160 * 240 + 120);
        byte[][] yuv = {new byte[320 * 240], new byte[320 * 240 / 4], new byte[320 * 240 / 4]};
        g.readFrameYUV(yuv);  // red in BT.601 limited range: 81, 90, 240
        assertEquals(81, yuv[0][999] & 0xff, 3);
        assertEquals(90, yuv[1][500] & 0xff, 3);
        assertEquals(240, yuv[2][500] & 0xff, 3);
        // Frame 30 lies in the blue second and 24 is the last red frame, so the seeks go forward
        // and back across the switch.
        g.setFrameNumber(30);
        g.readFrameToArray(px);
        assertColour("frame 30", BLUE, px, 1234);
        g.setFrameNumber(24);
        g.readFrameToArray(px);
        assertColour("frame 24", RED, px, 0);
        g.setFrameNumber(0);
        // Twenty-five skips from frame 0 land on frame 25, the first blue one.
        for (int i = 0; i < 25; i++) g.skipFrame();
        g.readFrameToArray(px);
        assertColour("frame 25 after skips", BLUE, px, 0);
        int left = 0;
        // A read past the end leaves the buffer untouched, so a surviving 7 in px[0] marks the
        // end; after frame 25, frames 26..49 give 24.
        for (px[0] = 7; ; left++, px[0] = 7) {
            g.readFrameToArray(px);
            if (px[0] == 7) break;
        }
        assertEquals("frames 26..49", 24, left);
        g.release();
    }

    @Test
    public void audioBlocksAreNotSilent() throws Exception {
        FFmpegFrameGrabber g = open(clip());
        byte[] s = g.readSample();
        // Whole 4-byte stereo 16-bit sample frames, and a peak above 1000 shows the sine rather
        // than silence.
        assertEquals(0, s.length % 4);
        assertTrue("peak " + peak(s), peak(s) > 1000);
        byte[][] planes = g.readSampleData();
        // One array per channel, all of equal length.
        assertEquals(2, planes.length);
        assertEquals(planes[0].length, planes[1].length);
        assertTrue(planes[0].length > 0 && planes[0].length % 4 == 0);
        g.release();
    }

    @Test
    public void missingFileAnswersZerosAndNull() {
        // A file that cannot be opened throws nothing: sizes read zero, reads leave the buffer as
        // it was, and audio reads and the format give null.
        FFmpegFrameGrabber g = open(new File(DIR, "missing.mp4").getAbsolutePath());
        assertEquals(0, g.getLengthInFrames() + g.getImageWidth() + g.getImageHeight() + g.getAudioChannels() + g.getSampleRate());
        assertEquals(0, g.getLengthInTime());
        assertEquals(0.0, g.getFrameRate(), 0);
        byte[] px = {1, 2, 3, 4};
        g.setFrameNumber(3);
        g.skipFrame();
        g.readFrameToArray(px);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, px);
        assertNull(g.readSample());
        assertNull(g.readSampleData());
        assertNull(g.getFormat());
        g.release();
    }

    @Test
    public void recorderRoundTrip() throws Exception {
        FFmpegFrameGrabber src = open(clip());
        String out = new File(DIR, "out.mp4").getAbsolutePath();
        new File(out).delete();
        FFmpegFrameRecorder r = new FFmpegFrameRecorder(out, 160, 120);
        r.setFormat("mp4");
        r.setFrameRate(25);
        r.setVideoCodec(27);
        r.setAudioCodec(86018);
        r.setAudioChannels(src.getAudioChannels());
        r.setSampleRate(src.getSampleRate());
        r.startUnsafe();
        byte[] img = new byte[160 * 120 * 2];
        // Each pixel is 0x07e0 written low byte first, the RGB565 value for pure green.
        for (int i = 0; i < img.length; i += 2) { img[i] = (byte) 0xe0; img[i + 1] = 0x07; }  // 0x07e0: green
        for (int i = 0; i < 25; i++) r.recordImage(img);
        byte[][] block;
        // Copies all 2 s of source audio while only 25 frames (1 s) of video go in; the checks
        // below expect both lengths kept.
        for (int pos = 0; (block = src.readSampleData()) != null; pos++) r.putSameleArray(pos, 0, block);
        r.stop();
        src.release();

        FFmpegFrameGrabber g = open(out);
        assertEquals(160, g.getImageWidth());
        assertEquals(120, g.getImageHeight());
        assertEquals(25, g.getLengthInFrames());
        byte[] px = new byte[160 * 120 * 2];
        g.readFrameToArray(px);
        assertColour("recorded", GREEN, px, 160 * 60 + 80);
        assertEquals(2, g.getAudioChannels());
        assertEquals(44100, g.getSampleRate());
        assertEquals(88200, g.getLengthInSamples(), 4096);
        int peak = 0;
        for (byte[] s; (s = g.readSample()) != null; ) peak = Math.max(peak, peak(s));
        assertTrue("peak " + peak, peak > 1000);
        g.release();
    }

    @Test
    public void blurSmoothsAHardEdge() {
        int w = 20, h = 4;
        int[] pix = new int[w * h];
        // Left half black at alpha 0x80, right half opaque white.
        for (int i = 0; i < pix.length; i++) pix[i] = i % w < 10 ? 0x80000000 : 0xffffffff;
        FastBlurFilterNative.FastBlurCPP(pix, w, h, 3);
        // Columns 9 and 10 sit on the edge, so after a radius 3 blur they must be grey and still
        // ordered.
        int left = pix[w + 9] & 0xff, right = pix[w + 10] & 0xff;
        assertTrue(left + " " + right, left > 40 && left < right && right < 215);
        // Columns 0 and 19 lie far from the edge and keep their colour, and column 9 keeps alpha
        // 0x80.
        assertEquals(0x80000000, pix[w]);
        assertEquals(0xffffffff, pix[2 * w - 1]);
        assertEquals(0x80, pix[w + 9] >>> 24);
    }

    @Test
    public void previewGripperGivesThumbnails() throws Exception {
        VideoConfig config = new VideoConfig(clip());
        // Keeps the whole clip, frames 0..49.
        config.setVideoRetainPart(0, 50);
        FramePreviewGripper gripper = new FramePreviewGripper(config);
        gripper.setShowSize(80, 60);
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[1];
        gripper.startGripper(list -> { result[0] = list; done.countDown(); });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        @SuppressWarnings("unchecked") List<Bitmap> thumbs = (List<Bitmap>) result[0];
        assertEquals(8, thumbs.size());
        // it reads frame 36, then 11, 16, 21, 26 ... 41 (seeks to 30, 5, 10 ... 35 and skips 6)
        for (int i = 0; i < 8; i++) {
            Bitmap b = thumbs.get(i);
            // Frames 25 and up are blue, so thumbs 0 and 4..7 must be blue and 1..3 red, each
            // channel within 40.
            int c = b.getPixel(40, 30), blue = i == 0 || i >= 4 ? 255 : 0;
            assertEquals("80x60", b.getWidth() + "x" + b.getHeight());
            assertEquals("thumb " + i + " " + Integer.toHexString(c), 255 - blue, Color.red(c), 40);
            assertEquals("thumb " + i + " " + Integer.toHexString(c), blue, Color.blue(c), 40);
        }
        // a file the grabber can't open gives no thumbnails
        FramePreviewGripper none = new FramePreviewGripper(new VideoConfig(new File(DIR, "missing.mp4").getPath()));
        CountDownLatch empty = new CountDownLatch(1);
        // Only an empty list counts down, so a non-empty one makes the wait time out.
        none.startGripper(list -> { if (list.isEmpty()) empty.countDown(); });
        assertTrue(empty.await(20, TimeUnit.SECONDS));
    }
}
