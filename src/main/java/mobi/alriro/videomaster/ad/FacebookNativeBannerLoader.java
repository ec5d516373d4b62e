/*
 * Shows a Facebook Audience Network native ad inside a FrameLayout, and falls back to an AdMob
 * banner in the same frame when Facebook reports an error. loadAD starts the native request. On
 * success, addNativeAd replaces the frame's children with an inflated facebook_banner layout that
 * inflateAd fills. On error, loadAdmobNormalAd creates the default loader unless the WebView check
 * blocks it. clearAdView releases only the AdMob fallback, not the native ad.
 */
package mobi.alriro.videomaster.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import mobi.alriro.lib.sysutillib.SysInfoUtil;
import mobi.alriro.videomaster.activity.SysConfig;
import mobi.alriro.videomaster.R;

public class FacebookNativeBannerLoader {
    private Context context;
    private FrameLayout nativeView;
    private NativeAd nativeAdFacebook;
    private View facebookNativeView;
    private AdLoader admobAdLoader;

    public FacebookNativeBannerLoader(FrameLayout adView) {
        nativeView = adView;
        // The context is taken from the frame, so the inflater and both ad SDKs use the frame's
        // own context.
        context = adView.getContext();
    }

    public void loadAD() {
        loadNativeAd();
    }

    public void clearAdView() {
        if (admobAdLoader != null) {
            admobAdLoader.clearAdView();
        }
    }

    private void loadNativeAd() {
        // Each call replaces the field with a new request; addNativeAd later depends on this field
        // being non-null.
        nativeAdFacebook = new NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAdFacebook.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdmobNormalAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                addNativeAd((NativeAd) ad);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        // Exceptions from loadAd are swallowed, so neither callback may run and the frame keeps
        // its current contents.
        try {
            nativeAdFacebook.loadAd();
        } catch (Exception e) {

        }
    }

    public synchronized void addNativeAd(NativeAd nativeAd) {
        // A loaded ad is ignored when no request has been started through loadNativeAd.
        if (nativeAdFacebook == null) {
            return;
        }
        if (nativeAdFacebook != null) {
            // Drops the existing view registration before the frame is cleared and filled again.
            nativeAdFacebook.unregisterView();
            nativeAdFacebook = null;
        }
        nativeView.removeAllViews();
        nativeAdFacebook = nativeAd;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's XML layout params are not applied; addView then gives the
        // view the frame's default params.
        facebookNativeView = inflater.inflate(R.layout.facebook_banner, null);

        inflateAd(nativeAd, facebookNativeView);

        nativeView.addView(facebookNativeView);
    }

    /**
     * Looks up nativeAdIcon, nativeAdTitle and nativeAdBody by id, so the layout must contain all
     * three or a NullPointerException follows. Registering the whole banner view makes the banner
     * clickable as the ad.
     */
    public void inflateAd(NativeAd nativeAd, View facebookBannerView) {

        ImageView nativeAdIcon = (ImageView) facebookBannerView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) facebookBannerView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) facebookBannerView.findViewById(R.id.nativeAdBody);

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        nativeAd.registerViewForInteraction(facebookBannerView);
    }

    protected void loadAdmobNormalAd() {
        // When isWebViewMayNotOpen returns true, the fallback is skipped and the frame is left as
        // it was.
        if(!SysInfoUtil.isWebViewMayNotOpen(context)){
            try {
                // The AdMob view is added to this same frame, so the frame is made visible first.
                nativeView.setVisibility(View.VISIBLE);
                // A new loader replaces the reference on each error, so clearAdView reaches only
                // the most recent one.
                admobAdLoader = AdLoaderFactory.getDefaultAdLoader();
                admobAdLoader.loadAdView(context, nativeView, SysConfig.admob_id);
            } catch (Exception e) {

            }
        }

    }
}
