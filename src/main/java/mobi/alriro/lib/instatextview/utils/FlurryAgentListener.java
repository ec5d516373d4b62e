/*
 * Receives named statistics events with string key-value parameters.
 */
package mobi.alriro.lib.instatextview.utils;

import java.util.Map;

public interface FlurryAgentListener {
	/**
	 * 统计事件
	 */
	public void logEvent(String eventName, Map<String, String> ev);

}
