package cn.com.tordavia.joyenglish.core.eval.result;

import java.util.List;

/**
 * One word of a scored line. type 2 is a word; other types are punctuation or silence.
 */
public class EvalWords {

	private String text; // 单词
	private int type; // 类型
	private float score; // 得分
	private List<EvalSubwords> subwords; // 音节/音素

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public List<EvalSubwords> getSubwords() {
		return subwords;
	}

	public void setSubwords(List<EvalSubwords> subwords) {
		this.subwords = subwords;
	}

}
