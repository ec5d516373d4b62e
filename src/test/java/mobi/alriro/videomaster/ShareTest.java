/*
 * Robolectric tests that drive the share screen end to end on real clips. Clips are made once with
 * the host's ffmpeg, then either opened in the editor or handed straight to ShareActivity through
 * its static videoConfig, and saved at a chosen size. The output is decoded with the app's own
 * FFmpegFrameGrabber to check frame count, size and pixel colours. ShareActivity.videoConfig is
 * shared state: pressing share in the editor leaves a config there, save overwrites it, and the
 * tests read the output path back from it. Every save ends by polling the main looper until the
 * share buttons appear.
 */
package mobi.alriro.videomaster;

import static mobi.alriro.ffplayerlib.resource.VideoStickerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;

import com.google.android.gms.ads.*;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.function.BooleanSupplier;
import mobi.alriro.ffplayerlib.core.*;
import mobi.alriro.ffplayerlib.resource.*;
import mobi.alriro.lib.packages.OtherAppPackages;
import mobi.alriro.lib.rate.dialog.*;
import mobi.alriro.videomaster.activity.ShareActivity;
import mobi.alriro.videomaster.activity.VideoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Set only by save; view() reads from it, so view must not be called before save.
     */
    private ShareActivity activity;

    /** Makes target/clips/name with ffmpeg (once); its path. */
    static String clip(String name, String... args) throws Exception {
        // The file doubles as a cache: once it exists ffmpeg is not run again, so changed
        // arguments for the same name take effect only after the file is deleted.
        File out = new File("target/clips/" + name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        // Codec and pixel format are appended after the caller's arguments, and the output path
        // goes last, as ffmpeg expects.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", out.getPath()));
        out.getParentFile().mkdirs();
        // Short-circuits on an existing file; otherwise a non-zero ffmpeg exit code fails the
        // test.
        assertTrue(out.exists() || new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
        return out.getAbsolutePath();
    }

    /** 2 s, 320x240 at 25 fps: 1 s red, 1 s blue, with a sine tone. */
    static String redBlue() throws Exception {
        // 2 s at 25 fps gives 50 frames: frames 0–24 are red and 25–49 are blue; the audio comes
        // from the third input.
        return clip("rb.mp4", "-f", "lavfi", "-i", "color=red:s=320x240:r=25:d=1", "-f", "lavfi", "-i",
                "color=blue:s=320x240:r=25:d=1", "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-filter_complex", "[0][1]concat=n=2:v=1:a=0[v]", "-map", "[v]", "-map", "2:a", "-c:a", "aac");
    }

    /** 0.4 s, 320x240: red on the left, blue on the right. */
    static String halves() throws Exception {
        // The 160 px blue input is overlaid at x=160 on the red one, covering the right half; 0.4
        // s at 25 fps gives 10 frames with no audio.
        return clip("halves.mp4", "-f", "lavfi", "-i", "color=red:s=320x240:r=25:d=0.4",
                "-f", "lavfi", "-i", "color=blue:s=160x240:r=25:d=0.4", "-filter_complex", "[0][1]overlay=x=160");
    }

    /** Frame n as the app's grabber decodes it. */
    static Bitmap frame(String path, int n) {
        FFmpegFrameGrabber g = new FFmpegFrameGrabber(path);
        g.start();
        g.setFrameNumber(n);
        // Two bytes per pixel, matching the RGB_565 bitmap the buffer is copied into.
        byte[] px = new byte[g.getImageWidth() * g.getImageHeight() * 2];
        g.readFrameToArray(px);
        Bitmap b = Bitmap.createBitmap(g.getImageWidth(), g.getImageHeight(), Bitmap.Config.RGB_565);
        b.copyPixelsFromBuffer(ByteBuffer.wrap(px));
        // Released before returning, so each call opens and closes its own grabber.
        g.release();
        return b;
    }

    /**
     * Asserts that each channel is within 47 of the expected colour, which tolerates the colour
     * drift of H.264 in yuv420p; on failure the message is the actual colour in hex.
     */
    static void near(int expected, int c) {
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(expected)) < 48
                && Math.abs(Color.green(c) - Color.green(expected)) < 48 && Math.abs(Color.blue(c) - Color.blue(expected)) < 48);
    }

    /** Idles the main looper until cond holds (60 s at most). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Idling the main looper runs the UI updates the background save posts; the sleep gives
        // worker threads time to progress.
        long deadline = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the deadline passed before cond held.
        assertTrue(cond.getAsBoolean());
    }

    /** Opens the editor on the clip and presses its share button: the screen it starts. */
    private static Intent editorShare(String path) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("video_path", path);
        // setup() runs the editor through create, start and resume before its share button is
        // clicked.
        VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        editor.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        // The returned intent is later passed to save so the share screen starts exactly as the
        // editor launched it.
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    /** Opens the share screen (as the editor's share button does, unless given its intent), picks the size and presses Save. */
    private void save(VideoConfig config, int sizeButton, Intent share) {
        // A fresh, empty provider per save, so the cursor read after saving holds only this save's
        // row.
        host.MediaStoreProvider.install();
        // Assigned before the activity is built, so the config is already in place while the
        // screen starts.
        ShareActivity.videoConfig = config;
        // With a null intent Robolectric builds the activity with a default intent.
        activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        activity.findViewById(sizeButton).performClick();
        activity.findViewById(R.id.btn_save).performClick();
    }

    private View view(int id) { return activity.findViewById(id); }

    @Test
    public void savesTheKeptPartWithStickersSquareRegistersAndSharesIt() throws Exception {
        ColorBackgroundRes bg = new ColorBackgroundRes();
        bg.setColor(Color.GREEN);
        Intent share = editorShare(redBlue());
        // The config the editor's share button left in the static field.
        VideoConfig config = ShareActivity.videoConfig;
        config.setBackgroundRes(bg);
        // Keeping 0–50 and deleting 25–50 leaves the first half; the checks below expect 25
        // frames, with the last one red.
        config.setVideoRetainPart(0, 50);
        config.addVideoDeletePart(25, 50);
        VideoSticker sticker = new VideoSticker(RuntimeEnvironment.getApplication());
        sticker.setStickerBmp(solid(40, 40, Color.YELLOW));
        sticker.setCanvasWidth(320);     // placed on a 320 px preview: 80 px on the 640 px output
        sticker.addStickerLocat(at(0, 100));
        config.setVideoStickerList(Arrays.asList(sticker));
        save(config, R.id.btn_640p, share);
        assertEquals(AdSize.MEDIUM_RECTANGLE, ((AdView) ((ViewGroup) view(R.id.share_ad_view)).getChildAt(0)).getAdSize());
        // The share buttons become visible only once the save has finished.
        waitFor(() -> view(R.id.share_btn_fl).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertEquals("100.0%", ((TextView) view(R.id.save_progress_text)).getText().toString());
        String out = config.getVideoOutPath();
        assertEquals(out, ((TextView) view(R.id.video_path_text)).getText().toString());
        assertTrue(out.contains("/VideoCut/video_"));   // AppPackages.getAppName
        Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // The last row is the one the save registered.
        assertTrue(c.moveToLast());
        assertEquals(out, c.getString(c.getColumnIndex("_data")));

        FFmpegFrameGrabber g = new FFmpegFrameGrabber(out);
        g.start();
        assertEquals(25, g.getLengthInFrames());
        // The 320x240 clip fills the 640 width as 640x480, leaving 80 px bands of background at
        // the top and bottom.
        assertEquals("640x640", g.getImageWidth() + "x" + g.getImageHeight());
        assertNotNull(g.readSampleData());
        g.release();
        Bitmap last = frame(out, 24);
        // Pixel (5,5) lies in the top band, so it shows the green background.
        near(Color.GREEN, last.getPixel(5, 5));
        near(Color.RED, last.getPixel(320, 320));
        // Pixel (240,40) is also in the top band, so yellow there shows the sticker is drawn over
        // the background as well as over the video.
        near(Color.YELLOW, last.getPixel(240, 40));

        PackageInfo fb = new PackageInfo();
        fb.packageName = OtherAppPackages.facebookPackage;
        // Installing the package makes the Facebook button target it.
        shadowOf(activity.getPackageManager()).installPackage(fb);
        view(R.id.btn_share_facebook).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(OtherAppPackages.facebookPackage, send.getPackage());
        // The stream URI must point at the saved file itself.
        assertEquals(out, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        view(R.id.img_video_thumb).performClick();   // plays the saved file
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File(out)), play.getData());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void blurBackgroundCoversTheSquareMirroredAt480() throws Exception {
        // The clip is red on the left and blue on the right.
        BlurBackgroundRes bg = new BlurBackgroundRes();
        bg.setBlurRadius(8);
        VideoConfig config = new VideoConfig(halves());
        config.setBackgroundRes(bg);
        config.setBgMirrorFlag(true);
        save(config, R.id.btn_480p, null);
        waitFor(() -> view(R.id.share_btn_fl).getVisibility() == View.VISIBLE);
        // Frame 2 of the clip's 10 frames.
        Bitmap f = frame(config.getVideoOutPath(), 2);
        // At 480 px the 320x240 clip becomes 480x360, leaving 60 px bands at the top and bottom.
        assertEquals(480, f.getWidth());
        near(Color.BLUE, f.getPixel(15, 15));     // the background mirrored: blue on the left
        near(Color.RED, f.getPixel(465, 465));
        near(Color.RED, f.getPixel(60, 240));     // the video itself is not
    }

    /** A phone clip stored on its side: the halves clip with a display matrix of -90, shown turned 90 degrees clockwise. */
    @Test
    public void sidewaysClipIsShownAndSavedUpright() throws Exception {
        // Unlike clip(), this file is rewritten on every run because the process always runs with
        // -y.
        File side = new File("target/clips/side.mp4");
        // FFmpeg 5.1 writes the tag rotate=270 as that display matrix
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", halves(), "-c", "copy",
                "-metadata:s:v:0", "rotate=270", side.getPath()).inheritIO().start().waitFor());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("video_path", side.getAbsolutePath());
        VideoActivity editor = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        View top = editor.findViewById(R.id.gl_play_view);
        // upright in the editor: red above blue, taller than wide
        EditorTest.waitFor(() -> EditorTest.near(EditorTest.pixel(top, top.getWidth() / 2, top.getHeight() / 4), Color.RED)
                && EditorTest.near(EditorTest.pixel(top, top.getWidth() / 2, top.getHeight() * 3 / 4), Color.BLUE));
        // A transparent pixel at the left edge shows the upright picture leaves empty margins
        // beside it.
        assertEquals(0, Color.alpha(EditorTest.pixel(top, 5, top.getHeight() / 2)));

        editor.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        ColorBackgroundRes bg = new ColorBackgroundRes();
        bg.setColor(Color.GREEN);
        ShareActivity.videoConfig.setBackgroundRes(bg);
        save(ShareActivity.videoConfig, R.id.btn_640p, share);
        waitFor(() -> view(R.id.share_btn_fl).getVisibility() == View.VISIBLE);
        // Upright, the clip is 240x320; in the 640 square it becomes 480x640, centred with 80 px
        // bands at each side.
        Bitmap f = frame(ShareActivity.videoConfig.getVideoOutPath(), 5);
        near(Color.RED, f.getPixel(320, 160));
        near(Color.BLUE, f.getPixel(320, 480));
        near(Color.GREEN, f.getPixel(40, 320));   // the 480x640 picture leaves bands at the sides

        // Rotate turns it on by 90 degrees clockwise: lying, red on the right
        editor.findViewById(R.id.btn_rotate).performClick();
        EditorTest.waitFor(() -> EditorTest.near(EditorTest.pixel(top, top.getWidth() * 3 / 4, top.getHeight() / 2), Color.RED)
                && EditorTest.near(EditorTest.pixel(top, top.getWidth() / 4, top.getHeight() / 2), Color.BLUE));
        // Lying again, the picture is wider than tall, so the top edge stays transparent.
        assertEquals(0, Color.alpha(EditorTest.pixel(top, top.getWidth() / 2, 5)));
    }

    @Test
    public void backWhileSavingAsksAndOkStopsAndCloses() throws Exception {
        VideoConfig config = new VideoConfig(redBlue());
        // The 720p size is used so that the save is still running when back is pressed.
        save(config, R.id.btn_720p, null);
        // A visible progress text means the save has started.
        waitFor(() -> view(R.id.save_progress_text).getVisibility() == View.VISIBLE);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((ExitDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(activity.isFinishing());
        // Stopping the save must also remove the partly written output.
        waitFor(() -> !new File(config.getVideoOutPath()).exists());
        // The share buttons never appear for a stopped save.
        assertEquals(View.GONE, view(R.id.share_btn_fl).getVisibility());
    }

    @Test
    public void aSaveThatFailsSaysSoAndCloses() throws Exception {
        // A path that does not exist makes the save fail.
        VideoConfig config = new VideoConfig(new File("target/clips/missing.mp4").getAbsolutePath());
        save(config, R.id.btn_640p, null);
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.share_save_failed), ShadowToast.getTextOfLatestToast());
        // A failed save must leave no output file behind.
        assertFalse(new File(config.getVideoOutPath()).exists());
    }
}
