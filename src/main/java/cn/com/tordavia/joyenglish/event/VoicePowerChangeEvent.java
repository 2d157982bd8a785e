package cn.com.tordavia.joyenglish.event;

/**
 * 语音输入的音量更改的事件
 */
public class VoicePowerChangeEvent {
    /**
     * One shared instance with no data; post this instead of creating new ones.
     */
    public static final VoicePowerChangeEvent instance = new VoicePowerChangeEvent();

    protected VoicePowerChangeEvent() {
    }
}
