/*
 * Package names of the apps that shares are sent to.
 */
package mobi.alriro.lib.packages;

/**
 * 分享目标应用的包名
 */
public class OtherAppPackages {
	public static final String facebookPackage = "com.facebook.katana";
	public static final String whatsappPackage = "com.whatsapp";
	public static final String twitterPackage = "com.twitter.android";
	public static final String instagramPackage = "com.instagram.android";
	/**
	 * Takes its value from AppPackages rather than repeating the literal.
	 */
	public static final String squarequick = AppPackages.SquareQuickPackage;
}
