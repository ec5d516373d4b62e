package mobi.alriro.videomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.videomaster.widget.GalleryAdapter;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void adapterShowsRowsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoItemInfo a = new VideoItemInfo(1, "a", null, null, "a.mp4", "video/mp4", "/none/a.mp4", 1, 75000);
        a.setName("a.mp4");
        VideoItemInfo b = new VideoItemInfo(2, "b", null, null, "b.mp4", "video/mp4", "/none/b.mp4", 1, 3000);
        b.setName("b.mp4");
        RecyclerView list = new RecyclerView(activity);
        GalleryAdapter adapter = new GalleryAdapter(activity, Arrays.asList(a, b));
        final VideoItemInfo[] picked = new VideoItemInfo[1];
        adapter.setListener(info -> picked[0] = info);
        list.setAdapter(adapter);
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("a.mp4", ((TextView) rows.getChildAt(0).findViewById(R.id.gallery_item_name)).getText().toString());
        assertEquals("01:15", ((TextView) rows.getChildAt(0).findViewById(R.id.gallery_item_duration)).getText().toString());
        rows.getChildAt(1).performClick();
        assertSame(b, picked[0]);
        list.setAdapter(new GalleryAdapter(activity, null));
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void retrieverAnswersNullForAMissingFile() throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource("/none/missing.mp4");
        assertNull(retriever.getFrameAtTime());
        assertNull(retriever.getFrameAtTime(500000, MediaMetadataRetriever.OPTION_CLOSEST));
        assertNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        assertNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.release();
    }
}
