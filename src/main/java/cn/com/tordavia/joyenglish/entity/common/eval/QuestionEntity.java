/*
 * Holds one question parsed from the course XML: its recording id, type, text, answer and its list
 * of choices. The choices list starts empty rather than null, but setChoices stores whatever list
 * it gets, null included.
 */
package cn.com.tordavia.joyenglish.entity.common.eval;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A question of the course XML with its choices and the right answer.
 */
public class QuestionEntity extends JoyEnglishEntity implements Serializable {

	private static final long serialVersionUID = 6889531365784314191L;

	private int recId; // 录音编号
	private int type; // 问题类型
	private String question; // 题目
	/**
	 * Matched against each choice's item letter, so both must use the same letters and case for
	 * the right choice to be found.
	 */
	private String answer; // 答案
	private List<ChoiceEntity> choices = new ArrayList<ChoiceEntity>(); // 选项

	public int getRecId() {
		return recId;
	}

	public void setRecId(int recId) {
		this.recId = recId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public List<ChoiceEntity> getChoices() {
		return choices;
	}

	public void setChoices(List<ChoiceEntity> choices) {
		this.choices = choices;
	}

}
