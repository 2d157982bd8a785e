package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * An extension course. typeId: 2 a single unit (url is its zip), 3 none, 5 a package of units;
 * viewType 1 textbook style, 2 level-reading style. stopTime null means open-ended.
 */
public class CourseExtendEntity extends JoyEnglishEntity {

	private String id; // 编号
	private String extendId; // 单元或教材编号 (the course screens read the "id" extra as a String)
	private int typeId; // 类型
	private Integer viewType; // 展示方式
	private Integer version; // 版本
	private String title; // 标题
	private String summary; // 简介
	private String titleImage; // 图片
	private String url; // 课程包地址
	private String appVersion; // 最低 app 版本
	private Boolean rateFlag; // 描升加倍
	private Boolean schoolMoneyRateFlag; // 校园币加倍
	private String startTime; // 开始时间
	private String stopTime; // 结束时间
	private String createTime; // 创建时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExtendId() {
		return extendId;
	}

	public void setExtendId(String extendId) {
		this.extendId = extendId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public Integer getViewType() {
		return viewType;
	}

	public void setViewType(Integer viewType) {
		this.viewType = viewType;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public Boolean getRateFlag() {
		return rateFlag;
	}

	public void setRateFlag(Boolean rateFlag) {
		this.rateFlag = rateFlag;
	}

	public Boolean getSchoolMoneyRateFlag() {
		return schoolMoneyRateFlag;
	}

	public void setSchoolMoneyRateFlag(Boolean schoolMoneyRateFlag) {
		this.schoolMoneyRateFlag = schoolMoneyRateFlag;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
