/*
 * Plain accessor holder for a textbook unit, and only getTextbook carries an annotation. The
 * primitive fields read 0 or false until set, and the Boolean flags read null.
 */
package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A unit of a textbook with the user's progress on it. textbook is a back-reference set by the
 * client and left out of JSON.
 */
public class TextbookUnitEntity extends JoyEnglishEntity {

	private String id; // 单元编号
	private Integer version; // 版本
	private String name; // 名称
	private String imageUrl; // 图片
	private String fileUrl; // 课程包地址
	private String appVersion; // 最低 app 版本
	/**
	 * Held in the 0-100 range only by whoever sets it; the setter does not clamp, so 150 would be
	 * stored as is.
	 */
	private int progress; // 进度 0-100
	private boolean passFlag; // 已闯关
	/**
	 * prefectFlag, rateFlag and schoolMoneyRateFlag are Boolean and null when unset; unboxing one
	 * into boolean throws NullPointerException.
	 */
	private Boolean prefectFlag; // 全部满分
	private Boolean rateFlag; // 描升加倍
	private Boolean schoolMoneyRateFlag; // 校园币加倍
	private TextbookEntity textbook; // 所属教材

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isPassFlag() {
		return passFlag;
	}

	public void setPassFlag(boolean passFlag) {
		this.passFlag = passFlag;
	}

	public Boolean getPrefectFlag() {
		return prefectFlag;
	}

	public void setPrefectFlag(Boolean prefectFlag) {
		this.prefectFlag = prefectFlag;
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

	/**
	 * Keeps textbook out of written JSON. A TextbookEntity lists its units in dataList and each
	 * unit points back here, so writing either one out would otherwise follow textbook, dataList,
	 * textbook without end.
	 */
	@JsonIgnore
	public TextbookEntity getTextbook() {
		return textbook;
	}

	public void setTextbook(TextbookEntity textbook) {
		this.textbook = textbook;
	}

}
