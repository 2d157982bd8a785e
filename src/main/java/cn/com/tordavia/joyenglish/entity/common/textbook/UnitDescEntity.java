/*
 * A BaseApiEntity that carries one extra unit string. The no-arg constructor leaves result at 0
 * and msg empty, so isOk() is true.
 */
package cn.com.tordavia.joyenglish.entity.common.textbook;

import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;

public class UnitDescEntity extends BaseApiEntity {
	private String unit;// 模块描述

	public UnitDescEntity() {
		super();
	}

	public UnitDescEntity(Integer result, String msg) {
		super(result, msg);
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
