/*
 * Named string constants kept in one abstract class with only static members, so they are used as
 * Keys.X and never instantiated. Each value is matched as an exact string wherever it is used, so
 * changing one changes every lookup or name that depends on it.
 */
package cn.com.tordavia.joyenglish.cons;

public abstract class Keys {
	public static final String KEY_EXTENSION = "joyenglish";

	public static final String KEY_TYPE = "type";

	public static final String KEY_TARGET_TYPE = "target_type";

	public static final String KEY_TIME = "time";

	public static final String KEY_URL = "url";

	public static final String KEY_POSITION = "position";

	public static final String KEY_DATA = "data";

	public static final String KEY_TITLE = "title";

	public static final String KEY_EXTENSION_CONTENT = "ext_content";

	public static final String KEY_EXTENSION_NAMESPACE = "cherish_joyenglish";

	public static final String KEY_MSG_TYPE = "msg_type";

	public static final String KEY_MSG_CONTENT_TYPE = "msg_content_type";

	public static final String KEY_MSG_LENGTH = "msg_length";

	public static final String KEY_MP3_RECYCLE_MODE = "mp3_recycleMode";

}
