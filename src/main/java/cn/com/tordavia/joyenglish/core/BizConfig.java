/*
 * Shared int codes and string names held in one abstract, never-instantiated class. The ints fall
 * into small hexadecimal codes and six-digit codes grouped by leading digit, and the strings are
 * lowercase identifiers; each value should stay unique within its group so that comparisons
 * against it stay unambiguous.
 */
package cn.com.tordavia.joyenglish.core;

public abstract class BizConfig {

	public static final int AUTO_UPDATE = 0x51;


	public static final int PK_GIVEUP = 0x47;

	public static final int PK_START = 0x48;

	public static final int PK_TEST = 0x49;

	public static final int EXCHANGE_DETAIL_SUBMIT = 0x3d;

	public static final int EXCHANGE_CONFIRM_SUBMIT = 0x3e;

	public static final String DATA_LOAD_ADD = "add";

	public static final String DATA_LOAD_NEW = "new";

	public static final String MAIN_SHARE_LIST = "mainsharelist";

	public static final String USER_BUSINESS_CARD_SHARE_LIST = "userbusinesscardsharelist";

	public static final String EXERCISE_TYPE_COURSE = "course";

	public static final String EXERCISE_TYPE_LEVELREADING = "levelreading";

	public static final int MULTIFILEPLAY_VIEW_TAG = 0x70;

	/**
	 * These four codes are consecutive, 900001 to 900004; a new code in this group should not
	 * reuse any of them.
	 */
	public static final int MSG_PARTWORK_STOPPLAY = 900001;
	public static final int MSG_PARTWORK_STARTPLAY = 900002;
	public static final int MSG_PARTWORK_STARTLOADING = 900003;
	public static final int MSG_PARTWORK_LOADING = 900004;

	/**
	 * The 700000 group holds two codes and the 800000 group one.
	 */
	public static final int YES_NO = 700001;

	public static final int CONFIRM_CANCEL = 700002;

	public static final int COURSE_CACHE_UPDATE = 800001;
}
