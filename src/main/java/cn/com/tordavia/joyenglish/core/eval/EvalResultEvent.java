/*
 * Carries an evaluation result and a string id as one message; it has no setters.
 */
package cn.com.tordavia.joyenglish.core.eval;

/**
 * 当评测结束后,用该类的对象发送消息
 */
public class EvalResultEvent {

	private String id;
	private EvalResult result;

	public EvalResultEvent(String id, EvalResult result) {
		this.id = id;
		this.result = result;
	}

	public String getId() {
		return id;
	}

	public EvalResult getResult() {
		return result;
	}

}
