/*
 * Turns taps on four bar buttons into BottomBarBtns values passed to one listener. The listener
 * may be null or set later, because each handler checks for it when the tap happens. The mirror
 * button can be disabled, which swaps its icon and removes its handler, and later re-enabled with
 * the same dispatch.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.alriro.videomaster.R;

/**
 * Description：底部控制栏
 */
public class BottomBarView extends FrameLayout {

    private BottomBarListenr listenr;
    private View mirrorButton;
    private ImageView mirrorImage;

    public BottomBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_bottom_bar, this, true);

        findViewById(R.id.btn_crop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) {
                    listenr.clickButton(BottomBarBtns.CROP);
                }
            }
        });

        findViewById(R.id.btn_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) {
                    listenr.clickButton(BottomBarBtns.BG);
                }
            }
        });

        findViewById(R.id.btn_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) {
                    listenr.clickButton(BottomBarBtns.ROTATE);
                }
            }
        });

        // Both mirror references are kept so the enable and disable methods can change the icon
        // and the click handler later.
        mirrorImage = (ImageView) findViewById(R.id.img_mirror);
        mirrorButton = findViewById(R.id.btn_mirror);
        mirrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) {
                    listenr.clickButton(BottomBarBtns.MIRROR);
                }
            }
        });
    }

    public void setListenr(BottomBarListenr listenr) {
        this.listenr = listenr;
    }


    public interface BottomBarListenr {
        void clickButton(BottomBarBtns bottomBarBtns);
    }

    public enum BottomBarBtns {
        CROP, BG, MIRROR, ROTATE
    }

    /**
     * Shows the "none" icon and removes the click handler, so taps on the mirror button no longer
     * reach the listener.
     */
    public void noneMirrorBtn(){
        mirrorImage.setImageResource(R.mipmap.img_mirror_none);
        mirrorButton.setOnClickListener(null);
    }

    /**
     * Restores the selector icon and attaches a fresh handler that dispatches MIRROR, just like
     * the one set up when the view is built.
     */
    public void useMirrorBtn(){
        mirrorImage.setImageResource(R.drawable.btn_mirror_selector);
        mirrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenr != null) {
                    listenr.clickButton(BottomBarBtns.MIRROR);
                }
            }
        });
    }
}
