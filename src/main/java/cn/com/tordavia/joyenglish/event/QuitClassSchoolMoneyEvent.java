/*
 * Offers one shared instance, yet the implicit public constructor permits more.
 */
package cn.com.tordavia.joyenglish.event;

public class QuitClassSchoolMoneyEvent {

	public final static QuitClassSchoolMoneyEvent instance = new QuitClassSchoolMoneyEvent();

}
