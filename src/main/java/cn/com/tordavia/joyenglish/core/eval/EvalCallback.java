package cn.com.tordavia.joyenglish.core.eval;

import java.util.Date;

/**
 * @description 评测回调
 * 
 */
public interface EvalCallback {

	/**
	 * 录音时回调
	 * 
	 * @param remainTime
	 * @param totalTime
	 */
	public void onRecording(long remainTime, long totalTime);

	/**
	 * 录音取消回调
	 */
	public void onEvalCancelled();

	/**
	 * 录音结束回调
	 */
	public void onRecordFinished();

	/**
	 * 评测结束回调
	 */
	public void onEvalEnd(EvalResult result, long useTime, Date start, Date end);

	/**
	 * Called from the SDK's onStart. EvalContext calls it without a null check, so a callback must
	 * be supplied.
	 */
	public void onRecordStart();

}
