package cn.com.tordavia.joyenglish.core.eval.result;

/**
 * A sub-unit (syllable or phone) of a scored word.
 */
public class EvalSubwords {

	private String subtext; // 音节
	private float score; // 得分

	public String getSubtext() {
		return subtext;
	}

	public void setSubtext(String subtext) {
		this.subtext = subtext;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

}
