/*
 * Builds the text settings panel from an inflated layout and forwards user choices to a
 * TextFixedView. Three alignment buttons each apply a text alignment and then refresh which icon
 * looks selected, and a shadow seek bar maps its positions to shadow directions. iniData reads the
 * current shadow and alignment back from the view's TextDrawer so the controls match it.
 * setTextFixedView must be called before any tap, seek bar change or iniData, since each of them
 * dereferences that field. loadImage and releaseImage pass through to the seek bar's own image
 * handling.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.instatextview.edit.TextFixedView;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class SettingView extends FrameLayout {
    private ShadowSeekBar bar;
    private FrameLayout leftLayout;
    private FrameLayout centreLayout;
    private FrameLayout rightLayout;
    private SelectorImageView leftImage;
    private SelectorImageView centerImage;
    private SelectorImageView rightImage;
    private TextFixedView textFixedView;
    /**
     * Created with the view, so it posts to the looper of the thread that built the panel,
     * normally the UI thread.
     */
    private Handler handler = new Handler();


    public SettingView(Context context) {
        super(context);
        iniView();
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.edit_setting_view, this, true);
        bar = (ShadowSeekBar) findViewById(R.id.shadow_seek_bar);
        leftLayout = (FrameLayout) findViewById(R.id.alignment_left_fl);
        centreLayout = (FrameLayout) findViewById(R.id.alignment_centre_fl);
        rightLayout = (FrameLayout) findViewById(R.id.alignment_right_fl);
        leftImage = (SelectorImageView) findViewById(R.id.alignment_left_img);
        centerImage = (SelectorImageView) findViewById(R.id.alignment_centre_img);
        rightImage = (SelectorImageView) findViewById(R.id.alignment_right_img);

        // Each frame and its icon share one listener, so tapping either area acts the same.
        leftLayout.setOnClickListener(leftClick);
        leftImage.setOnClickListener(leftClick);
        centreLayout.setOnClickListener(centerClick);
        centerImage.setOnClickListener(centerClick);
        rightLayout.setOnClickListener(rightClick);
        rightImage.setOnClickListener(rightClick);

        leftImage.setImgPath("text/text_ui/img_alignment_left.png");
        leftImage.setImgPressedPath("text/text_ui/img_alignment_left_pressed.png");
        centerImage.setImgPath("text/text_ui/img_alignment_center.png");
        centerImage.setImgPressedPath("text/text_ui/img_alignment_center_pressed.png");
        rightImage.setImgPath("text/text_ui/img_alignment_right.png");
        rightImage.setImgPressedPath("text/text_ui/img_alignment_right_pressed.png");
        // Each image gets its normal and pressed asset paths before loadImage is called.
        leftImage.loadImage();
        centerImage.loadImage();
        rightImage.loadImage();

        // Left is highlighted by default until iniData syncs the icons to the real alignment.
        leftImage.setSelected(true);

        bar.setListener(new ShadowSeekBar.onShadowSeekBarListener() {
            @Override
            public void onChanged(int position) {
                // Positions 0 to 9 each choose one shadow direction; any other position matches no
                // case and changes nothing.
                switch (position) {
                    case 0:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                        break;
                    case 1:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.CENTER);
                        break;
                    case 2:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.TOP);
                        break;
                    case 3:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_TOP);
                        break;
                    case 4:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT);
                        break;
                    case 5:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                        break;
                    case 6:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.BOTTOM);
                        break;
                    case 7:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_BOTTOM);
                        break;
                    case 8:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT);
                        break;
                    case 9:
                        textFixedView.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_TOP);
                        break;
                }
            }
        });

    }

    /**
     * Stores the target view used by the click handlers, the seek bar listener and iniData.
     */
    public void setTextFixedView(TextFixedView fixedView) {
        this.textFixedView = fixedView;
    }

    /**
     * Alignment is applied at once, while the icon highlight changes 100 ms later through the
     * handler; the centre and right listeners follow the same pattern.
     */
    private OnClickListener leftClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(true);
                    centerImage.setSelected(false);
                    rightImage.setSelected(false);
                }
            }, 100);
        }
    };

    private OnClickListener centerClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(false);
                    centerImage.setSelected(true);
                    rightImage.setSelected(false);
                }
            }, 100);
        }
    };

    private OnClickListener rightClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(false);
                    centerImage.setSelected(false);
                    rightImage.setSelected(true);
                }
            }, 100);
        }
    };

    /**
     * Does the resizing only when the screen width reported by ScreenInfoUtil is 480 or less;
     * wider screens keep the heights from the layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (ScreenInfoUtil.screenWidth(getContext()) <= 480) {
            // Each row's layout params are cast to LinearLayout.LayoutParams, so these views must
            // sit inside LinearLayouts in the inflated layout.
            View ll1 = findViewById(R.id.ll_1);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll1.getLayoutParams();
            // Heights are given in dp and converted to pixels, so they scale with screen density.
            lp.height = ScreenInfoUtil.dip2px(getContext(), 70);
            ll1.setLayoutParams(lp);

            View text1 = findViewById(R.id.text_1);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) text1.getLayoutParams();
            lp2.height = ScreenInfoUtil.dip2px(getContext(), 30);
            text1.setLayoutParams(lp2);

            View ll_3 = findViewById(R.id.ll_3);
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ll_3.getLayoutParams();
            lp3.height = ScreenInfoUtil.dip2px(getContext(), 40);
            ll_3.setLayoutParams(lp3);

            View text2 = findViewById(R.id.text_2);
            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) text2.getLayoutParams();
            lp4.height = ScreenInfoUtil.dip2px(getContext(), 30);
            text2.setLayoutParams(lp4);
        }
    }

    /**
     * Reads the current state from the target view's TextDrawer and moves the controls to match,
     * without sending any change back.
     */
    public void iniData() {
        TextDrawer.SHADOWALIGN shadowalign = textFixedView.getTextDrawer().getPaintShadowLayer();
        // The bar position is the shadow value's index in SHADOWALIGN.values(); a value that
        // matches no entry, such as null, leaves the bar where it was.
        for (int i = 0; i < TextDrawer.SHADOWALIGN.values().length; i++) {
            if (shadowalign == TextDrawer.SHADOWALIGN.values()[i]) {
                bar.setNowPosition(i);
                break;
            }
        }
        //text aligin
        TextDrawer.TEXTALIGN textalign = textFixedView.getTextDrawer().getTextAlign();
        // Exactly one icon ends up selected, mirroring what the click handlers set, but here with
        // no delay.
        switch (textalign) {
            case LEFT:
                leftImage.setSelected(true);
                centerImage.setSelected(false);
                rightImage.setSelected(false);
                break;
            case CENTER:
                leftImage.setSelected(false);
                centerImage.setSelected(true);
                rightImage.setSelected(false);
                break;
            case RIGHT:
                leftImage.setSelected(false);
                centerImage.setSelected(false);
                rightImage.setSelected(true);
                break;
        }
    }

    /**
     * Delegates to the seek bar, the only part of this panel with images to load here;
     * releaseImage below frees them the same way.
     */
    public void loadImage(){
        bar.loadImage();
    }

    public void releaseImage(){
        bar.releaseImage();
    }
}
