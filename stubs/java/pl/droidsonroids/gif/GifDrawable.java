// Stand-in for android-gif-drawable's GifDrawable, whose served AAR needs Android-only native code: decodes a GIF file's frames on the JVM with javax.imageio (the ImageIO GIF reader). Only the members the app calls.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Not a Drawable here, unlike the library's GifDrawable, which extends Drawable and animates
 * itself; this class only hands out frames as bitmaps.
 */
public class GifDrawable {
    private static final int DEFAULT_DELAY = 100;

    private int width;
    private int height;
    /**
     * Holds every composed frame in memory at once, whereas the library decodes frames one at a
     * time into a single buffer.
     */
    private final List<int[]> frames = new ArrayList<>();
    private int duration;

    /** Decodes every frame of the GIF file, composed on its logical screen as a player shows them. */
    public GifDrawable(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (!readers.hasNext()) {
            throw new IOException("no GIF reader");
        }
        ImageReader reader = readers.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in, false);
            IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata()
                    .getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            width = intAttr(screen, "logicalScreenWidth", 0);
            height = intAttr(screen, "logicalScreenHeight", 0);
            int count = reader.getNumImages(true);
            int[] canvas = null;
            for (int i = 0; i < count; i++) {
                BufferedImage image = reader.read(i);
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode desc = child(meta, "ImageDescriptor");
                IIOMetadataNode control = child(meta, "GraphicControlExtension");
                int x = intAttr(desc, "imageLeftPosition", 0);
                int y = intAttr(desc, "imageTopPosition", 0);
                int w = image.getWidth();
                int h = image.getHeight();
                if (canvas == null) {
                    width = Math.max(width, x + w);
                    height = Math.max(height, y + h);
                    canvas = new int[width * height];
                }
                int[] previous = canvas.clone();
                for (int py = 0; py < h && y + py < height; py++) {
                    for (int px = 0; px < w && x + px < width; px++) {
                        int c = image.getRGB(px, py);
                        if ((c >>> 24) != 0) {
                            canvas[(y + py) * width + x + px] = c;
                        }
                    }
                }
                frames.add(canvas.clone());
                int delay = intAttr(control, "delayTime", 0) * 10;
                duration += delay > 0 ? delay : DEFAULT_DELAY;
                String disposal = control == null ? "" : control.getAttribute("disposalMethod");
                if ("restoreToBackgroundColor".equals(disposal)) {
                    for (int py = y; py < y + h && py < height; py++) {
                        for (int px = x; px < x + w && px < width; px++) {
                            canvas[py * width + px] = 0;
                        }
                    }
                } else if ("restoreToPrevious".equals(disposal)) {
                    canvas = previous;
                }
            }
        } finally {
            reader.dispose();
        }
        if (frames.isEmpty()) {
            throw new IOException("no frame in " + filePath);
        }
    }

    /** Length of one loop in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public int getNumberOfFrames() {
        return frames.size();
    }

    /** A new bitmap of the frame with this index. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        if (frameIndex < 0 || frameIndex >= frames.size()) {
            throw new IndexOutOfBoundsException("frame " + frameIndex + " of " + frames.size());
        }
        return Bitmap.createBitmap(frames.get(frameIndex), width, height, Bitmap.Config.ARGB_8888);
    }

    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return (IIOMetadataNode) n;
            }
        }
        return null;
    }

    private static int intAttr(IIOMetadataNode node, String name, int def) {
        if (node == null || node.getAttribute(name).isEmpty()) {
            return def;
        }
        return Integer.parseInt(node.getAttribute(name));
    }
}
