/*
 * Callback for reporting an alert message, a type code and a URL.
 */
package cn.com.tordavia.joyenglish.core;

public interface ProgressUpdater {
	public void publishProgress(final String alertMsg, final int type, final String url);
}
