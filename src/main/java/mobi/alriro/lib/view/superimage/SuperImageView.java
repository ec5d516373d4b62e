/*
 * An ImageView whose two constructors pass straight to ImageView's, for use from code and from
 * XML.
 */
package mobi.alriro.lib.view.superimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示图片的视图
 */
public class SuperImageView extends ImageView {

	public SuperImageView(Context context) {
		super(context);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
