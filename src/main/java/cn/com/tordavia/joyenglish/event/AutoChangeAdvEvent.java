/*
 * Fieldless event; its class alone is the signal, and each post creates a new instance.
 */
package cn.com.tordavia.joyenglish.event;

/**
 * 自动切换广告
 */
public class AutoChangeAdvEvent {

    public AutoChangeAdvEvent() {
        super();
    }

}
