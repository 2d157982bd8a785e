package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

/**
 * A VIP price option of the configuration (ConfigGuidEntity.vipFees). UpGradeToVIPActivity lists
 * them; the id is the pay type id that PayWayActivity sends to the prepare calls.
 */
public class VipFeesEntity extends JoyEnglishEntity {

	private Integer id; // 支付类型编号 payTypeId
	private String name; // 名称
	private String price; // 价格（元）
	private int days; // VIP天数
	private String descp; // 说明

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getDescp() {
		return descp;
	}

	public void setDescp(String descp) {
		this.descp = descp;
	}
}
