/*
 * Abstract base that carries only a nullable Integer id for subclasses to share.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public abstract class PartWorkBaseEntity extends JoyEnglishEntity {
	
	protected PartWorkBaseEntity() {}
	private Integer id ;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}

}
