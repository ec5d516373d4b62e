package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import mobi.alriro.ffplayerlib.resource.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs ffmpeg with these arguments into target/clips/name (once) and gives its path. */
    public static String clip(String name, String... args) throws Exception {
        File out = new File("target/clips/" + name);
        if (!out.exists()) {
            out.getParentFile().mkdirs();
            String[] cmd = new String[args.length + 4];
            cmd[0] = "ffmpeg";
            cmd[1] = "-y";
            cmd[2] = "-loglevel";
            cmd[3] = "error";
            System.arraycopy(args, 0, cmd, 4, args.length);
            String[] all = Arrays.copyOf(cmd, cmd.length + 1);
            all[cmd.length] = out.getPath();
            assertEquals(0, new ProcessBuilder(all).inheritIO().start().waitFor());
        }
        return out.getAbsolutePath();
    }

    /** Frame n of a video, as the app's grabber decodes it. */
    public static Bitmap frame(String path, int n) {
        FFmpegFrameGrabber g = new FFmpegFrameGrabber(path);
        g.start();
        g.setFrameNumber(n);
        byte[] px = new byte[g.getImageWidth() * g.getImageHeight() * 2];
        g.readFrameToArray(px);
        Bitmap b = Bitmap.createBitmap(g.getImageWidth(), g.getImageHeight(), Bitmap.Config.RGB_565);
        b.copyPixelsFromBuffer(ByteBuffer.wrap(px));
        g.release();
        return b;
    }

    public static boolean near(int c, int expected) {
        return Math.abs(Color.red(c) - Color.red(expected)) < 48 && Math.abs(Color.green(c) - Color.green(expected)) < 48
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 48;
    }

    private static void save(VideoConfig config) {
        final boolean[] done = new boolean[1];
        new VideoRecorder(config, false).startCodeing(new VideoCodingListener() {
            public void start() {}
            public void codingProgress(int p) {}
            public void stop() { done[0] = true; }
        });
        long deadline = System.currentTimeMillis() + 60000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("saved", done[0]);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static StickerLocation at(int frame, float x, float y) {
        StickerLocation l = new StickerLocation();
        l.startFrame = frame;
        l.matrix = new Matrix();
        l.matrix.setTranslate(x, y);
        return l;
    }

    @Test
    public void stickerMovesToItsNextLocationAtItsStartFrame() {
        VideoSticker sticker = new VideoSticker(context);
        sticker.setStickerBmp(solid(10, 10, Color.RED));
        sticker.setCanvasWidth(50);
        sticker.addStickerLocat(at(10, 25, 0));
        sticker.addStickerLocat(at(0, 0, 0));
        for (int f : new int[]{9, 10}) {
            Bitmap out = solid(100, 100, Color.WHITE);
            sticker.drawInBitmapCanvas(new Canvas(out), f);   // scaled x2 to the 100 px canvas
            assertEquals(f < 10 ? Color.RED : Color.WHITE, out.getPixel(15, 15));
            assertEquals(f < 10 ? Color.WHITE : Color.RED, out.getPixel(60, 15));
        }
    }

    @Test
    public void gifStickerShowsTheGifFramesInTurn() throws Exception {
        File gif = new File("target/clips/rgb.gif");
        gif.getParentFile().mkdirs();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int rgb : new int[]{0xff0000, 0x00ff00, 0x0000ff}) {
                BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, rgb);
                writer.writeToSequence(new javax.imageio.IIOImage(img, null, null), null);
            }
            writer.endWriteSequence();
        }
        GifDrawable drawable = new GifDrawable(gif.getPath());
        GifVideoSticker sticker = new GifVideoSticker(context, drawable);
        sticker.setStickerBmp(drawable.seekToFrameAndGet(0));
        sticker.setVideoFrameRate(sticker.getGifFrameRate());   // one GIF frame per video frame
        sticker.setCanvasWidth(8);
        sticker.addStickerLocat(at(0, 0, 0));
        int[] expected = {Color.RED, Color.GREEN, Color.BLUE, Color.RED};
        for (int f = 0; f < 4; f++) {
            Bitmap out = solid(8, 8, Color.WHITE);
            sticker.drawInBitmapCanvas(new Canvas(out), f);
            assertEquals("frame " + f, expected[f], out.getPixel(4, 4));
        }
    }

    @Test
    public void savedFramesCarryTheStickersWhereTheyWerePlaced() throws Exception {
        String src = clip("red.mp4", "-f", "lavfi", "-i", "color=red:s=320x240:r=25:d=0.4",
                "-c:v", "libx264", "-pix_fmt", "yuv420p");
        VideoConfig config = new VideoConfig(src);
        config.setVideoOutPath(new File("target/clips/sticker_out.mp4").getAbsolutePath());
        ColorBackgroundRes bg = new ColorBackgroundRes();
        bg.setColor(Color.GREEN);
        config.setBackgroundRes(bg);
        VideoSticker sticker = new VideoSticker(context);
        sticker.setStickerBmp(solid(40, 40, Color.YELLOW));
        sticker.setCanvasWidth(320);     // placed on a 320 px preview: 80 px on the 640 px output
        sticker.addStickerLocat(at(0, 0, 0));
        config.setVideoStickerList(Arrays.asList(sticker));
        save(config);
        Bitmap out = frame(config.getVideoOutPath(), 5);
        assertTrue(near(out.getPixel(30, 30), Color.YELLOW));
        assertTrue(near(out.getPixel(600, 30), Color.GREEN));
        assertTrue(near(out.getPixel(320, 320), Color.RED));
    }

    @Test
    public void blurBackgroundCoversTheSquareMirrored() throws Exception {
        String src = clip("halves.mp4", "-f", "lavfi", "-i", "color=red:s=320x240:r=25:d=0.4", "-f", "lavfi", "-i",
                "color=blue:s=160x240:r=25:d=0.4", "-filter_complex", "[0][1]overlay=x=160", "-c:v", "libx264",
                "-pix_fmt", "yuv420p");
        VideoConfig config = new VideoConfig(src);
        config.setVideoOutPath(new File("target/clips/blur_out.mp4").getAbsolutePath());
        config.setOutputSize(VideoOutputSize.DPI_480);
        BlurBackgroundRes bg = new BlurBackgroundRes();
        bg.setBlurRadius(8);
        config.setBackgroundRes(bg);
        config.setBgMirrorFlag(true);
        save(config);
        Bitmap out = frame(config.getVideoOutPath(), 2);
        assertEquals(480, out.getWidth());
        assertTrue(near(out.getPixel(15, 15), Color.BLUE));     // the mirrored background: blue on the left
        assertTrue(near(out.getPixel(465, 465), Color.RED));
        assertTrue(near(out.getPixel(60, 240), Color.RED));     // the video itself is not mirrored
    }
}
