/*
 * Loads a Google AdMob medium-rectangle banner into a container the caller supplies, and destroys
 * it on request. loadAdView builds an AdView sized by getAdSize and adds it to the container
 * before requesting an ad. It then attaches a listener that only logs lifecycle events and starts
 * the load. clearAdView releases the last view created, so it has an effect only after a
 * successful loadAdView.
 */
package mobi.alriro.videomaster.ad;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AD300_250AdmobLoder extends AdLoader {
    /**
     * Set only by loadAdView. It stays null when the API-level check skips loading, and
     * clearAdView then does nothing.
     */
    private AdView adView;

    @Override
    public void loadAdView(Context activity, ViewGroup adBanner, String adID) {
        try {
            // On this one API level no ad view is created or added at all.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB_MR2) {
                adView = new AdView(activity);
                adView.setAdUnitId(adID);
                // A subclass can override getAdSize to reuse this whole loading path with another
                // size.
                adView.setAdSize(getAdSize());

                adBanner.addView(adView);

                AdRequest adRequest = new AdRequest.Builder()
                        .setGender(AdRequest.GENDER_FEMALE)
                        .build();

                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        Log.v("AdmobAdLoder", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.v("AdmobAdLoder", "onAdFailedToLoad");
                    }


                    @Override
                    public void onAdOpened() {
                        Log.v("AdmobAdLoder", "onAdOpened");
                    }


                    @Override
                    public void onAdClosed() {
                        Log.v("AdmobAdLoder", "onAdClosed");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.v("AdmobAdLoder", "onAdLeftApplication");
                    }
                });

                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            // Any failure, including Errors, is printed and swallowed, so the caller gets no
            // signal that the ad was not shown.
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * AdMob's medium rectangle is 300x250 dp.
     */
    protected AdSize getAdSize() {
        return AdSize.MEDIUM_RECTANGLE;
    }

    @Override
    public void clearAdView() {
        // The field is not reset after destroy, so a second call destroys the same view again.
        if (adView != null) {
            adView.destroy();
        }
    }
}
