/*
 * Opens the store listing for the given package name through OtherApp.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;

import mobi.alriro.lib.otherapp.OtherApp;

public class RateInMarket {
	
	public static void Rate(Activity act,String pkgName){
		OtherApp.openInMarket(act, pkgName);
	}

}
