/*
 * Tests cropping in the video editor at two levels: frame arithmetic on VideoConfig alone, and the
 * crop bar driven through VideoActivity using helpers statically imported from EditorTest.
 * openCrop starts a replay, opens the crop bar and waits until playback is paused. dragHandle then
 * moves a handle by fractions of the bar. The retain, delete, ok and cancel buttons change the
 * config, which the tests read back by reflection. The activity lives in EditorTest's static
 * controller, so close tears it down after each test.
 */
package mobi.alriro.videomaster;

import static mobi.alriro.videomaster.EditorTest.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.core.Player;
import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.ffplayerlib.widgets.CropSeekBar;
import mobi.alriro.videomaster.activity.VideoActivity;
import mobi.alriro.videomaster.view.VideoPlayView;

/** Crop: keep or delete the part between the handles (the clip has 50 frames, 25 red then 25 blue). */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    @After
    public void close() {
        // EditorTest keeps the controller in a static field, so a throwaway instance can run its
        // close.
        new EditorTest().close();
    }

    @Test
    public void cropFrameArithmetic() {
        VideoConfig c = new VideoConfig("none.mp4");
        c.setVideoRetainPart(10, 40);
        c.addVideoDeletePart(15, 20);
        c.addVideoDeletePart(30, 35);
        // Frame ranges count as end minus start. Kept 10 to 40 is 30 frames; taking away 5 for 15
        // to 20 and 5 for 30 to 35 leaves 20. Frame 14 is 4 after the start. Frame 22 is 12 after
        // it, minus the 5 deleted, so 7, and the mapping goes back the same way. Crop frame 15 is
        // clip frame 25, pushed past both deleted parts to 35.
        assertEquals(20, c.getCropFrameNumber());
        assertEquals(4, c.getCropFrameFromCur(14));
        assertEquals(7, c.getCropFrameFromCur(22));
        assertEquals(22, c.getCurFrameFromCrop(7));
        assertEquals(35, c.getCurFrameFromCrop(15));
        // A deletion from 12 to 38 covers both earlier ones, so a single part is left and 30 minus
        // 26 gives 4 frames.
        c.addVideoDeletePart(12, 38);
        assertEquals(1, c.getDeleteCropDatas().size());
        assertEquals(4, c.getCropFrameNumber());
        // deleted parts added out of order, one overlapping another, then one left before the kept part
        VideoConfig d = new VideoConfig("none.mp4");
        d.setVideoRetainPart(0, 50);
        d.addVideoDeletePart(30, 40);
        d.addVideoDeletePart(10, 20);
        // Crop frame 25 skips 10 to 20 and then 30 to 40, whatever order they were added in, which
        // gives 45.
        assertEquals(45, d.getCurFrameFromCrop(25));
        // 35 to 45 overlaps 30 to 40. Counting them as one part from 30 to 45 gives 50 minus 10
        // minus 15, so 25.
        d.addVideoDeletePart(35, 45);
        assertEquals(25, d.getCropFrameNumber());
        // With the kept part starting at 25, the 10 to 20 deletion lies before it and no longer
        // shifts anything. Crop 7 is frame 32, which falls inside 30 to 45, so the result is 47.
        d.setVideoRetainPart(25, 50);
        assertEquals(0, d.getCropFrameFromCur(25));
        assertEquals(47, d.getCurFrameFromCrop(7));
    }

    /** Opens the crop bar and waits for the player to go back to the start and pause. */
    static CropSeekBar openCrop(VideoActivity a) throws Exception {
        replay(a);
        click(a, R.id.btn_crop);
        waitFor(() -> icon(a) == R.drawable.btn_play_selector);
        Thread.sleep(500); // a user's pause: the player has gone back to the start and played a few frames
        waitFor(() -> icon(a) == R.drawable.btn_play_selector);
        return a.findViewById(R.id.crop_seek_bar);
    }

    static void dragHandle(CropSeekBar bar, float from, float to) {
        // Draws the bar once before touching it; the pixel itself is not used.
        pixel(bar, 0, 0);
        // The track is centred in the view, so its left edge sits at half the spare width.
        drag(bar, (bar.getWidth() - bar.getBarWidth()) / 2f, bar.getBarWidth(), from, to);
    }

    @Test
    public void keepPartPlaysOnlyIt() throws Exception {
        VideoActivity a = open();
        CropSeekBar bar = openCrop(a);
        dragHandle(bar, 0, 0.25f);
        dragHandle(bar, 1, 0.75f);
        click(a, R.id.btn_crop_ok);
        // Handles at a quarter and three quarters of 50 frames give 12.5 and 37.5, which are kept
        // as 12 and 37. The 25 frames between them at 25 per second show as 00:01.
        assertEquals(12, config(a).getRetainCropData().getStartFrameIndex());
        assertEquals(37, config(a).getRetainCropData().getEndFrameIndex());
        assertEquals("00:01", text(a, R.id.play_total_time));
        click(a, R.id.btn_play);
        waitFor(() -> icon(a) == R.drawable.btn_replay_selector);
        // The player's frame counter is read by reflection; the end may run a few frames past 37.
        Object player = field(field(a, VideoActivity.class, "playView"), VideoPlayView.class, "glFfmpegPlayer");
        int last = (int) field(player, Player.class, "curFrameNumber");
        assertTrue("ended at " + last, last >= 37 && last < 45);
    }

    @Test
    public void deletePartIsSkipped() throws Exception {
        VideoActivity a = open();
        CropSeekBar bar = openCrop(a);
        // The right handle at half the bar marks frames 0 to 25, the red second, for deletion.
        dragHandle(bar, 1, 0.5f);
        waitFor(() -> near(shown(a), BLUE)); // the player previews frame 25
        click(a, R.id.btn_crop_delete);
        click(a, R.id.btn_crop_ok);
        assertEquals(0, config(a).getDeleteCropDatas().get(0).getStartFrameIndex());
        assertEquals(25, config(a).getDeleteCropDatas().get(0).getEndFrameIndex());
        click(a, R.id.btn_play);
        // Every poll until the seek bar passes 120 fails at once if a red frame is shown.
        waitFor(() -> {
            assertFalse("showed the deleted red part", near(shown(a), RED));
            return progress(a) >= 120;
        });
        assertTrue(near(shown(a), BLUE));
    }

    /** Keep after the clip has ended (two player threads raced there), a few times: one player runs, the kept part plays. */
    @Test
    public void keepAfterTheEndLeavesOnePlayer() throws Exception {
        VideoActivity a = open();
        // The player thread is recognised by having the clip path as its name.
        String name = config(a).getVideoPath();
        Object player = field(field(a, VideoActivity.class, "playView"), VideoPlayView.class, "glFfmpegPlayer");
        click(a, R.id.btn_crop);
        dragHandle(a.findViewById(R.id.crop_seek_bar), 1, 0.5f);
        // Four rounds of retain with the right handle at half, so the kept part is frames 0 to 25
        // each time.
        for (int i = 0; i < 4; i++) {
            click(a, R.id.btn_crop_retain);
            // Counts the threads with that name whose run flag, read from the superclass of the
            // thread's class, is true; exactly one must be running after each retain.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).filter(t -> {
                try {
                    return (boolean) field(t, t.getClass().getSuperclass(), "run");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).count() == 1);
            waitFor(() -> icon(a) == R.drawable.btn_play_selector);
            Thread.sleep(500); // the player has gone back to the start and paused
            waitFor(() -> icon(a) == R.drawable.btn_play_selector);
            click(a, R.id.btn_play);
            waitFor(() -> icon(a) == R.drawable.btn_replay_selector);
            int last = (int) field(player, Player.class, "curFrameNumber");
            assertTrue("ended at " + last, last >= 25 && last < 33);
        }
    }

    @Test
    public void stripOfEightThumbnailsAndCancel() throws Exception {
        VideoActivity a = open();
        CropSeekBar bar = openCrop(a);
        // thumbnails of frames 36, 11, 16, 21, 26, 31, 36, 41
        int[] colours = {BLUE, RED, RED, RED, BLUE, BLUE, BLUE, BLUE};
        waitFor(() -> {
            for (int i = 0; i < 8; i++) {
                // Centre of the i-th of eight equal slots across the track, sampled at the
                // vertical middle. Slots showing frames before 25 should be red, and those from 25
                // on should be blue.
                float x = (bar.getWidth() - bar.getBarWidth()) / 2f + bar.getBarWidth() * (i + 0.5f) / 8;
                if (!near(pixel(bar, (int) x, bar.getHeight() / 2), colours[i])) return false;
            }
            return true;
        });
        // Moving the left handle to half sets the start to frame 25 at once. Cancel restores 0 to
        // 50, empties the deletions and brings back the play seek bar.
        dragHandle(bar, 0, 0.5f);
        assertEquals(25, config(a).getStartFrameIndex());
        click(a, R.id.btn_crop_cancel);
        assertEquals(0, config(a).getStartFrameIndex());
        assertEquals(50, config(a).getLastFrameIndex());
        assertTrue(config(a).getDeleteCropDatas().isEmpty());
        assertNotNull(a.findViewById(R.id.play_seek_bar));
    }
}
