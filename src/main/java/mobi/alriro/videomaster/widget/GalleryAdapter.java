/*
 * Binds a list of VideoItemInfo to rows showing thumbnail, name and duration, and reports row taps
 * through GalleryAdapterListener. Thumbnails come asynchronously from the shared VideoIconPool;
 * each bind tags the icon view with the video path so that a callback arriving after the row was
 * rebound to another video is ignored. The list is stored as given, not copied.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.utils.VideoIconPool;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.videomaster.R;

/**
 * 视频列表: 每行显示视频的缩略图、文件名和时长(mm:ss)
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.VideoHolder> {

    private Context context;
    private List<VideoItemInfo> infoList;
    private GalleryAdapterListener listener;

    public GalleryAdapter(Context context, List<VideoItemInfo> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the holder sets its own layout params.
        View view = View.inflate(context, R.layout.view_gallery_item, null);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, int position) {
        final VideoItemInfo info = infoList.get(position);
        holder.nameText.setText(info.getName());
        holder.durationText.setText(formatDuration(info.getDuration()));

        // 缩略图异步加载; 行被复用时只接受当前视频的图
        final String path = info.getPath();
        holder.iconView.setTag(path);
        // Cleared so a reused row does not keep showing the previous video's thumbnail while
        // loading.
        holder.iconView.setImageDrawable(null);
        OnBitmapCropListener cropListener = new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                // Rejects results for a path no longer tagged on this view, and bitmaps that are
                // missing or recycled.
                if (path.equals(holder.iconView.getTag()) && bitmap != null && !bitmap.isRecycled()) {
                    holder.iconView.setImageBitmap(bitmap);
                }
            }
        };
        VideoIconPool pool = VideoIconPool.getSingleton();
        if (pool.getBitmap(context, path, cropListener)) {
            // 缓存满了已被清空, 重新加载
            pool.getBitmap(context, path, cropListener);
        }

        // Captures this bind's info, replacing the listener from any earlier bind of the same row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelet(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return infoList == null ? 0 : infoList.size();
    }

    public void setListener(GalleryAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Minutes are not wrapped into hours and partial seconds are dropped: 125999 ms gives 125 s,
     * "02:05"; 3725000 ms gives "62:05".
     */
    private static String formatDuration(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameText;
        public TextView durationText;

        public VideoHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iconView = (ImageView) itemView.findViewById(R.id.gallery_item_icon);
            nameText = (TextView) itemView.findViewById(R.id.gallery_item_name);
            durationText = (TextView) itemView.findViewById(R.id.gallery_item_duration);
        }
    }

    public interface GalleryAdapterListener {
        void onSelet(VideoItemInfo itemInfo);
    }
}
