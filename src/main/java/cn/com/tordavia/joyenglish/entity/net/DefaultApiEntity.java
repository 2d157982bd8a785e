/*
 * A final, concrete BaseApiEntity that adds nothing, usable where only result and msg matter.
 */
package cn.com.tordavia.joyenglish.entity.net;

public final class DefaultApiEntity extends BaseApiEntity {

	public DefaultApiEntity() {
		super();
	}

	public DefaultApiEntity(Integer result, String msg) {
		super(result, msg);
	}

}
