/*
 * Wraps a single SeekBar inflated from a layout. Its maximum is set by device class: 14 on large
 * devices and 10 on middle and low ones. If no class flag is set, the SeekBar keeps its default
 * maximum. Callers attach the change listener and set progress through this view.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import mobi.alriro.videomaster.R;
import mobi.alriro.videomaster.application.VideoMasterApplication;

/**
 * Description：调整条
 */
public class AdjustBarView extends FrameLayout {
    private SeekBar adjust_seek_bar;
    private int lastProgress;

    public AdjustBarView(Context context) {
        super(context);
        initUI();
    }

    private void initUI() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_adjust, this, true);
        adjust_seek_bar = (SeekBar) findViewById(R.id.adjust_seek_bar);
        // The flags are checked in order, so the first true one wins. When none is true, setMax is
        // never called.
        if (VideoMasterApplication.islargeDevice){
            adjust_seek_bar.setMax(14);
        }else if (VideoMasterApplication.isMiddleDevice){
            adjust_seek_bar.setMax(10);
        }else if (VideoMasterApplication.isLowDevice){
            adjust_seek_bar.setMax(10);
        }

    }

    public void setSeekBarChangeListenr(SeekBar.OnSeekBarChangeListener listenr) {
        adjust_seek_bar.setOnSeekBarChangeListener(listenr);
    }

    /**
     * lastProgress records only values set here. Progress the user changes by dragging does not
     * update it.
     */
    public void setSeekBarProgress(int progress) {
        adjust_seek_bar.setProgress(progress);
        lastProgress = progress;
    }
    public int getLastProgress() {
       return lastProgress;
    }
}
