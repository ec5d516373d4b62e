/*
 * A ViewPager whose swiping can be switched off. While lockFlag is true, which is the default,
 * both touch handlers return false without calling the parent, so user drags do not move the
 * pages.
 */
package mobi.alriro.lib.instatextview.labelview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockViewPager extends ViewPager {
	private boolean lockFlag = true; //true:不能 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return lockFlag ? false : super.onTouchEvent(event);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here also keeps touches flowing to the child views while locked.
		return lockFlag ? false : super.onInterceptTouchEvent(event);
	}
	public LockViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public boolean isLockFlag() {
		return lockFlag;
	}
	public void setLockFlag(boolean lockFlag) {
		this.lockFlag = lockFlag;
	}
}
