// Stand-in for android.media.MediaMetadataRetriever's native side, which Robolectric lacks: a
// shadow that reads frames, duration and size through the app's own FFmpegFrameGrabber, and the
// rotation with Debian's ffprobe (the video track's display matrix); like a device's, its frames
// come turned upright. What it can't read (a missing or broken file) answers null.
package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.FFmpegFrameGrabber;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private FFmpegFrameGrabber grabber;
    private String rotation;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setDataSource(String path) {
        if (path == null) {
            throw new IllegalArgumentException("null path");
        }
        release();
        if (!new File(path).isFile()) {
            return;
        }
        grabber = new FFmpegFrameGrabber(path);
        grabber.startUnsafe();
        if (grabber.getImageWidth() <= 0 || grabber.getImageHeight() <= 0) {
            release();
        } else {
            rotation = rotation(path);
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** The frame at timeUs (the first frame for a negative time) as an upright RGB_565 bitmap. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (grabber == null) {
            return null;
        }
        int w = grabber.getImageWidth();
        int h = grabber.getImageHeight();
        grabber.setFrameNumber(timeUs < 0 ? 0 : (int) (timeUs * grabber.getFrameRate() / 1000000));
        byte[] pixels = new byte[w * h * 2];
        grabber.readFrameToArray(pixels);
        // one bitmap at a time: the host's native graphics set themselves up on the first bitmap
        // and hang or crash when two threads (VideoIconPool's loaders) do that together
        synchronized (ShadowMediaMetadataRetriever.class) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            if (rotation == null || rotation.equals("0")) {
                return bitmap;
            }
            Matrix upright = new Matrix();
            upright.setRotate(Integer.parseInt(rotation));
            return Bitmap.createBitmap(bitmap, 0, 0, w, h, upright, false);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (grabber == null) {
            return null;
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(grabber.getLengthInTime());
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(grabber.getImageWidth());
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(grabber.getImageHeight());
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return rotation;
            default:
                return null;
        }
    }

    /**
     * The clockwise degrees that turn the stored frame upright, as a device answers them: ffprobe
     * gives the display matrix's rotation counter-clockwise, and nothing for an upright video.
     */
    private static String rotation(String path) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream_side_data=rotation", "-of", "default=nw=1:nk=1", path).redirectErrorStream(true).start();
            String out = new String(probe.getInputStream().readAllBytes()).trim();
            probe.waitFor();
            int counterClockwise = out.isEmpty() ? 0 : Integer.parseInt(out.split("\\s+")[0]);
            return String.valueOf(((-counterClockwise) % 360 + 360) % 360);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }

    @Implementation
    protected void release() {
        if (grabber != null) {
            grabber.release();
            grabber = null;
        }
    }
}
