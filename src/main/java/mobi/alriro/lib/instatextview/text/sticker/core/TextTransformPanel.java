/*
 * A transform panel for text stickers that reuses the image transform panel's drawing. It also
 * loads its own button drawable from the library's resources when it is built.
 */
package mobi.alriro.lib.instatextview.text.sticker.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import mobi.alriro.lib.instatextview.R;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class TextTransformPanel extends ImageTransformPanel {
    private Drawable editButton;

    public TextTransformPanel(Context context) {
        super(context);
        // The drawable is loaded once, in the constructor, so each panel instance holds its own
        // reference.
        editButton = context.getResources().getDrawable(R.drawable.edit_ok_btn);


    }

    @Override
    public void draw(Canvas canvas) {

        // The parent class draws the panel first, so any text-specific drawing added here appears
        // on top of it.
        super.draw(canvas);
        if (getSprite() != null && isVisible ) {
            float x = ScreenInfoUtil.dip2px(getmContext(), 15);
            float y = ScreenInfoUtil.dip2px(getmContext(), 15);
        }

    }

}
