/*
 * Holds one configuration payload: three lists of ConfigDataEntity, a version number and three
 * optional integer flags. It has no logic. The constructor sets nothing, so the lists and flags
 * start as null and version starts at 0.
 */
package cn.com.tordavia.joyenglish.entity.net;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.util.List;

public class ConfigEntity extends JoyEnglishEntity {
	/**
	 * The getters return the stored list itself, so a caller that modifies it changes this
	 * object's state. The list is null before setTips is called.
	 */
	private List<ConfigDataEntity> tips;// 百宝箱完整tip表格
	private List<ConfigDataEntity> comments;// 其他常用短语表格
	private List<ConfigDataEntity> banner;// 移动banner

	private int version;// 当前所有配置文件最大的版本号
	/**
	 * These Integer flags stay null when not supplied, which is separate from an explicit 0.
	 */
	private Integer evalStartFlag;// 是否启用五角星，默认三角形
	private Integer evalColorFlag;// 是否启用彩色
	private Integer vipFlag;

	public ConfigEntity() {
	}

	public List<ConfigDataEntity> getTips() {
		return tips;
	}

	public void setTips(List<ConfigDataEntity> tips) {
		this.tips = tips;
	}

	public List<ConfigDataEntity> getComments() {
		return comments;
	}

	public void setComments(List<ConfigDataEntity> comments) {
		this.comments = comments;
	}

	public List<ConfigDataEntity> getBanner() {
		return banner;
	}

	public void setBanner(List<ConfigDataEntity> banner) {
		this.banner = banner;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Integer getEvalStartFlag() {
		return evalStartFlag;
	}

	public void setEvalStartFlag(Integer evalStartFlag) {
		this.evalStartFlag = evalStartFlag;
	}

	public Integer getEvalColorFlag() {
		return evalColorFlag;
	}

	public void setEvalColorFlag(Integer evalColorFlag) {
		this.evalColorFlag = evalColorFlag;
	}

	public Integer getVipFlag() {
		return vipFlag;
	}

	public void setVipFlag(Integer vipFlag) {
		this.vipFlag = vipFlag;
	}
}
