package mobi.alriro.videomaster.ad;

import com.google.android.gms.ads.AdSize;

/**
 * 横幅广告: 与 AD300_250AdmobLoder 相同, 只是尺寸为 BANNER
 */
public class AdmobAdLoder extends AD300_250AdmobLoder {

    @Override
    protected AdSize getAdSize() {
        return AdSize.BANNER;
    }
}
