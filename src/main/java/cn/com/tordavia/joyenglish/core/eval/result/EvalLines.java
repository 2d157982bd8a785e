package cn.com.tordavia.joyenglish.core.eval.result;

import java.util.List;

/**
 * One line of the speech scorer's result: the sample text, its score and its words.
 */
public class EvalLines {

	private String sample; // 原文
	private float score; // 得分
	private List<EvalWords> words; // 单词

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public List<EvalWords> getWords() {
		return words;
	}

	public void setWords(List<EvalWords> words) {
		this.words = words;
	}

}
