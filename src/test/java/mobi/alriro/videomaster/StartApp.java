/*
 * Starts the app's launcher screen over a real folder of videos and reports what it shows. Each
 * .mp4 or .mkv file in the folder is inserted into the in-memory media provider, with its duration
 * read through MediaMetadataRetriever. Because the provider is filled before the LAUNCHER activity
 * starts, the activity's first query already finds the videos. The test then polls the main looper
 * until every RecyclerView has an adapter and every ImageView in it has a drawable, or until 30 s
 * pass. Finally it prints each row's texts and whether the row has a thumbnail, and draws the
 * whole window into a PNG.
 */
package mobi.alriro.videomaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore.Video;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaStoreProvider;

/**
 * The app's start on this host: `mvn -q test -Dtest=StartApp -Dvideos=DIR` registers DIR's
 * .mp4/.mkv files in the MediaStore stand-in, starts the manifest's LAUNCHER activity, prints
 * what its list shows and saves the screen as target/screens/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String videos = System.getProperty("videos");
        // Assume makes the test count as skipped rather than failed when no folder is given.
        Assume.assumeTrue("no -Dvideos=DIR given", videos != null && !videos.isEmpty());
        File dir = new File(videos);
        Assume.assumeTrue("not a directory: " + dir, dir.isDirectory());

        Context context = RuntimeEnvironment.getApplication();
        MediaStoreProvider provider = MediaStoreProvider.install();
        File[] files = dir.listFiles();
        // Sorting fixes the insert order, and the provider gives ids by insert order (row count
        // plus one), so ids follow file names.
        Arrays.sort(files);
        for (File file : files) {
            String mime = mimeType(file.getName());
            // Skips other extensions, and directories whose names end in .mp4 or .mkv.
            if (mime == null || !file.isFile()) {
                continue;
            }
            // as the media scanner: type from the extension, date taken from mtime, duration from the file
            ContentValues values = new ContentValues();
            values.put(Video.Media.DATA, file.getAbsolutePath());
            values.put(Video.Media.MIME_TYPE, mime);
            // Given here, so the provider does not fill DATE_TAKEN in on its own.
            values.put(Video.Media.DATE_TAKEN, file.lastModified());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // extractMetadata answers null for an unreadable file; such a file is registered with
            // duration 0 rather than being skipped.
            values.put(Video.Media.DURATION, duration == null ? 0 : Long.parseLong(duration));
            provider.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("registered " + file + " (" + mime + ", " + duration + " ms)");
        }

        // the manifest's MAIN/LAUNCHER activity
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        System.out.println("started " + start.getName());

        // wait until the list is filled and every row's thumbnail has arrived
        long deadline = System.currentTimeMillis() + 30000;
        List<RecyclerView> lists = new ArrayList<>();
        // Runs at least once; the lists are rebuilt on each pass because views may be added or
        // replaced between passes.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            lists.clear();
            find(activity.getWindow().getDecorView(), RecyclerView.class, lists);
        } while (System.currentTimeMillis() < deadline && !ready(lists));

        for (RecyclerView list : lists) {
            // The row count comes from the adapter, which can differ from the number of row views
            // printed below.
            int rows = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            System.out.println("list shows " + rows + " row(s)");
            // Rows are read two levels below the list, from its first child's first child, so this
            // relies on that nesting; any other layout throws here.
            ViewGroup content = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
            for (int i = 0; i < content.getChildCount(); i++) {
                List<TextView> texts = new ArrayList<>();
                find(content.getChildAt(i), TextView.class, texts);
                List<ImageView> images = new ArrayList<>();
                find(content.getChildAt(i), ImageView.class, images);
                StringBuilder row = new StringBuilder("  " + (i + 1) + ".");
                for (TextView text : texts) {
                    row.append(" ").append(text.getText());
                }
                // Only the first image in a row decides whether it is reported as having a
                // thumbnail.
                row.append(images.isEmpty() || images.get(0).getDrawable() == null ? " [no thumbnail]" : " [thumbnail]");
                System.out.println(row);
            }
        }

        View decor = activity.getWindow().getDecorView();
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at the display size, so the decor view has bounds to draw into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/screens/" + start.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    private static String mimeType(String name) {
        // Lower-cased so that upper-case extensions are matched as well.
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return lower.endsWith(".mkv") ? "video/x-matroska" : null;
    }

    /** A list is ready when its adapter is set and each row has an image. */
    private static boolean ready(List<RecyclerView> lists) {
        // An empty list keeps the polling loop waiting until a RecyclerView exists.
        if (lists.isEmpty()) {
            return false;
        }
        for (RecyclerView list : lists) {
            if (list.getAdapter() == null) {
                return false;
            }
            List<ImageView> images = new ArrayList<>();
            find(list, ImageView.class, images);
            // A list whose adapter has no rows has no images, so it counts as ready.
            for (ImageView image : images) {
                if (image.getDrawable() == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Depth-first, parents before children, and the starting view itself is included when it
     * matches.
     */
    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), type, found);
            }
        }
    }
}
