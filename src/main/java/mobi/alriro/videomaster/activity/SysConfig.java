/*
 * Holds ad placement IDs and an analytics key as constants; ShareActivity reads the Facebook share
 * ID and the AdMob ID.
 */
package mobi.alriro.videomaster.activity;

public class SysConfig {
	public static final String facebook_share_id = "YOUR_FACEBOOK_SHARE_PLACEMENT_ID";
	public static final String facebook_native_id = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
	public static final String admob_id = "YOUR_ADMOB_AD_UNIT_ID";
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	
}
