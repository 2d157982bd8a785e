/*
 * Fieldless event; each post creates a fresh instance that carries no data.
 */
package cn.com.tordavia.joyenglish.event;

public class CloseParentsRegisteredInfoEvent {

	public CloseParentsRegisteredInfoEvent() {
		super();
	}
	
}
