/*
 * Callback base: subclasses receive a progress value and message through setProgress.
 */
package cn.com.tordavia.joyenglish.core;

public abstract class AbstractProgressHandler {
	public AbstractProgressHandler() {
	}

	public abstract void setProgress(int progress, String msg);
}
