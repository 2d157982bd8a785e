package cn.com.tordavia.joyenglish.entity.common.eval;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An exercise of a part. party is a back-reference to the part that holds the exercise; it is set
 * again after parsing (setPartyEntity) and left out of JSON, or writing a part would never end.
 */
public class ExerciseEntity extends JoyEnglishEntity implements Serializable {

	private static final long serialVersionUID = -6508377038224160450L;

	private int type; // 练习类型
	private int index; // 练习序号
	private PartyEntity party; // 所属章节
	private List<QuestionEntity> questions = new ArrayList<QuestionEntity>(); // 问题

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@JsonIgnore
	public PartyEntity getParty() {
		return party;
	}

	public List<QuestionEntity> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionEntity> questions) {
		this.questions = questions;
	}

	@JsonIgnore
	public void setPartyEntity(PartyEntity party) {
		this.party = party;
	}

}
