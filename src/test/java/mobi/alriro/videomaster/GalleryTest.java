/*
 * Tests the gallery screen against a MediaStoreProvider filled with clips made by the ffmpeg
 * command line. Each test installs the provider and registers files with a mime type and a date
 * taken. It then builds GalleryActivity and polls until the list has loaded, reading rows from the
 * view tree under the RecyclerView. One test also fills VideoIconPool's private map with 300 extra
 * entries before asking for another thumbnail. The last test checks the metadata retriever on its
 * own.
 */
package mobi.alriro.videomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore.Video;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;
import mobi.alriro.ffplayerlib.utils.VideoIconPool;
import mobi.alriro.videomaster.activity.GalleryActivity;
import mobi.alriro.videomaster.activity.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static File clip(String name, String colour, String codec) throws Exception {
        // Files go under target/gallery and are built only when missing: a 2 s, 160x120, 25 frames
        // per second single-colour video in the given codec.
        File file = new File("target/gallery/" + name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "color=" + colour + ":s=160x120:r=25:d=2", "-c:v", codec, "-pix_fmt", "yuv420p",
                    file.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        return file;
    }

    /**
     * Inserts one row with the file path, a fixed 2000 ms duration, the mime type and the date
     * taken that ordering uses.
     */
    private static void register(MediaStoreProvider provider, File file, String mime, long taken) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("duration", 2000L);
        values.put("mime_type", mime);
        values.put(Video.Media.DATE_TAKEN, taken);
        provider.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike the editor's version, this one idles the main looper without moving its clock. It
        // checks the condition once more after the deadline and fails only then.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The rows the list shows (children of the RecyclerView stand-in's scrolling content). */
    private static ViewGroup rows(GalleryActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The row views sit two levels below the RecyclerView: under its first child, then under
        // that child's first child.
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    private static void assertThumbnail(int colour, View row) {
        ImageView icon = row.findViewById(R.id.gallery_item_icon);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Compares the blue, green and red bytes in turn (shifts 0, 8 and 16), allowing 40 each
        // for encoding and ignoring alpha.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((colour >> shift) & 255, (pixel >> shift) & 255, 40);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMp4NewestFirstWithThumbnailsAndOpensTheTappedOne() throws Exception {
        MediaStoreProvider provider = MediaStoreProvider.install();
        File red = clip("red.mp4", "red", "libx264");
        File blue = clip("blue.mp4", "blue", "libx264");
        // Dates 1000, 2000 and 3000: the AVI is newest but is expected to be left out, and blue
        // comes before red.
        register(provider, red, "video/mp4", 1000);
        register(provider, blue, "video/mp4", 2000);
        register(provider, clip("green.avi", "green", "mpeg4"), "video/avi", 3000);

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Waits until at least one row exists and every row has its thumbnail.
        waitFor(() -> {
            ViewGroup rows = rows(activity);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((ImageView) rows.getChildAt(i).findViewById(R.id.gallery_item_icon)).getDrawable() == null) {
                    return false;
                }
            }
            return rows.getChildCount() > 0;
        });
        ViewGroup rows = rows(activity);
        assertEquals(2, rows.getChildCount());
        assertEquals("blue.mp4", text(rows.getChildAt(0), R.id.gallery_item_name));
        assertEquals("00:02", text(rows.getChildAt(0), R.id.gallery_item_duration));
        assertEquals("red.mp4", text(rows.getChildAt(1), R.id.gallery_item_name));
        assertThumbnail(Color.BLUE, rows.getChildAt(0));
        assertThumbnail(Color.RED, rows.getChildAt(1));

        // the thumbnail cache overflows: the thumbnails on screen stay drawable
        Bitmap shown = ((BitmapDrawable) ((ImageView) rows.getChildAt(0).findViewById(R.id.gallery_item_icon)).getDrawable()).getBitmap();
        @SuppressWarnings("unchecked") Map<String, Bitmap> map =
                (Map<String, Bitmap>) EditorTest.field(VideoIconPool.getSingleton(), VideoIconPool.class, "map");
        // Three hundred null entries under other keys fill the pool before one more thumbnail is
        // requested, so whatever the pool does on overflow happens at this point.
        for (int i = 0; i < 300; i++) map.put("other" + i, null);
        VideoIconPool.getSingleton().getBitmap(activity, red.getPath(), bitmap -> { });
        // The bitmap already on screen must not have been recycled by that request.
        assertFalse(shown.isRecycled());

        // The second row is red, so its path goes out as the VIDEO_PATH extra.
        rows.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(red.getPath(), next.getStringExtra(GalleryActivity.VIDEO_PATH));
    }

    @Test
    public void noVideosShowsAnEmptyList() throws Exception {
        MediaStoreProvider.install();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter appears once loading finishes; with nothing registered, it has no items and
        // no rows are shown.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, rows(activity).getChildCount());
    }

    /** The MediaMetadataRetriever stand-in answers null for what it can't read. */
    @Test
    public void retrieverAnswersNullForAMissingFile() throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Setting a source that does not exist does not throw here; each query afterwards yields
        // null.
        retriever.setDataSource("/none/missing.mp4");
        assertNull(retriever.getFrameAtTime());
        assertNull(retriever.getFrameAtTime(500000, MediaMetadataRetriever.OPTION_CLOSEST));
        assertNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        assertNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.release();
    }
}
