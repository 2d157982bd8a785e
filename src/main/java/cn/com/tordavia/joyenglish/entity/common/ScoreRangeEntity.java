/*
 * Describes a named score band from valFrom to valTo, with a rank and a colour string, through
 * plain accessors only.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class ScoreRangeEntity extends JoyEnglishEntity {
	
	 private int id ;
	 private String name;
	 /**
	  * Nothing here checks that valFrom does not exceed valTo or says whether the bounds are
	  * inclusive, so any lookup must decide that itself.
	  */
	 private int valFrom;
	 private int valTo;
	 private int rank;
	 private String valColor;
	 
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getValColor() {
		return valColor;
	}
	public void setValColor(String valColor) {
		this.valColor = valColor;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getValFrom() {
		return valFrom;
	}
	public void setValFrom(int valFrom) {
		this.valFrom = valFrom;
	}
	public int getValTo() {
		return valTo;
	}
	public void setValTo(int valTo) {
		this.valTo = valTo;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}

}
