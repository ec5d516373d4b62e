/*
 * Combines a ProgressSeekBar with current and total time labels and relays its touch events to an
 * outside listener. While the user drags, the touching flag blocks playback updates to the bar and
 * the current-time label, and the label instead shows the time under the thumb, computed from the
 * VideoConfig.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.ffplayerlib.core.VideoConfig;
import mobi.alriro.videomaster.R;

/**
 * Description：播放进度栏: 当前时间, 进度条, 总时长
 */
public class VideoPlayProgressView extends FrameLayout {

    private VideoConfig videoConfig;
    private ProgressSeekBar seekBar;
    private TextView nowTimeText;
    private TextView totalTimeText;
    private ProgressSeekBar.ProgressChangeListener listener;
    /**
     * True between touch start and touch end.
     */
    private boolean touching;

    public VideoPlayProgressView(Context context, VideoConfig videoConfig) {
        super(context);
        this.videoConfig = videoConfig;
        // Must follow the videoConfig assignment, since the drag callback reads it.
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_play_progress, this, true);
        seekBar = (ProgressSeekBar) findViewById(R.id.play_seek_bar);
        nowTimeText = (TextView) findViewById(R.id.play_now_time);
        totalTimeText = (TextView) findViewById(R.id.play_total_time);
        seekBar.setProgressChangeListener(new ProgressSeekBar.ProgressChangeListener() {
            @Override
            public void onStartTouch(int gProgress) {
                touching = true;
                if (listener != null) {
                    listener.onStartTouch(gProgress);
                }
            }

            @Override
            public void onChangeProgress(int gProgress) {
                //拖动时显示拖到的时间
                double mcoms = videoConfig.getCropFrameNumber() * (gProgress / 1000.0) * videoConfig.getFrameWaitTime();
                // The value shown comes from dividing by 1000.0, which keeps the fraction; integer
                // division would give 0 below the maximum. Example: 300 crop frames, progress 500
                // and a frame wait time of 40 give 300 × 0.5 × 40 = 6000.
                nowTimeText.setText(videoConfig.msConvertedMin(mcoms));
                if (listener != null) {
                    listener.onChangeProgress(gProgress);
                }
            }

            @Override
            public void onStopTouch(int gProgress) {
                touching = false;
                if (listener != null) {
                    listener.onStopTouch(gProgress);
                }
            }
        });
    }

    public void setProgressChangeListener(ProgressSeekBar.ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 总时长
     */
    public void setMcoms(String mcoms) {
        totalTimeText.setText(mcoms);
    }

    /**
     * @param progress 0..1000, 拖动中不跟随播放
     */
    public void setVideoProgress(int progress) {
        // Ignored during a drag so playback does not pull the thumb away from the finger.
        if (!touching) {
            seekBar.setProgress(progress);
        }
    }

    public void setNowTime(String time) {
        // Ignored during a drag so the time being dragged to stays shown.
        if (!touching) {
            nowTimeText.setText(time);
        }
    }
}
