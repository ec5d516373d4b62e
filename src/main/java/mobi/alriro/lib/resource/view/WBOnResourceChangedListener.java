/*
 * Notified when an edit action moves a resource between positions.
 */
package mobi.alriro.lib.resource.view;

import mobi.alriro.lib.resource.WBRes;

public interface WBOnResourceChangedListener {

	public void resourceChanged(WBRes res, String editAction, int oldPos, int newPos);
}
