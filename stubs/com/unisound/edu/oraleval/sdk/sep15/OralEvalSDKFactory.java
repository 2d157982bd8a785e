/*
 * Stand-in for com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory of the oral evaluation (speech
 * scoring) SDK, which no registry serves. The stand-in records 16 kHz mono audio from the microphone
 * (android.media.AudioRecord, as the app's own TestRecordingThread does) or from a test's PCM input,
 * scores it locally from the recorded sound (see OralEvalScorer), and reports on a worker thread the
 * way the real SDK does. It does not recognise speech: scores measure how much of the recording is
 * voiced, how loud it is and how its length fits the text, word by word over the voiced span.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;

/**
 * Starts evaluations.
 */
public class OralEvalSDKFactory {
	private static byte[] audioInput;
	private static String lastResult;

	/**
	 * Starts recording for the config's text and returns at once. On a worker thread the callback
	 * then gets onStart, onVolume/onAudioData while recording, and after stop exactly one onStop
	 * with the result JSON (or onError if the microphone cannot be opened); after cancel, onCancel.
	 */
	public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
		OralEvalSession session = new OralEvalSession(config, callback, getAudioInput());
		session.begin();
		return session;
	}

	/**
	 * Test switch: the sound to record instead of the microphone, as 16-bit little-endian mono PCM
	 * at 16000 Hz. It is read in real time from the start of each evaluation, followed by silence.
	 * null (the default) records from the microphone.
	 */
	public static synchronized void setAudioInput(byte[] pcm) {
		audioInput = pcm;
	}

	static synchronized byte[] getAudioInput() {
		return audioInput;
	}

	/** For tests: the result JSON of the last evaluation that ended with onStop, or null. */
	public static synchronized String getLastResult() {
		return lastResult;
	}

	static synchronized void setLastResult(String result) {
		lastResult = result;
	}

	/**
	 * What to evaluate and how.
	 */
	public static class StartConfig {
		final String oralText;
		boolean vadEnable;
		boolean mp3Audio;
		String serviceType;
		float scoreAdjuest = 1.0f;
		boolean bufferLog;

		/**
		 * @param oralText the text the user reads
		 */
		public StartConfig(String oralText) {
			this.oralText = oralText;
		}

		public void setVadEnable(boolean vadEnable) {
			this.vadEnable = vadEnable;
		}

		/**
		 * true: onAudioData gets MP3 frames; false: 16-bit PCM.
		 */
		public void setMp3Audio(boolean mp3Audio) {
			this.mp3Audio = mp3Audio;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		/**
		 * Leniency of the scores: above 1 shrinks each point lost, below 1 enlarges it.
		 */
		public void setScoreAdjuest(float scoreAdjuest) {
			this.scoreAdjuest = scoreAdjuest;
		}

		public void setBufferLog(boolean bufferLog) {
			this.bufferLog = bufferLog;
		}
	}
}
