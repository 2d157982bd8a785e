/*
 * Stand-in for com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK of the oral evaluation (speech
 * scoring) SDK, which no registry serves. See OralEvalSDKFactory for what the stand-in does.
 */
package com.unisound.edu.oraleval.sdk.sep15;

/**
 * One running evaluation: it records until stop (then scores) or cancel.
 */
public interface IOralEvalSDK {
	/**
	 * Ends recording; the score arrives through ICallback.onStop.
	 */
	void stop();

	/**
	 * Ends recording without a score; ICallback.onCancel follows.
	 */
	void cancel();

	/**
	 * Why an evaluation ended.
	 */
	enum EndReason {
		UserAction, VoiceEnd, NoVoice, InputStreamEnd
	}

	/**
	 * Errors of the offline engine.
	 */
	enum OfflineSDKError {
		NOERROR, WRONG_MODEL, WRONG_STATE, WRONG_REFERENCE, WRONG_DATA, OUT_OF_MEMORY, OUT_OF_VOC,
		TEXT_TOO_LONG, TEXT_EMPTY, EXPIR, UNKNOWN, TIMEOUT
	}

	/**
	 * Events of an evaluation, all called on the SDK's worker thread: onStart, then onVolume and
	 * onAudioData while recording, then exactly one of onStop, onError or onCancel.
	 */
	interface ICallback {
		void onStart(IOralEvalSDK sdk, int audioId);

		void onVolume(IOralEvalSDK sdk, int volume);

		void onStop(IOralEvalSDK sdk, String result, boolean isOfflineResult, String exception, EndReason reason);

		void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

		void onOpusData(IOralEvalSDK sdk, byte[] buffer, int offset, int length);

		void onAudioData(IOralEvalSDK sdk, byte[] buffer, int offset, int length);

		void onCancel();

		void onAsyncResult(IOralEvalSDK sdk, String result);
	}
}
