/*
 * Plain accessor holder for a textbook and its optional unit list; nothing is validated or
 * derived.
 */
package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.util.List;

/**
 * A textbook of a suite; dataList holds its units when the server embeds them.
 */
public class TextbookEntity extends JoyEnglishEntity {

	private String id; // 教材编号
	private String suiteId; // 系列编号
	private String name; // 名称
	private String simpleName; // 简称
	private String imageUrl; // 封面
	/**
	 * Null when the server leaves the units out. setDataList stores the list as given and does not
	 * call setTextbook on its units, so each unit's back-reference has to be set separately.
	 * getDataList returns that same list, so changes made through it show in this entity.
	 */
	private List<TextbookUnitEntity> dataList; // 单元

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSuiteId() {
		return suiteId;
	}

	public void setSuiteId(String suiteId) {
		this.suiteId = suiteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<TextbookUnitEntity> getDataList() {
		return dataList;
	}

	public void setDataList(List<TextbookUnitEntity> dataList) {
		this.dataList = dataList;
	}

}
