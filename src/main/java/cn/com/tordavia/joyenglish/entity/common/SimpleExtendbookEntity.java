/*
 * Holds the id, name, summary and cover image of an extension course book for the statistics
 * screens, through plain accessors only. id is an Integer and stays null when the input leaves it
 * out, rather than reading 0.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * An extension course book in the statistics screens.
 */
public class SimpleExtendbookEntity extends JoyEnglishEntity {

	private Integer id; // 编号
	private String name; // 名称
	private String summary; // 简介
	private String titleImage; // 封面

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

}
