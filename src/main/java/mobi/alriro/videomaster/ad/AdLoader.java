/*
 * Contract for ad loaders: fill a container with an ad for a unit ID, then release it.
 */
package mobi.alriro.videomaster.ad;

import android.content.Context;
import android.view.ViewGroup;

public abstract class AdLoader {

	public abstract void loadAdView(Context activity, ViewGroup adBanner, String adID);
	public abstract void clearAdView();

}
