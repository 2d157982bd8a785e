package cn.com.tordavia.joyenglish.utils;

import java.io.Serializable;

/**
 * 排行榜参数, one per rank list tab; it is handed to the tab's fragment in its arguments under
 * "params".
 */
public class RankListParams implements Serializable {

	private static final long serialVersionUID = 4823178593041206217L;

	/** 用户ID **/
	private int wxId;
	/** 排行类型: 1 平台斗豆, 2 学校币, 3 班级排行 **/
	private int type;
	/** 时间类型: 1 本周, 2 本月, 3 全部 **/
	private int timeType;
	/** 班级ID **/
	private int classId;
	/** tab 的控件ID **/
	private int tabResId;
	/** tab 名称的字符串资源ID **/
	private int tabNameResId;
	/** tab 名称, used when there is no resource for it **/
	private String tabName;
	/** 班级名称 **/
	private String className;
	/** 年级名称 **/
	private String gradeName;

	public RankListParams(int wxId, int type) {
		this.wxId = wxId;
		this.type = type;
	}

	public int getWxId() {
		return wxId;
	}

	public int getType() {
		return type;
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getTabResId() {
		return tabResId;
	}

	public void setTabResId(int tabResId) {
		this.tabResId = tabResId;
	}

	public int getTabNameResId() {
		return tabNameResId;
	}

	public void setTabNameResId(int tabNameResId) {
		this.tabNameResId = tabNameResId;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
