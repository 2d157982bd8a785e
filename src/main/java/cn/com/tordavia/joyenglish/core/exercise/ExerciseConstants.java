/*
 * Holds the integer codes for exercise types, party content types and question image alignment,
 * and maps them to display names, a score-list layout and a "read exercise" test. The two name
 * arrays are indexed by the codes themselves, so they must stay in step with the constants above
 * them.
 */
package cn.com.tordavia.joyenglish.core.exercise;

import cn.com.tordavia.joyenglish.R;

public class ExerciseConstants {
	public final static int EXERCISE_TYPE_WORD_READ = 1;// 单词朗读
	public final static int EXERCISE_TYPE_WORD_WRITE = 2;// 单词默写
	public final static int EXERCISE_TYPE_SENTENCE_READ = 3;// 句子朗读
	public final static int EXERCISE_TYPE_TEXT_READ = 4;// 文章朗读
	public final static int EXERCISE_TYPE_DIALGO_READ = 5;// 对话
	public final static int EXERCISE_TYPE_COMPREHEND = 6;// 阅读理解
	public final static int EXERCISE_TYPE_QUESTION = 7;// 问题
	public final static int EXERCISE_TYPE_SELECT_WORD = 8;// 单词选择

	public final static int PARTY_TYPE_WORDS = 1;// 词组
	public final static int PARTY_TYPE_SENTENCES = 2;// 句子
	public final static int PARTY_TYPE_TEXTS = 3;// 文章
	public final static int PARTY_TYPE_DIALOGS = 4;// 对话

	/**
	 * Indexed by the PARTY_TYPE_* codes, so slot 0 holds no type and, for example,
	 * PARTY_TYPE_TEXTS (3) gives "texts".
	 */
	public final static String[] PARTY_TYPE_NAMES = { "", "words", "sentences", "texts", "dialogs" };

	public final static int QUESTION_CHOICE_IMG_ALIGN_RIGHT = 1; // 图片右侧
	public final static int QUESTION_CHOICE_IMG_ALIGN_LEFT = 2; // 图片左侧
	public final static int QUESTION_CHOICE_IMG_ALIGN_TOP = 3; // 图片上侧
	public final static int QUESTION_CHOICE_IMG_ALIGN_BOTTOM = 4; // 图片下侧

	/**
	 * Indexed by the EXERCISE_TYPE_* codes with slot 0 unused, so type 8 gives the last entry; a
	 * new type needs a name appended here in order.
	 */
	public final static String[] EXERCISE_TYPE_NAMES = { "", "单词朗读", "单词默写", "句子朗读", "文章朗读", "对话", "阅读理解", "问题", "单词选择" };

	/**
	 * Only the question type gets the question score row layout; every other code, including
	 * unknown ones, gets the shared row.
	 */
	public static int getExerciseSocreListResId(int type) {
		if (type == EXERCISE_TYPE_QUESTION) {
			return R.layout.item_challenge_question_socre_list;
		} else {
			return R.layout.item_challenge_socre_list;
		}
	}

	/**
	 * Word write, comprehension, question and word selection all return false here.
	 */
	public static boolean isReadExercise(int type) {
		return type == EXERCISE_TYPE_WORD_READ || type == EXERCISE_TYPE_SENTENCE_READ || type == EXERCISE_TYPE_TEXT_READ
				|| type == EXERCISE_TYPE_DIALGO_READ;
	}
}
