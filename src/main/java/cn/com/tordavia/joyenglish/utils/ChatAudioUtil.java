/*
 * Records microphone audio to AMR-NB files in a directory the caller gives, naming each file from
 * the current time and using one MediaRecorder held by the instance. startRecording builds and
 * starts the recorder, then starts a thread that every 100 ms posts a volume level from 0 to 13 to
 * the optional Handler. When a limit is set, that thread stops the recording itself and tells the
 * OnRecordingMaxListener. The caller ends a take with stopRecoding, which reports its length in
 * milliseconds, or with invalidRecording, which deletes the file. The isRecording flag is shared
 * with the polling thread and ends its loop.
 */
package cn.com.tordavia.joyenglish.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import java.io.File;

public class ChatAudioUtil {
	private MediaRecorder recorder;
	private File file;
	private String voiceFilePath;
	private Handler handler = null;
	private boolean isRecording;
	private long startTime;
	/**
	 * Set by the polling thread when the time limit stopped the recording, so a later stopRecoding
	 * returns maxRecordingTime instead of timing the take again.
	 */
	private boolean isRecordingMax = false;
	/**
	 * Limit in milliseconds; 0 means no limit.
	 */
	private int maxRecordingTime;
	private OnRecordingMaxListener maxListener;
	/**
	 * Same value as the -1000 that stopRecoding returns when the recorded file is empty or is not
	 * a regular file.
	 */
	public static final int INVALID_FILE = -1000;

	public ChatAudioUtil() {
	}

	public ChatAudioUtil(Handler handler) {
		this.handler = handler;
	}

	public String startRecording(Context context, String cachePath) {
		return startRecording(context, cachePath, 0, null);
	}

	/**
	 * Returns the absolute path of the file being written. Returns null when the recorder could
	 * not be set up, and in that case no polling thread is started.
	 */
	public String startRecording(Context context, String cachePath,
			int maxRecordingTime, OnRecordingMaxListener maxListener) {
		this.maxRecordingTime = maxRecordingTime;
		this.maxListener = maxListener;
		file = null;
		isRecording = true;
		try {
			// A recorder left from an earlier take is released before a new one is built.
			if (null != recorder) {
				recorder.release();
				recorder = null;
			}
			recorder = new MediaRecorder();

			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncodingBitRate(64);

			// The name is taken to the second, so two takes started in the same second get the
			// same path.
			voiceFilePath = getVoiceFilePath(cachePath);
			file = new File(voiceFilePath);
			LogUtils.e("#######", "file=" + file.getAbsolutePath());
			recorder.setOutputFile(file.getAbsolutePath());
			// MediaRecorder needs prepare after all setters and setOutputFile, and start after
			// prepare; any other order throws, and the catch below then releases the recorder and
			// returns null.
			recorder.prepare();
			isRecordingMax = false;
			recorder.start();
			LogUtils.e("#######", "start success!!");
		} catch (Exception e) {
			LogUtils.e("startRecording", e);
			if (null != recorder) {
				recorder.release();
				recorder = null;
			}
			return null;
		}
		// startTime is set only after start succeeded, so the durations reported later leave out
		// setup time.
		startTime = System.currentTimeMillis();

		// polls the amplitude and stops once the maximum recording time is reached
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (isRecording) {
						if (handler != null) {
							Message msg = handler.obtainMessage();
							// Scales the peak amplitude since the last call, 0 to 32767, into a
							// level from 0 to 13; for example 16383 * 13 / 32767 gives 6.
							msg.what = recorder.getMaxAmplitude() * 13 / 0x7FFF;
							handler.sendMessage(msg);
						}
						Thread.sleep(100);

						// At the limit the recorder is stopped from this thread. stopRecoding
						// clears isRecording, so the loop ends after the listener has been called.
						if (ChatAudioUtil.this.maxRecordingTime != 0
								&& System.currentTimeMillis() - startTime >= ChatAudioUtil.this.maxRecordingTime) {
							isRecordingMax = true;
							stopRecoding();
							if (ChatAudioUtil.this.maxListener != null) {
								ChatAudioUtil.this.maxListener.onRecordingMaxLength(file
										.getAbsolutePath());
							}
						}
					}
				} catch (Exception e) {
					LogUtils.e("voice", e);
				}
			}
		}).start();
		return null == file ? null : file.getAbsolutePath();
	}

	/**
	 * only stop recording
	 */
	public void invalidRecording() {
		if (null != recorder) {
			// Clearing the flag first ends the polling loop. Errors from stop are ignored because
			// the file is deleted below either way.
			isRecording = false;
			try {
				recorder.stop();
			} catch (IllegalStateException e) {
			} catch (RuntimeException e) {
			}
			recorder.release();
			recorder = null;

			if (file != null && file.exists() && !file.isDirectory()) {
				file.delete();
			}
		}
	}

	/**
	 * @return Recording milliseconds, -1000 means invalid.
	 * @param testFlag If true, no milliseconds limit.
	 */
	public int stopRecoding(boolean testFlag) {
		// Returns maxRecordingTime if the polling thread already stopped at the limit. Returns 0
		// if no recorder is active, if stopping throws, or if a normal take lasted under 500 ms;
		// in the last case the file is deleted. Returns -1000 for an empty or missing file.
		// Otherwise it returns the elapsed milliseconds, e.g. 2400 for a 2.4 s take.
		int result = -1000;
		if (isRecordingMax && !isRecording) {
			result = maxRecordingTime;
		} else {
			try {
				if (null != recorder) {
					isRecording = false;
					recorder.stop();
					recorder.release();
					recorder = null;
					if (null != file && file.exists() && file.isFile()) {
						if (file.length() == 0) {
							file.delete();
							return result;
						}
						result = (int) (System.currentTimeMillis() - startTime);
						if (!testFlag && result < 500) { // too short, delete it!!
							file.delete();
							return 0;
						}
						LogUtils.d("voice",
								"voice recording finished. milliseconds:" + result
										+ " file length:" + file.length());
					}
					return result;
				}
			} catch (Exception e) {
				// On failure the recorder is released, the partial file is removed and 0 is
				// returned.
				if (null != recorder) {
					recorder.release();
					recorder = null;
				}
				if (null != file && file.exists() && file.isFile()) {
					file.delete();
				}
			}
			result = 0;
		}
		return result;
	}

	/**
	 * @return Recording milliseconds, -1000 means invalid.
	 */
	public int stopRecoding() {
		return stopRecoding(false);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Releases a recorder still held when the object is collected.
		if (null != recorder) {
			recorder.release();
		}
	}

	private String getVoiceFilePath(String homePath) {
		Time now = new Time();
		now.setToNow();
		// Time.toString begins with the pattern yyyyMMddTHHmmss, so its first 15 characters give
		// the file stem.
		return homePath + File.separator + now.toString().substring(0, 15)
				+ ".amr";
	}

	public interface OnRecordingMaxListener {
		void onRecordingMaxLength(String absPath);
	}

	public String getVoiceFilePath() {
		return voiceFilePath;
	}

	public boolean isRecording() {
		return isRecording;
	}

}
