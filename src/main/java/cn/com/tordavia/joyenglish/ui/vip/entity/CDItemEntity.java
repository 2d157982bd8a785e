package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;

/**
 * A CD of the user's own works in the "my CD" list. checkFlag marks it for deletion; visibleFlag shows
 * the check box.
 */
public class CDItemEntity extends BaseApiEntity {

	private Integer id; // 编号
	private String name; // 名称
	private String createTimeDesc; // 生成时间
	private Boolean checkFlag; // 选中
	private Boolean visibleFlag; // 显示选择框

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

	public String getCreateTimeDesc() {
		return createTimeDesc;
	}

	public void setCreateTimeDesc(String createTimeDesc) {
		this.createTimeDesc = createTimeDesc;
	}

	public Boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(Boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public Boolean isVisibleFlag() {
		return visibleFlag;
	}

	public void setVisibleFlag(Boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}

}
