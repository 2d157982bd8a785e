/*
 * Runs one oral-evaluation session on the Unisound SDK and reports it through an EvalCallback. The
 * constructor builds the SDK start config and registers on the EventBus. beginEval creates the MP3
 * file, starts a countdown of recordTime and then the SDK with this object as its callback; audio
 * chunks from the SDK are appended to the file. When the SDK stops or fails, the file is closed
 * and a success or error EvalResult is posted on the bus, tagged with this context's random id.
 * onEventMainThread accepts only the event carrying its own id, unregisters, and hands the result
 * and recording times to the callback.
 */
package cn.com.tordavia.joyenglish.core.eval;

import android.content.Context;
import android.os.CountDownTimer;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.core.eval.result.EvalJsonResult;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class EvalContext implements IOralEvalSDK.ICallback {
	/**
	 * Random UUID that ties posted result events back to the context that produced them.
	 */
	private String id;
	private IOralEvalSDK sdk;
	private OralEvalSDKFactory.StartConfig config;
	private EvalCallback callback;
	private CountDownTimer timer;
	private String mp3FilePath;
	private int sentenceId;
	private boolean isWord;
	private int index;
	private FileOutputStream fos;
	private Date beginRecord;
	private Date endRecord;
	/**
	 * Recording limit in milliseconds, the unit CountDownTimer takes.
	 */
	private long recordTime;
	private float scoreAdjuest;

	EvalContext(String txt, int pos, int sentenceId, long recordTime,
			String mp3FilePath, boolean isWord, float scoreAdjuest,
			EvalCallback callback) {
		// Voice activity detection and MP3 audio output are switched on, and the score adjustment
		// is passed straight into the SDK config.
		this.config = new OralEvalSDKFactory.StartConfig(txt);
		this.config.setVadEnable(true);
		this.config.setMp3Audio(true);
		this.config.setServiceType("G");
		this.config.setScoreAdjuest(scoreAdjuest);
		this.config.setBufferLog(false);
		this.callback = callback;
		this.isWord = isWord;
		this.mp3FilePath = mp3FilePath;
		this.index = pos;
		this.id = UUID.randomUUID().toString();
		this.sentenceId = sentenceId;
		this.recordTime = recordTime;
		this.scoreAdjuest = scoreAdjuest;
		// Registration happens here and is undone when this context's own result arrives or when
		// the session is cancelled.
		EventBus.getDefault().register(this);
	}

	/**
	 * @description 取消录音
	 * 
	 */
	public void cancelEval() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		if (this.callback != null) {
			this.callback.onEvalCancelled();
		}
		if (this.sdk != null) {
			this.sdk.cancel();
		}
	}

	/**
	 * @description 结束录音
	 * 
	 */
	public void endEval() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		if (this.callback != null) {
			this.callback.onRecordFinished();
		}
		if (this.sdk != null) {
			this.sdk.stop();
		}
	}

	/**
	 * @description 开始评测
	 * 
	 */
	public void beginEval(Context context) throws IOException {
		// Once the SDK has started, further calls to beginEval do nothing.
		if (this.sdk == null) {
			File mp3file = new File(mp3FilePath);
			mp3file.createNewFile();
			fos = new FileOutputStream(mp3file);
			// Ticks every 100 ms; with recordTime 20000 the callback receives the remaining
			// milliseconds, 19900, 19800 and so on, against the total of 20000.
			this.timer = new CountDownTimer(recordTime, 100) {
				@Override
				public void onFinish() {
					if (callback != null) {
						callback.onRecordFinished();
					}
					// When the countdown runs out, the SDK is stopped just as endEval would stop
					// it, so the result arrives later through onStop.
					sdk.stop();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					if (callback != null) {
						callback.onRecording(millisUntilFinished, recordTime);
					}
				}
			};
			this.timer.start();
			beginRecord = new Date();
			this.sdk = OralEvalSDKFactory.start(context, config, this);
		}
	}

	private void releaseFile() {
		// endRecord is stamped here, so the reported duration runs from just before the SDK start
		// until the file is released.
		endRecord = new Date();
		if (timer != null) {
			timer.cancel();
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				LogUtils.w(EvalContext.class.getSimpleName(), e.getMessage());
			}
		}
	}

	public void onEventMainThread(EvalResultEvent event) {
		// Every registered context receives every EvalResultEvent, so the id check keeps one
		// session from taking another's result.
		if (this.id.equals(event.getId())) {
			EventBus.getDefault().unregister(this);
			if (callback != null) {
				// useTime is in milliseconds; a release 4.5 s after beginRecord gives 4500.
				callback.onEvalEnd(event.getResult(),
						endRecord.getTime() - beginRecord.getTime(),
						beginRecord, endRecord);
			}
		}
	}

	@Override
	public void onStart(IOralEvalSDK sdk, int prevErrorId) {
		callback.onRecordStart();
	}

	@Override
	public void onVolume(IOralEvalSDK sdk, int volume) {

	}

	@Override
	public void onStop(IOralEvalSDK sdk, String evalResult, boolean isEvalSucc,
			String usedNetType, IOralEvalSDK.EndReason stopType) {
		// The file is closed and endRecord is set before the result is posted, because the event
		// handler reads endRecord.
		releaseFile();
		LogUtils.e("#########", evalResult + "\n" + isEvalSucc + "\n"
				+ usedNetType + "\n" + stopType);
		// msg stays empty when the JSON parses to null without throwing, so the error result then
		// carries an empty prompt.
		String msg = "";
		EvalJsonResult result = null;
		try {
			result = JsonUtils
					.parseObject(evalResult, EvalJsonResult.class);
		} catch (AppException e) {
			msg = e.getDescp(AppContext.getInstance());
		}
		if (result != null) {
			EvalResult r = new EvalResult(index);
			r.setErrorFlag(false);
			r.setMp3FilePath(mp3FilePath);
			// Only the first line of the parsed result supplies the text, the score and the
			// coloured sentence.
			r.setOriginText(result.getLines().get(0).getSample());
			r.setScore(result.getLines().get(0).getScore());
			r.setSenId(sentenceId);
			r.setHasSound(true);
			LogUtils.d("======>", "ready get color text");
			String text = EvalHelper.getInstance().getColorSentence(
					result.getLines().get(0), isWord);
			LogUtils.d("======>", text);
			r.setText(text);
			submitEvalResult(r);
		} else {
			evalError(msg);
		}
	}

	private void submitEvalResult(EvalResult result) {
		LogUtils.d("result ==========>", result.getText());
		// The post reaches onEventMainThread on the main thread, where the id filter picks the
		// owning context.
		EventBus.getDefault().post(new EvalResultEvent(this.id, result));
	}

	private void evalError(String msg) {
		LogUtils.d("eval error ==========>", msg);
		EvalResult result = new EvalResult(index);
		result.setErrorFlag(true);
		result.setPrompt(msg);
		result.setHasSound(true);
		submitEvalResult(result);
	}

	@Override
	public void onError(IOralEvalSDK sdk, SDKError error,
			IOralEvalSDK.OfflineSDKError offlineError) {
		releaseFile();
		evalError(error.httpErrorMessage);
	}

	@Override
	public void onOpusData(IOralEvalSDK sdk, byte[] buffer, int offset,
			int length) {

	}

	@Override
	public void onAudioData(IOralEvalSDK sdk, byte[] buffer, int offset,
			int length) {
		try {
			// Flushing after each chunk leaves on disk everything written so far, even if the
			// session ends abruptly.
			fos.write(buffer, offset, length);
			fos.flush();
		} catch (IOException e) {
			LogUtils.e(EvalContext.class.getSimpleName(), e);
		}
	}

	@Override
	public void onCancel() {
		// The file is released and the bus registration dropped. No result is posted, so
		// onEvalEnd is not called.
		releaseFile();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAsyncResult(IOralEvalSDK sdk, String evalResult) {

	}
}
