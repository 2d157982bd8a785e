/*
 * Part of the stand-in for the oral evaluation (speech scoring) SDK, which no registry serves: one
 * evaluation's recording thread. See OralEvalSDKFactory.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records in real time until stop or cancel, hands the audio to the callback and scores it.
 */
class OralEvalSession implements IOralEvalSDK, Runnable {
	static final int SAMPLE_RATE = 16000;
	/** Samples read per step: 100 ms. */
	private static final int CHUNK = SAMPLE_RATE / 10;
	/** Samples per MP3 frame (MPEG-2 layer III). */
	private static final int MP3_FRAME_SAMPLES = 576;
	/**
	 * One silent MP3 frame: MPEG-2 layer III, 8 kbit/s, 16000 Hz, mono, 36 bytes; side info and
	 * main data all zero.
	 */
	private static final byte[] SILENT_MP3_FRAME = new byte[36];

	static {
		SILENT_MP3_FRAME[0] = (byte) 0xFF;
		SILENT_MP3_FRAME[1] = (byte) 0xF3;
		SILENT_MP3_FRAME[2] = (byte) 0x18;
		SILENT_MP3_FRAME[3] = (byte) 0xC0;
	}

	private static final int RUNNING = 0;
	private static final int STOPPING = 1;
	private static final int CANCELLING = 2;

	private final OralEvalSDKFactory.StartConfig config;
	private final ICallback callback;
	private final byte[] input;
	private int state = RUNNING;

	OralEvalSession(OralEvalSDKFactory.StartConfig config, ICallback callback, byte[] input) {
		this.config = config;
		this.callback = callback;
		this.input = input;
	}

	void begin() {
		Thread t = new Thread(this, "OralEvalSDK");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public synchronized void stop() {
		if (state == RUNNING) {
			state = STOPPING;
		}
	}

	@Override
	public synchronized void cancel() {
		if (state == RUNNING) {
			state = CANCELLING;
		}
	}

	private synchronized int getState() {
		return state;
	}

	@Override
	public void run() {
		AudioRecord record = null;
		OralEvalScorer scorer = new OralEvalScorer(SAMPLE_RATE);
		try {
			if (input == null) {
				int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						Math.max(minSize, CHUNK * 2 * 4));
				if (record.getState() != AudioRecord.STATE_INITIALIZED) {
					throw new IllegalStateException("AudioRecord not initialized");
				}
				record.startRecording();
			}
		} catch (Throwable e) {
			if (record != null) {
				record.release();
			}
			callback.onError(this, new SDKError(SDKError.Category.AudioDevice, "录音设备初始化失败!"),
					OfflineSDKError.NOERROR);
			return;
		}

		callback.onStart(this, -1);
		short[] buf = new short[CHUNK];
		int inputPos = 0;
		int pendingSamples = 0;
		long begin = System.currentTimeMillis();
		long chunks = 0;
		try {
			// Only stop or cancel ends this loop. config.vadEnable is never read, so silence or
			// the end of a test's input never ends an evaluation here.
			while (getState() == RUNNING) {
				int n;
				if (record != null) {
					n = record.read(buf, 0, CHUNK);
					if (n < 0) {
						n = 0;
					}
				} else {
					// the test's PCM, then silence
					n = CHUNK;
					for (int i = 0; i < CHUNK; i++) {
						if (inputPos + 1 < input.length) {
							buf[i] = (short) ((input[inputPos] & 0xFF) | (input[inputPos + 1] << 8));
							inputPos += 2;
						} else {
							buf[i] = 0;
						}
					}
				}
				if (n > 0) {
					scorer.addSamples(buf, n);
					callback.onVolume(this, volumeOf(buf, n));
					if (config.mp3Audio) {
						pendingSamples += n;
						int frames = pendingSamples / MP3_FRAME_SAMPLES;
						pendingSamples -= frames * MP3_FRAME_SAMPLES;
						if (frames > 0) {
							// With MP3 audio on, the callback gets only copies of the one silent
							// frame: one for each full 576 samples recorded, with the leftover
							// samples carried to the next chunk. The recorded sound itself goes
							// only to the scorer.
							byte[] mp3 = new byte[frames * SILENT_MP3_FRAME.length];
							for (int f = 0; f < frames; f++) {
								System.arraycopy(SILENT_MP3_FRAME, 0, mp3, f * SILENT_MP3_FRAME.length,
										SILENT_MP3_FRAME.length);
							}
							callback.onAudioData(this, mp3, 0, mp3.length);
						}
					} else {
						byte[] pcm = new byte[n * 2];
						for (int i = 0; i < n; i++) {
							pcm[2 * i] = (byte) buf[i];
							pcm[2 * i + 1] = (byte) (buf[i] >> 8);
						}
						callback.onAudioData(this, pcm, 0, pcm.length);
					}
				}
				// keep to real time: one chunk per 100 ms
				chunks++;
				long wait = begin + chunks * 100 - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (record != null) {
				try {
					record.stop();
				} catch (IllegalStateException e) {
					// never started
				}
				record.release();
			}
		}

		if (getState() == CANCELLING) {
			callback.onCancel();
			return;
		}
		String result = scorer.score(config.oralText, config.scoreAdjuest);
		OralEvalSDKFactory.setLastResult(result);
		callback.onStop(this, result, false, "", EndReason.UserAction);
	}

	/**
	 * Loudness of a chunk from 0 (below -60 dBFS) to 100 (full scale).
	 */
	private static int volumeOf(short[] buf, int n) {
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += (double) buf[i] * buf[i];
		}
		double rms = Math.sqrt(sum / n);
		if (rms < 1) {
			return 0;
		}
		double db = 20 * Math.log10(rms / 32768.0);
		return (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
	}
}
