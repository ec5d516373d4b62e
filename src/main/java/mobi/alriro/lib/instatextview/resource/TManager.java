/*
 * Contract for looking up a fixed set of resources, either by index or by string key.
 */
package mobi.alriro.lib.instatextview.resource;

import mobi.alriro.lib.resource.WBRes;

public interface TManager {
	int getCount();
	WBRes getRes(int pos);
	WBRes getRes(String url);
	boolean isRes(String url);
}
