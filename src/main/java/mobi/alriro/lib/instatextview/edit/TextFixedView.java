/*
 * Shows one TextDrawer's text centred in the view; the align and shadow setters pass the change to
 * the drawer and then ask for a redraw.
 */
package mobi.alriro.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * 显示一个 TextDrawer 的文字 (居中), 改对齐或阴影后重画
 */
public class TextFixedView extends View {
    private TextDrawer textDrawer;

    public TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with empty text, which TextDrawer lays out as one empty line.
        textDrawer = new TextDrawer(context, "");
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    public void setTextAlign(TextDrawer.TEXTALIGN align) {
        textDrawer.setTextAlign(align);
        invalidate();
    }

    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        textDrawer.setPaintShadowLayer(shadowAlign);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = textDrawer.getTextContentRect();
        // Centres the text rect, not the shadowed content rect; e.g. a 400 x 200 view with 200 x
        // 57 text puts the text's top-left at (100, 71).
        textDrawer.drawInCanvas(canvas, (getWidth() - r.width()) / 2, (getHeight() - r.height()) / 2);
    }
}
