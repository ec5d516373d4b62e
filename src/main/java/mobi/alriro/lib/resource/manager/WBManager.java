package mobi.alriro.lib.resource.manager;

import mobi.alriro.lib.resource.WBRes;

public interface WBManager {

	/**
	 * Find the specified material by name material.
	 * 
	 * @param resName Materials name.
	 * @return Resources.
	 */
	WBRes getRes(String resName);

	/**
	 * Find the whether there is the specified material name.
	 * 
	 * @param resName Materials name.
	 * @return Whether it has.
	 */
	boolean isRes(String resName);

	/**
	 * With getRes(int), lets callers walk every resource by position.
	 */
	int getCount();

	WBRes getRes(int position);
}
