/*
 * Returns a new loader on every call: AdmobAdLoder or the medium-rectangle AdMob loader.
 */
package mobi.alriro.videomaster.ad;

public class AdLoaderFactory {
	
	public static  AdLoader getDefaultAdLoader(){
		return new AdmobAdLoder();
	}
	public static  AdLoader get300_250AdLoader(){
		return new AD300_250AdmobLoder();
	}

}
