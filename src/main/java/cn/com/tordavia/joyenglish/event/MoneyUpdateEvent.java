/*
 * Reports two balances together, money and schoolMoney, as plain ints, so neither can be null and
 * both must be supplied at construction.
 */
package cn.com.tordavia.joyenglish.event;

public class MoneyUpdateEvent {

	private int money;
	private int schoolMoney;

	public MoneyUpdateEvent(int money, int schoolMoney) {
		super();
		this.money = money;
		this.schoolMoney = schoolMoney;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getSchoolMoney() {
		return schoolMoney;
	}

	public void setSchoolMoney(int schoolMoney) {
		this.schoolMoney = schoolMoney;
	}

}
