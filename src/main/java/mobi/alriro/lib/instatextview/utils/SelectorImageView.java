/*
 * An ImageView that shows one of two bitmaps read from assets, the pressed one while selected. The
 * paths must be set and loadImage called before any bitmap appears, and each setSelected call
 * shows the bitmap for the new state again.
 */
package mobi.alriro.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 两张 assets 图片的按钮: 平时显示 imgPath, 选中时显示 imgPressedPath
 */
public class SelectorImageView extends ImageView {
    private String imgPath;
    private String imgPressedPath;
    private Bitmap imgBitmap;
    private Bitmap imgPressedBitmap;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    /** 从 assets 读入两张图片 */
    public void loadImage() {
        // Both bitmaps are read again on each call, so a changed path takes effect only after
        // loadImage runs again.
        imgBitmap = BitmapUtil.getImageFromAssetsFile(getResources(), imgPath);
        imgPressedBitmap = BitmapUtil.getImageFromAssetsFile(getResources(), imgPressedPath);
        showImage();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showImage();
    }

    private void showImage() {
        // Before loadImage both fields are null, so this clears the image.
        setImageBitmap(isSelected() ? imgPressedBitmap : imgBitmap);
    }
}
