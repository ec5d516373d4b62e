/*
 * Checks how video stickers are drawn into a frame canvas and hit-tested. It covers a bitmap
 * sticker that switches position at a location's start frame, touch tests through a rotated
 * matrix, a GIF sticker stepping through the GIF's frames as video frames advance, and a text
 * sticker whose glyphs stay inside its padding. Helpers build flat-colour bitmaps and locations
 * that have a start frame and a horizontal shift.
 */
package mobi.alriro.ffplayerlib.resource;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class VideoStickerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    public static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    public static StickerLocation at(int frame, float x) {
        StickerLocation l = new StickerLocation();
        l.startFrame = frame;
        l.matrix = new Matrix();
        l.matrix.setTranslate(x, 0);
        return l;
    }

    @Test
    public void stickerMovesToItsNextLocationAtItsStartFrame() {
        VideoSticker sticker = new VideoSticker(context);
        sticker.setStickerBmp(solid(10, 10, Color.RED));
        sticker.setCanvasWidth(50);
        // The later location is added first, so the result does not rest on the order in which
        // locations are added.
        sticker.addStickerLocat(at(10, 25));
        sticker.addStickerLocat(at(0, 0));
        // Frame 9 uses the frame-0 location, so after the x2 scale the 10 px sticker covers 0..20
        // and hits (15,15); at frame 10 the shift of 25 becomes 50, so the sticker covers 50..70
        // and hits (60,15).
        for (int f : new int[]{9, 10}) {
            Bitmap out = solid(100, 100, Color.WHITE);
            sticker.drawInBitmapCanvas(new Canvas(out), f);   // x2 on the 100 px canvas
            assertEquals(f < 10 ? Color.RED : Color.WHITE, out.getPixel(15, 15));
            assertEquals(f < 10 ? Color.WHITE : Color.RED, out.getPixel(60, 15));
        }
    }

    @Test
    public void aTurnedStickerIsTouchedWhereItIsShown() {
        VideoSticker sticker = new VideoSticker(context);
        sticker.setStickerBmp(solid(10, 20, Color.RED));
        // The 10x20 sticker starts over x 50..60, y 50..70, whose centre is the point (55,60) it
        // is turned about.
        StickerLocation l = at(0, 50);
        l.matrix.postTranslate(0, 50);
        l.matrix.postRotate(90, 55, 60);   // shown over 45..65 x 55..65
        sticker.addStickerLocat(l);
        // (62,60) lies only inside the turned rectangle and (55,52) only inside the unturned one,
        // so hit testing has to follow the whole matrix.
        assertTrue(sticker.contains(62, 60, 0));
        assertFalse(sticker.contains(55, 52, 0));
    }

    @Test
    public void gifStickerShowsTheGifFramesInTurn() throws Exception {
        // Writes a three-frame 8x8 GIF of solid red, green and blue with ImageIO, placed under
        // target/.
        File gif = new File("target/rgb.gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int rgb : new int[]{0xff0000, 0x00ff00, 0x0000ff}) {
                BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, rgb);
                writer.writeToSequence(new IIOImage(img, null, null), null);
            }
            writer.endWriteSequence();
        }
        GifDrawable drawable = new GifDrawable(gif.getPath());
        GifVideoSticker sticker = new GifVideoSticker(context, drawable);
        sticker.setStickerBmp(drawable.seekToFrameAndGet(0));
        sticker.setVideoFrameRate(sticker.getGifFrameRate() * 2);   // a GIF frame for two video frames
        // Width 8 on an 8 px output keeps the scale at 1, so (4,4) is the middle of the sticker.
        sticker.setCanvasWidth(8);
        sticker.addStickerLocat(at(0, 0));
        // Each GIF frame spans two video frames, and after blue at frames 4 and 5 playback wraps
        // back to red at frame 6.
        int[] expected = {Color.RED, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE, Color.BLUE, Color.RED};
        for (int f = 0; f < expected.length; f++) {
            Bitmap out = solid(8, 8, Color.WHITE);
            sticker.drawInBitmapCanvas(new Canvas(out), f);
            assertEquals("frame " + f, expected[f], out.getPixel(4, 4));
        }
    }

    @Test
    public void textStickerBitmapHoldsTheTextWithinItsPadding() {
        TextDrawer drawer = new TextDrawer(context, "Hi");
        TextVideoSticker sticker = new TextVideoSticker(context, drawer, 320);
        sticker.updateBitmap();
        Bitmap b = sticker.getStickerBmp();
        // pad is half the gap between the bitmap width and the text content width, and it is used
        // as the margin on all four sides.
        int pad = (b.getWidth() - drawer.getContentRect().width()) / 2, inside = 0, border = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (Color.alpha(b.getPixel(x, y)) > 0) {
                    boolean in = x >= pad && y >= pad && x < b.getWidth() - pad && y < b.getHeight() - pad;
                    if (in) inside++; else border++;
                }
        assertTrue(pad > 0 && inside > 20 && border == 0);
    }
}
