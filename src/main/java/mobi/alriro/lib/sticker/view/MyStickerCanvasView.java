/*
 * Sticker canvas whose createPanel builds and initializes a plain ImageTransformPanel and keeps
 * it, so callers can reach the panel that the canvas thread uses.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.alriro.lib.sticker.util.ImageTransformPanel;

public class MyStickerCanvasView extends StickerCanvasView{
    private ImageTransformPanel imageTransformPanel;
    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyStickerCanvasView(Context context) {
        this(context,null);
    }

    /**
     * Called from the CanvasThread constructor, so getImageTransformPanel returns null until
     * setRenderer or startRender runs, and each such call replaces the kept panel.
     */
    @Override
    public ImageTransformPanel createPanel(){
        imageTransformPanel = new ImageTransformPanel(getContext());
        imageTransformPanel.iniTransformPanel(getContext());
        return imageTransformPanel;
    }

    public ImageTransformPanel getImageTransformPanel() {
        return imageTransformPanel;
    }
}
