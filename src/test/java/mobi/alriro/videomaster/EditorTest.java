/*
 * Shared harness and tests for VideoActivity playing a clip made with the ffmpeg command line.
 * open builds the clip once, starts the activity through a static controller and waits for the
 * first playback to end. The static helpers then click views, render them into bitmaps, read
 * private fields by reflection, and poll conditions while advancing the main looper; CropTest
 * reuses them. close must run after each test so that the next open starts a fresh activity.
 * Playback runs on the player's own threads, so checks of the screen or seek bar go through
 * waitFor rather than a single read.
 */
package mobi.alriro.videomaster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.ffplayerlib.core.VideoRotation;
import mobi.alriro.ffplayerlib.player.FFmpegPlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.videomaster.activity.VideoActivity;
import mobi.alriro.videomaster.ad.AdLoader;
import mobi.alriro.videomaster.ad.AdLoaderFactory;
import mobi.alriro.videomaster.view.VideoPlayView;

/** The editor opened on a 2 s clip: 1 s red then 1 s blue, with a tone. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static final int RED = Color.RED, BLUE = Color.BLUE;
    /**
     * Static so that the static helpers and CropTest can reach it; close destroys and clears it.
     */
    static ActivityController<VideoActivity> controller;

    static VideoActivity open() throws Exception {
        // The path is relative to the working directory, and the clip is built only when missing,
        // so later runs reuse it.
        File clip = new File("target/clips/redblue.mp4");
        if (!clip.exists()) {
            clip.getParentFile().mkdirs();
            // Needs ffmpeg on the PATH. It makes 320x240 video at 25 frames per second, joins one
            // red and one blue second into a single video stream, adds a 440 Hz sine as audio,
            // encodes H.264 and AAC, and must exit with 0.
            assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                    "-f", "lavfi", "-i", "color=red:s=320x240:r=25:d=1", "-f", "lavfi", "-i", "color=blue:s=320x240:r=25:d=1",
                    "-f", "lavfi", "-i", "sine=f=440:d=2", "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]",
                    "-map", "[v]", "-map", "2:a", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                    clip.getPath()).inheritIO().start().waitFor());
        }
        // The activity reads the clip from the video_path extra.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("video_path", clip.getAbsolutePath());
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity a = controller.get();
        waitFor(() -> icon(a) == R.drawable.btn_replay_selector); // the first playback has ended
        return a;
    }

    /** Taps replay and waits for the first, red second to play. */
    static void replay(VideoActivity a) throws InterruptedException {
        click(a, R.id.btn_play);
        // Pause icon shown, progress above 0 but under 500, and a red frame on screen together
        // mean the player is back in the first second.
        waitFor(() -> icon(a) == R.drawable.btn_pause_selector && progress(a) > 0 && progress(a) < 500 && near(shown(a), RED));
    }

    @After
    public void close() {
        // Drives the activity through pause, stop and destroy so the player is released before the
        // next test.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 s. Each round sleeps 10 ms of real time and moves the main looper 10
        // ms ahead, so posted and delayed work runs while the player threads make progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void click(VideoActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller looks.
        shadowOf(getMainLooper()).idle();
    }

    static int pixel(View v, int x, int y) {
        // Renders the view into a bitmap of its own size. A view not yet laid out has zero size,
        // which createBitmap rejects.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    static boolean near(int pixel, int colour) {
        // The sum of per-channel differences must be under 90, and the pixel must be fully opaque.
        // For example, (230, 20, 10) against pure red differs by 25 + 20 + 10 = 55 and counts as
        // red, which leaves room for encoding losses.
        return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 90 && Color.alpha(pixel) == 255;
    }

    static int shown(VideoActivity a) {
        // Samples the video view at (160, 160).
        return pixel(a.findViewById(R.id.gl_play_view), 160, 160);
    }

    static int icon(VideoActivity a) {
        // Robolectric's shadow remembers which resource built the drawable, so the play, pause and
        // replay states are compared by resource id.
        return shadowOf(((ImageView) a.findViewById(R.id.play_image)).getDrawable()).getCreatedFromResId();
    }

    static int progress(VideoActivity a) {
        return ((SeekBar) a.findViewById(R.id.play_seek_bar)).getProgress();
    }

    static String text(VideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags from one fraction of the track (left, width) to another. */
    static void drag(View v, float left, float width, float from, float to) {
        float y = v.getHeight() / 2f;
        // Presses at the start fraction, then moves and lifts at the end fraction in one step, all
        // at the vertical centre with event time 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + width * from, y, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, left + width * to, y, 0));
        }
        shadowOf(getMainLooper()).idle();
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField looks only in c itself, so c must be the class that declares the field,
        // not a subclass.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** How many of this process's open files are the given one. */
    static long openFiles(File file) {
        // Reads the process's descriptor links under /proc, so this works only on Linux; each link
        // is compared with the canonical path.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            String path = file.getCanonicalPath();
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (IOException e) {
                    return false;   // closed meanwhile
                }
            }).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static VideoConfig config(VideoActivity a) throws Exception {
        // The activity's live config object, so later changes show through it.
        return (VideoConfig) field(a, VideoActivity.class, "videoConfig");
    }

    /**
     * Depth-first collection of every view with the id, starting at v and appending to found.
     */
    static List<View> all(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), id, found);
        }
        return found;
    }

    @Test
    public void playsToTheEndThenReplays() throws Exception {
        VideoActivity a = open();
        // The clip ended on its blue second, and the bar stands near its end.
        assertTrue(near(shown(a), BLUE));
        assertEquals("00:02", text(a, R.id.play_total_time));
        assertNotEquals("00:00", text(a, R.id.play_now_time));
        assertTrue(progress(a) > 900);
        replay(a);
        close();   // the player lets go of the clip
        // Zero descriptors left on the clip file show that the player closed it.
        waitFor(() -> openFiles(new File("target/clips/redblue.mp4")) == 0);
    }

    @Test
    public void pausePlayAndSeekByDragging() throws Exception {
        VideoActivity a = open();
        replay(a);
        click(a, R.id.btn_play);
        waitFor(() -> icon(a) == R.drawable.btn_play_selector);
        assertEquals(a.getString(R.string.editor_play), text(a, R.id.play_text));
        // Two readings 300 ms apart must match while playback is paused.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        int paused = progress(a);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(paused, progress(a));
        click(a, R.id.btn_play);
        waitFor(() -> icon(a) == R.drawable.btn_pause_selector && progress(a) > paused);
        waitFor(() -> near(shown(a), BLUE));
        // back into the red second: only a seek shows red again
        SeekBar bar = a.findViewById(R.id.play_seek_bar);
        // The track spans the bar minus its padding; dragging from half to a tenth seeks into the
        // red second.
        drag(bar, bar.getPaddingLeft(), bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), 0.5f, 0.1f);
        waitFor(() -> near(shown(a), RED));
        // the player's own seek while it plays (it waited for ever on the grabber that the playback loop held)
        waitFor(() -> near(shown(a), BLUE) && icon(a) == R.drawable.btn_pause_selector);
        FFmpegPlayer player = (FFmpegPlayer) field(field(a, VideoActivity.class, "playView"), VideoPlayView.class, "glFfmpegPlayer");
        // seek runs on its own thread and must finish within 5 s; a thread still alive after the
        // join means it is stuck.
        Thread seek = new Thread(() -> player.seek(0));
        seek.start();
        seek.join(5000);
        assertFalse("seek is blocked", seek.isAlive());
        waitFor(() -> near(shown(a), RED));
    }

    @Test
    public void backgroundColourAndBlurRadius() throws Exception {
        VideoActivity a = open();
        click(a, R.id.btn_bg);
        // Clicks the second colour item; the config then holds a colour background with that
        // value.
        all(a.findViewById(R.id.bg_recycler_view), R.id.color_item, new ArrayList<>()).get(1).performClick();
        assertEquals(0xffff0033, ((ColorBackgroundRes) config(a).getBackgroundRes()).getColor());
        click(a, R.id.btn_operation_ok);
        // OK closes the background list, and the mirror button then has no click listener.
        assertNull(a.findViewById(R.id.bg_recycler_view));
        assertFalse(a.findViewById(R.id.btn_mirror).hasOnClickListeners());

        click(a, R.id.btn_bg);
        // A second click on the blur item, after the first one set a blur background, opens the
        // radius seek bar.
        click(a, R.id.blur_item);
        BlurBackgroundRes blur = (BlurBackgroundRes) config(a).getBackgroundRes();
        int radius = blur.getBlurRadius();
        click(a, R.id.blur_item);
        ((SeekBar) a.findViewById(R.id.adjust_seek_bar)).setProgress(radius + 3);
        assertEquals(radius + 3, blur.getBlurRadius());
        click(a, R.id.btn_operation_cancel);
        assertEquals(radius, blur.getBlurRadius());
        assertNull(a.findViewById(R.id.adjust_seek_bar));
        click(a, R.id.btn_operation_ok);
        assertTrue(a.findViewById(R.id.btn_mirror).hasOnClickListeners());
        assertNotNull(a.findViewById(R.id.play_seek_bar));
    }

    @Test
    public void rotateStepsAndMirrorFlips() throws Exception {
        VideoActivity a = open();
        View top = a.findViewById(R.id.gl_play_view);
        // the 320x240 frame fills the width of the square, then its height once turned
        assertEquals(0, Color.alpha(pixel(top, 160, 10)));
        assertEquals(255, Color.alpha(pixel(top, 10, 160)));
        VideoRotation[] steps = {VideoRotation.ROTATE_90, VideoRotation.ROTATE_180, VideoRotation.ROTATE_270, VideoRotation.ROTATE_0};
        for (VideoRotation step : steps) {
            click(a, R.id.btn_rotate);
            assertEquals(step, config(a).getVideoRotation());
            // Odd ordinals are expected to be the quarter turns, which make the frame tall: the
            // top becomes opaque and the left edge clear. Even ordinals give the reverse.
            assertEquals(step.ordinal() % 2 == 1, Color.alpha(pixel(top, 160, 10)) == 255);
            assertEquals(step.ordinal() % 2 == 0, Color.alpha(pixel(top, 10, 160)) == 255);
        }
        // Each press of mirror flips the flag.
        click(a, R.id.btn_mirror);
        assertTrue(config(a).isBgMirrorFlag());
        click(a, R.id.btn_mirror);
        assertFalse(config(a).isBgMirrorFlag());
    }

    @Test
    public void bannerAdAfterFacebookError() throws Exception {
        ViewGroup ad = open().findViewById(R.id.ad_view);
        // After opening, the ad container's first child is a banner-sized AdView.
        assertEquals(AdSize.BANNER, ((AdView) ad.getChildAt(0)).getAdSize());

        AdLoader loader = AdLoaderFactory.getDefaultAdLoader();
        // Loading into the same container adds a second AdView, and clearAdView must destroy it.
        loader.loadAdView(ad.getContext(), ad, "id");
        AdView banner = (AdView) ad.getChildAt(1);
        loader.clearAdView();
        assertTrue(banner.isDestroyed());
    }
}
