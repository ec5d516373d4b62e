/*
 * Callback that reports whether a SuperImageView is being touched, passing that view along.
 */
package mobi.alriro.lib.view.superimage;

public interface OnSuperImageViewTouchedListener {
	public void onTouching(boolean isTouching, SuperImageView superImageView);
}
