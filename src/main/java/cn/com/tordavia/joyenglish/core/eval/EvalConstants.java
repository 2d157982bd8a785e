/*
 * Shared constants for speech evaluation: timing defaults, message codes for recording, evaluation
 * and playback events, result type codes, word-confidence cut-offs with matching text colours, and
 * drawable tables for star ratings. Each rating table holds six entries read by star count, so
 * index 0 is the zero-star or wrong-answer image, index 5 the top rating, and an index above 5 is
 * out of range.
 */
package cn.com.tordavia.joyenglish.core.eval;

import cn.com.tordavia.joyenglish.R;

public class EvalConstants {
	/**
	 * 默认评测等级
	 */
	public static final int DEFAULT_EVAL_LEVEL = 0;

	/**
	 * 默认暂停时间(s)
	 */
	public static final int DEFAULT_PAUSE_TIME = 3;

	/**
	 * 滚动停止
	 */
	public static final int MSG_SCROLL_OVER = 1101;

	/**
	 * 异常
	 */
	public static final int MSG_EXCEPTION = 10000;
	/**
	 * 录音开始
	 */
	public static final int MSG_RECORD_START = 10101;
	/**
	 * 录音中
	 */
	public static final int MSG_RECORD_RECORDING = 10102;
	/**
	 * 录音时检测到语音输入
	 */
	public static final int MSG_RECORD_VOICEIN = 10103;
	/**
	 * 录音时检测到语音结束
	 */
	public static final int MSG_RECORD_VOICEEND = 10104;
	/**
	 * 录音时未检测到语音
	 */
	public static final int MSG_RECORD_NOVOICE = 10105;
	/**
	 * 评测开始
	 */
	public static final int MSG_EVAL_START = 10201;
	/**
	 * 评测结束
	 */
	public static final int MSG_EVAL_RESULT = 10202;

	/**
	 * 录音播放
	 */
	public static final int MSG_MEDIA_PLAYING = 10001;
	/**
	 * 播放结束
	 */
	public static final int MSG_MEDIA_FINISHED = 10002;

	/**
	 * 最长录音时间(s)
	 */
	public static final int MAX_REC_TIME = 20;

	/**
	 * 单词评测一次的录音时间(s)
	 */
	public static final int ONECE_REC_SECONDS = 3;

	/**
	 * These integer codes line up with the enum below: unknown has ordinal 0, phone has ordinal 1
	 * and words has ordinal 2.
	 */
	public static final int EVAL_RESULT_PHONE = 1;
	public static final int EVAL_RESULT_WORDS = 2;

	/**
	 * 评测结果类型
	 */
	public static enum EVAL_RESULT_TYPE {
		unknown, phone, words
	}

	// 单词置信度标准
	public static final float WORD_CONFIDENT_PASS_SCORE = 6.0f;
	/**
	 * Two confidence cut-offs, 6.0 for pass and 8.0 for good; how a score is compared against them
	 * is decided by the code that reads these values.
	 */
	public static final float WORD_CONFIDENT_GOOD_SCORE = 8.0f;

	// 字体颜色变化
	public static final String WORD_COLOR_PASS = "#000077";
	/**
	 * Colours are "#RRGGBB" hex strings, the form Android's Color.parseColor accepts.
	 */
	public static final String WORD_COLOR_GOOD = "#337700";
	public static final String WORD_COLOR_NOT_PASS = "#CC0000";
	public static final String WORD_COLOR_NOTVIP = "#757575";

	public static final int[] RANK_RESOURCE_ID_LIST = {
			R.drawable.item_star_0, R.drawable.item_star_1,
			R.drawable.item_star_2, R.drawable.item_star_3,
			R.drawable.item_star_4, R.drawable.item_star_5 };

	/**
	 * Index 0 holds 0 instead of a drawable id, so a zero-star rating has no image in this table.
	 */
	public static final int[] CHAL_RANK_RESOURCE_ID_LIST = { 0,
			R.drawable.chal_star_1, R.drawable.chal_star_2,
			R.drawable.chal_star_3, R.drawable.chal_star_4,
			R.drawable.chal_star_5 };

	public static final int[] PK_RANK_RESOURCE_ID_LIST = {
			R.drawable.pk_score_zero, R.drawable.pk_star_1,
			R.drawable.pk_star_2, R.drawable.pk_star_3, R.drawable.pk_star_4,
			R.drawable.pk_star_5 };

	/**
	 * For sharing, zero stars shows the wrong-answer icon instead of an empty star.
	 */
	public static final int[] RANK_RESOURCE_ID_LIST_SHARE = {
			R.drawable.ic_answer_wrong, R.drawable.item_star_1,
			R.drawable.item_star_2, R.drawable.item_star_3,
			R.drawable.item_star_4, R.drawable.item_star_5 };
	
	public static final int[] CHAL_RANK_RESOURCE_ID_LIST_SHARE = {
			R.drawable.ic_answer_wrong, R.drawable.chal_star_1,
			R.drawable.chal_star_2, R.drawable.chal_star_3,
			R.drawable.chal_star_4, R.drawable.chal_star_5 };

	public static final int[] CHAL_RANK_RESOURCE_ID_LIST_SHARE_NEW = {
			R.drawable.ic_answer_wrong, R.drawable.chal_star_1_new,
			R.drawable.chal_star_2_new, R.drawable.chal_star_3_new,
			R.drawable.chal_star_4_new, R.drawable.chal_star_5_new };
	// VIP

	public static final int[] RANK_RESOURCE_ID_LIST_VIP = {
			R.drawable.vip_star_0, R.drawable.vip_new_star_one,
			R.drawable.vip_new_star_two, R.drawable.vip_new_star_three,
			R.drawable.vip_new_star_four, R.drawable.vip_new_star_five_new };

	public static final int[] RANK_RESOURCE_ID_LIST_NOT_VIP = {
			R.drawable.vip_star_0, R.drawable.vip_notvip_star_1,
			R.drawable.vip_notvip_star_2, R.drawable.vip_notvip_star_3,
			R.drawable.vip_notvip_star_4, R.drawable.vip_notvip_star_5 };

	/**
	 * Holds the same six drawables as RANK_RESOURCE_ID_LIST_NOT_VIP.
	 */
	public static final int[] RANK_RESOURCE_ID_LIST_VIP_ZERO = {
			R.drawable.vip_star_0, R.drawable.vip_notvip_star_1,
			R.drawable.vip_notvip_star_2, R.drawable.vip_notvip_star_3,
			R.drawable.vip_notvip_star_4, R.drawable.vip_notvip_star_5 };

}
