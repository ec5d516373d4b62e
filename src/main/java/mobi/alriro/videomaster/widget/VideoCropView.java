/*
 * Builds a crop panel around a CropSeekBar with head and end sliders. Slider callbacks are
 * recorded in hProgress and eProgress and then passed on to an optional outside listener, so the
 * two getters return the last reported positions or their defaults. A single click listener maps
 * the cancel, OK, retain and delete buttons to DefineOperationListenr methods, and a
 * FramePreviewGripper built from the VideoConfig fills the seek bar with preview thumbnails when
 * it finishes.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import mobi.alriro.ffplayerlib.core.FramePreviewGripper;
import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.ffplayerlib.widgets.CropSeekBar;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videomaster.R;

/**
 * Description：裁剪栏: 8 张预览图上的开始/结束滑块, 保留或删除中间部分, 取消 / 确定
 */
public class VideoCropView extends FrameLayout {

    public enum CropType {
        RETAIN,
        DELETE
    }

    private CropSeekBar cropSeekBar;
    private TextView nowTimeText;
    private TextView totalTimeText;
    private View retainButton;
    private View deleteButton;
    /**
     * Kept in step with the seek bar and the two buttons by setCropType.
     */
    private CropType cropType = CropType.RETAIN;
    /**
     * The defaults 0 and 1000 are returned until the seek bar reports a move of that slider.
     */
    private int hProgress = 0;
    private int eProgress = 1000;
    /**
     * Both outside listeners may be null; each callback checks before forwarding.
     */
    private CropSeekBar.ProgressChangeListener progressListener;
    private DefineOperationBar.DefineOperationListenr operationListenr;

    public VideoCropView(Context context, VideoConfig videoConfig) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_crop, this, true);
        // These lookups must run before setCropType, which uses the seek bar and both buttons.
        cropSeekBar = (CropSeekBar) findViewById(R.id.crop_seek_bar);
        nowTimeText = (TextView) findViewById(R.id.crop_now_time);
        totalTimeText = (TextView) findViewById(R.id.crop_total_time);
        retainButton = findViewById(R.id.btn_crop_retain);
        deleteButton = findViewById(R.id.btn_crop_delete);
        setCropType(CropType.RETAIN);

        //记录滑块位置, 再转给外部监听
        cropSeekBar.setListener(new CropSeekBar.ProgressChangeListener() {
            @Override
            public void onHeadStart(int progress) {
                // Stored before forwarding, so an outside listener calling gethProgress sees the
                // new value.
                hProgress = progress;
                if (progressListener != null) {
                    progressListener.onHeadStart(progress);
                }
            }

            @Override
            public void onHeadChanging(int progress) {
                hProgress = progress;
                if (progressListener != null) {
                    progressListener.onHeadChanging(progress);
                }
            }

            @Override
            public void onHeadStop(int progress) {
                hProgress = progress;
                if (progressListener != null) {
                    progressListener.onHeadStop(progress);
                }
            }

            @Override
            public void onEndStart(int progress) {
                // Same as the head slider: store first, then forward.
                eProgress = progress;
                if (progressListener != null) {
                    progressListener.onEndStart(progress);
                }
            }

            @Override
            public void onEndChanging(int progress) {
                eProgress = progress;
                if (progressListener != null) {
                    progressListener.onEndChanging(progress);
                }
            }

            @Override
            public void onEndStop(int progress) {
                eProgress = progress;
                if (progressListener != null) {
                    progressListener.onEndStop(progress);
                }
            }
        });

        // One listener serves all four buttons and dispatches on the clicked view's id; ids it
        // does not match are ignored.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setCropOperationListenr are dropped.
                if (operationListenr == null) {
                    return;
                }
                if (v.getId() == R.id.btn_crop_cancel) {
                    operationListenr.onCancel();
                } else if (v.getId() == R.id.btn_crop_ok) {
                    operationListenr.onSuccess();
                } else if (v.getId() == R.id.btn_crop_retain) {
                    // Retain and delete only notify the listener; the selection changes only when
                    // setCropType is called.
                    operationListenr.onRetain();
                } else if (v.getId() == R.id.btn_crop_delete) {
                    operationListenr.onRemove();
                }
            }
        };
        findViewById(R.id.btn_crop_cancel).setOnClickListener(clickListener);
        findViewById(R.id.btn_crop_ok).setOnClickListener(clickListener);
        retainButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        //预览图条
        int showSize = ScreenInfoUtil.dip2px(context, 36);
        FramePreviewGripper gripper = new FramePreviewGripper(videoConfig);
        // Thumbnails are 36 dp square, e.g. 72 px at density 2.0.
        gripper.setShowSize(showSize, showSize);
        // Hands the finished thumbnails to the seek bar.
        gripper.startGripper(new FramePreviewGripper.FrameGripperListener() {
            @Override
            public void gripperFinish(List<Bitmap> bitmapList) {
                cropSeekBar.setBitmapList(bitmapList);
            }
        });
    }

    public void setProgressChangeListener(CropSeekBar.ProgressChangeListener listener) {
        this.progressListener = listener;
    }

    public void setCropOperationListenr(DefineOperationBar.DefineOperationListenr listenr) {
        this.operationListenr = listenr;
    }

    /**
     * 裁剪后的总时长
     */
    public void setMcoms(String mcoms) {
        // Sets the text only; the caller supplies it already formatted.
        totalTimeText.setText(mcoms);
    }

    public void setVideoProgress(int progress) {
        // Moves the playback marker on the seek bar; hProgress and eProgress are not changed.
        cropSeekBar.setPlayProgress(progress);
    }

    public void setNowTime(String time) {
        nowTimeText.setText(time);
    }

    public int gethProgress() {
        return hProgress;
    }

    public int geteProgress() {
        return eProgress;
    }

    /**
     * Reflects the last setCropType call, RETAIN after construction.
     */
    public CropType getCropType() {
        return cropType;
    }

    public void setCropType(CropType cropType) {
        this.cropType = cropType;
        // The two enums map one to one, and exactly one of the two buttons is marked selected.
        cropSeekBar.setCropType(cropType == CropType.RETAIN ? CropSeekBar.CropType.RETAIN : CropSeekBar.CropType.DELETE);
        retainButton.setSelected(cropType == CropType.RETAIN);
        deleteButton.setSelected(cropType == CropType.DELETE);
    }

    public void release() {
        cropSeekBar.release();
    }
}
