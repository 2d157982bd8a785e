/*
 * Carries no fields; posting it signals receivers through its type alone.
 */
package cn.com.tordavia.joyenglish.event;

public class LoginGuideEvent {

	public LoginGuideEvent() {
		super();
	}
	
}
