/*
 * SeekBar with a fixed 0..1000 range that forwards touch start, user drags and touch end to one
 * ProgressChangeListener.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Description：播放进度条, 进度 0..1000
 */
public class ProgressSeekBar extends SeekBar {

    public ProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // VideoPlayProgressView divides progress by 1000.0, so this maximum must stay 1000.
        setMax(1000);
    }

    public void setProgressChangeListener(final ProgressChangeListener listener) {
        // Replaces any previously set OnSeekBarChangeListener; with a null listener the callbacks
        // do nothing.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by setProgress calls are not forwarded, so programmatic updates do
                // not echo back to the listener.
                if (fromUser && listener != null) {
                    listener.onChangeProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Reports the position at the moment the touch begins, before any drag.
                    listener.onStartTouch(getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTouch(getProgress());
                }
            }
        });
    }

    public interface ProgressChangeListener {
        void onStartTouch(int gProgress);

        void onChangeProgress(int gProgress);

        void onStopTouch(int gProgress);
    }
}
