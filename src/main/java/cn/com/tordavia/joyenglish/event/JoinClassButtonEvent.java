/*
 * Exposes one shared instance, but the implicit public constructor still allows other instances to
 * be created.
 */
package cn.com.tordavia.joyenglish.event;

public class JoinClassButtonEvent {

	public final static JoinClassButtonEvent instance = new JoinClassButtonEvent();

}
