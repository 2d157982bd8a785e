/*
 * Receives the outcome of a microphone test: success, or failure with a message.
 */
package cn.com.tordavia.joyenglish.core;

public interface TestRecordingListener
{
	public void onTestSuccess();
	
	public void onTestError(final String msg);
}
