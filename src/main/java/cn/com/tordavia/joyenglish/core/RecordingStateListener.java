/*
 * Callback that reports whether recording is in progress right now.
 */
package cn.com.tordavia.joyenglish.core;

public interface RecordingStateListener {
	public boolean isRecording();
}
