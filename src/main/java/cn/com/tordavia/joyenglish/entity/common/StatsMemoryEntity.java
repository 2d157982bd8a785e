package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

/**
 * The content last chosen on the statistics screen (suite, book, unit and part), kept between
 * visits. partJson holds the parts of the unit as a JSON array of UnitPartSimpleEntity.
 */
public class StatsMemoryEntity extends JoyEnglishEntity implements Serializable {

	private static final long serialVersionUID = 3539387297383604463L;

	private String suiteId; // 教材系列
	private int suiteType; // 系列类型
	private String bookId; // 教材
	private String bookName; // 教材名称
	private String unitId; // 单元
	private String unitName; // 单元名称
	private String partId; // 章节
	private String partName; // 章节名称
	private int partIndex; // 章节序号
	private String partJson; // 单元下的章节列表(JSON)

	public String getSuiteId() {
		return suiteId;
	}

	public void setSuiteId(String suiteId) {
		this.suiteId = suiteId;
	}

	public int getSuiteType() {
		return suiteType;
	}

	public void setSuiteType(int suiteType) {
		this.suiteType = suiteType;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public int getPartIndex() {
		return partIndex;
	}

	public void setPartIndex(int partIndex) {
		this.partIndex = partIndex;
	}

	public String getPartJson() {
		return partJson;
	}

	public void setPartJson(String partJson) {
		this.partJson = partJson;
	}

}
