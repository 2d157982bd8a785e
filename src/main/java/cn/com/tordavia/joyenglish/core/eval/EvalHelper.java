/*
 * Lazily created singleton that prepares the app's private course, audio and challenge folders. It
 * turns evaluation scores into drawable resource ids and into colored HTML text. init makes the
 * folders synchronously and starts a background fetch of score ranges through EvalApi. Every rank
 * lookup scans mScoreRangeList, so until that fetch replaces the initial empty list the lookups
 * return their first table entry (or 0 for PK). getColorSentence walks an EvalLines result and
 * wraps words or subwords with font tags through wrapperColor, which picks colors from score
 * thresholds and config and VIP flags.
 */
package cn.com.tordavia.joyenglish.core.eval;

import android.content.Context;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.result.EvalLines;
import cn.com.tordavia.joyenglish.core.eval.result.EvalSubwords;
import cn.com.tordavia.joyenglish.core.eval.result.EvalWords;
import cn.com.tordavia.joyenglish.core.exercise.ExerciseConstants;
import cn.com.tordavia.joyenglish.entity.common.ScoreRangeEntity;
import cn.com.tordavia.joyenglish.net.EvalApi;
import cn.com.tordavia.joyenglish.utils.IoUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EvalHelper {

	/**
	 * Chinese numerals for one through twelve, indexed from zero.
	 */
	public static final String[] CHINESE_NUMBER = new String[] {
			"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"
	};

	/**
	 * Eight role background colors; getRoleColorByIndex clamps any larger index onto the last one.
	 */
	public static final int[] ROLE_COLORS = new int[] {
			R.color.background_role_color1,
			R.color.background_role_color2,
			R.color.background_role_color3,
			R.color.background_role_color4,
			R.color.background_role_color5,
			R.color.background_role_color6,
			R.color.background_role_color7,
			R.color.background_role_color8,
	};

	private static EvalHelper instance;

	enum INIT_STATE {
		init, initing, success, failed
	}

	/**
	 * Starts as init and becomes success once init has created the folders; init checks it to skip
	 * repeated work.
	 */
	private INIT_STATE mInitState = INIT_STATE.init;
	private Object mSigInit = new Object();

	/**
	 * Folder paths set by init, each ending in a separator so getters can append a name directly.
	 */
	private String mCourseFileDir;
	private String mAudioFileDir;
	private String mChallengeFileDir;
	private EvalApi mTrainApi = new EvalApi();
	/**
	 * Replaced by the list returned from the background fetch in init; the rank lookups read it.
	 */
	private List<ScoreRangeEntity> mScoreRangeList = new ArrayList<ScoreRangeEntity>();

	private EvalHelper() {
	}

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public synchronized static EvalHelper getInstance() {
		if (instance == null) {
			instance = new EvalHelper();
		}
		return instance;
	}

	/**
	 * The score range fetch runs on another thread and is not awaited, so success here means the
	 * folders exist, not that ranges have loaded. If findScoreRange throws AppException, the trace
	 * is printed and the list is left as it was.
	 */
	public void init(final Context context) {
		if (mInitState != INIT_STATE.success) {
			AppContext.executeThread(new Runnable() {

				@Override
				public void run() {
					try {
						mScoreRangeList = mTrainApi.findScoreRange(context);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			});

			// Each folder sits directly under getFilesDir, which exists, so the single-level mkdir
			// is enough.
			mCourseFileDir = context.getFilesDir().getPath() + File.separator
					+ "courses" + File.separator;
			File dir = new File(mCourseFileDir);
			if (!dir.exists())
				dir.mkdir();

			mAudioFileDir = context.getFilesDir().getPath() + File.separator
					+ "audio" + File.separator;
			dir = new File(mAudioFileDir);
			if (!dir.exists())
				dir.mkdir();

			mChallengeFileDir = context.getFilesDir().getPath()
					+ File.separator + "ch" + File.separator;
			dir = new File(mChallengeFileDir);
			if (!dir.exists())
				dir.mkdir();

			mInitState = INIT_STATE.success;
		}
	}

	public boolean isInitSuccess() {
		return mInitState == INIT_STATE.success;
	}

	/**
	 * Example: key "u1" gives "<filesDir>/courses/u1/" on a "/" separator system, creating that
	 * last folder if missing.
	 */
	public String getCourseFileDirOfUnit(String courseKey) {
		courseKey = mCourseFileDir + courseKey + File.separator;
		File dir = new File(courseKey);
		if (!dir.exists())
			dir.mkdir();

		return courseKey;
	}

	public String getAudioFileDirOfUnit(String courseKey) {
		courseKey = mAudioFileDir + courseKey + File.separator;
		File dir = new File(courseKey);
		if (!dir.exists())
			dir.mkdir();

		return courseKey;
	}

	public String getChallengeFileDir() {
		// The folder name is a month-day-hour-minute-second stamp such as "0315142507", so two
		// calls within the same second return the same folder.
		String time = new SimpleDateFormat("MMddHHmmss").format(new Date());
		String fileDir = mChallengeFileDir + time + File.separator;
		File dir = new File(fileDir);
		if (!dir.exists())
			dir.mkdir();

		return fileDir;
	}

	public int getScoreRankResId(Integer score) {
		// The Integer is unboxed and widened, so 7 becomes 7.0f and goes through the Float
		// overload.
		return getScoreRankResId(new Float(score));
	}

	/**
	 * 分数对应的等级图标
	 */
	public int getScoreRankResId(Float score) {
		int rtn = 0;

		// Null scores and an empty range list both give the first rank icon without scanning.
		if (score == null) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST[0];
		} else if (mScoreRangeList.size() == 0) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST[0];
		} else if (score <= 0) {
			rtn = R.drawable.ic_answer_wrong;
		} else {
			// Ranges are open below and closed above: a range 6 to 8 matches 7.5 and 8 but not 6.
			// The first matching range wins, and its rank indexes the table.
			for (ScoreRangeEntity range : mScoreRangeList) {
				if (score > range.getValFrom() && score <= range.getValTo()) {
					rtn = EvalConstants.RANK_RESOURCE_ID_LIST[range.getRank()];
					break;
				}
			}
		}

		// No matching range leaves rtn at 0, which no Android resource id equals, so the first
		// entry is used.
		if (rtn == 0)
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST[0];

		return rtn;
	}

	/**
	 * 评测成绩描述
	 */
	public int getStatsScoreRankResId(float score) {
		int rtn = 0;
		if (!mScoreRangeList.isEmpty()) {
			if (score < 0) {
				rtn = R.drawable.ic_answer_wrong;
			} else {
				for (ScoreRangeEntity range : mScoreRangeList) {
					if (score > range.getValFrom()
							&& score <= range.getValTo()) {
						rtn = EvalConstants.RANK_RESOURCE_ID_LIST[range
								.getRank()];
						break;
					}
				}
			}

			if (rtn == 0) {
				rtn = EvalConstants.RANK_RESOURCE_ID_LIST[0];
			}
		} else {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST[0];
		}

		return rtn;
	}

	/**
	 * 通关等级图标
	 */
	public int getChalScoreRankResId(Float score) {
		int rtn = 0;

		if (score == null) {
			rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST[0];
		} else if (mScoreRangeList.size() == 0) {
			rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST[0];
		} else if (score <= 0) {
			// 无图标
			return 0;
		} else {
			for (ScoreRangeEntity range : mScoreRangeList) {
				if (score > range.getValFrom() && score <= range.getValTo()) {
					rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST[range
							.getRank()];
					break;
				}
			}
		}

		if (rtn == 0)
			rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST[0];

		return rtn;
	}

	/**
	 * PK 等级图标
	 */
	public int getPkScoreRankResId(Float score) {
		int rtn = 0;

		// Returns 0 for a null score or empty ranges; any score under 0.01, including 0 and
		// negatives, gets the first PK icon.
		if (score == null || mScoreRangeList.size() == 0) {
			// 无图标
			return 0;
		} else if (score < 0.01) {
			rtn = EvalConstants.PK_RANK_RESOURCE_ID_LIST[0];
		} else {
			for (ScoreRangeEntity range : mScoreRangeList) {
				if (score > range.getValFrom() && score <= range.getValTo()) {
					rtn = EvalConstants.PK_RANK_RESOURCE_ID_LIST[range
							.getRank()];
					break;
				}
			}
		}

		if (rtn == 0)
			rtn = EvalConstants.PK_RANK_RESOURCE_ID_LIST[0];

		return rtn;
	}

	public String getPartyTypeName(int type) {
		// The type is used as a raw array index, so a value outside PARTY_TYPE_NAMES throws
		// ArrayIndexOutOfBoundsException.
		return ExerciseConstants.PARTY_TYPE_NAMES[type];
	}

	public boolean isPartySupported(int partTypeId) {
		// Only part type 3 is reported as unsupported.
		return (partTypeId != 3);
	}

	public int getRoleColorByIndex(int idx) {
		// Indices below the last slot map one to one; anything larger, such as 9, gets the last
		// color at index 7.
		if (idx < (ROLE_COLORS.length - 1)) {
			return ROLE_COLORS[idx];
		}

		return ROLE_COLORS[ROLE_COLORS.length - 1];
	}

	/**
	 * Types 1 to 4 map to icons; any other type returns 0.
	 */
	public int getPartTypeResId(int partType) {
		int rtn = 0;
		switch (partType) {
		case 1:
			rtn = R.drawable.danci_icon_new;
			break;
		case 2:
			rtn = R.drawable.juzi_icon;
			break;
		case 3:
			rtn = R.drawable.wenzhang_icon;
			break;
		case 4:
			rtn = R.drawable.duihua_icon;
			break;
		default:
			break;
		}

		return rtn;
	}

	/**
	 * Returns the same drawables as getPartTypeResId for each type.
	 */
	public int getPartTypeBackgroundResId(int partType) {
		int rtn = 0;
		switch (partType) {
		case 1:
			rtn = R.drawable.danci_icon_new;
			break;
		case 2:
			rtn = R.drawable.juzi_icon;
			break;
		case 3:
			rtn = R.drawable.wenzhang_icon;
			break;
		case 4:
			rtn = R.drawable.duihua_icon;
			break;
		default:
			break;
		}

		return rtn;
	}

	/**
	 * Deletes every entry inside the challenge folder while keeping the folder itself.
	 */
	private void clearTempFiles() {
		File dir = new File(mChallengeFileDir);
		File[] list = dir.listFiles();
		for (int i = 0; i < list.length; i++) {
			IoUtils.deleteDirect(list[i]);
		}
	}

	/**
	 * Applies five literal replacements in order, each on the result of the previous one, so
	 * "bi:t" becomes "bI:t".
	 */
	public String convertPhonetic(String text) {
		String rtn = text;
		rtn = rtn.replace("i:", "I:");
		rtn = rtn.replace("u:", "U:");
		rtn = rtn.replace("E:", "X:");
		rtn = rtn.replace("Ci", "Ri");
		rtn = rtn.replace("ZE", "eE");
		return rtn;
	}

	/**
	 * 分享 评测成绩描述
	 */
	public int getStatsScoreRankResIdShare(float score) {
		int rtn = 0;
		if (!mScoreRangeList.isEmpty()) {
			if (score < 0) {
				rtn = R.drawable.ic_answer_wrong;
			} else {
				for (ScoreRangeEntity range : mScoreRangeList) {
					if (score > range.getValFrom()
							&& score <= range.getValTo()) {
						rtn = EvalConstants.RANK_RESOURCE_ID_LIST_SHARE[range
								.getRank()];
						break;
					}
				}
			}

			if (rtn == 0) {
				rtn = EvalConstants.RANK_RESOURCE_ID_LIST_SHARE[0];
			}
		} else {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_SHARE[0];
		}

		return rtn;
	}

	/**
	 * 分享 评测成绩描述
	 */
	public int getStatsScoreRankResIdShareBig(float score) {
		int rtn = 0;
		if (!mScoreRangeList.isEmpty()) {
			if (score < 0) {
				rtn = R.drawable.ic_answer_wrong;
			} else {
				for (ScoreRangeEntity range : mScoreRangeList) {
					if (score > range.getValFrom()
							&& score <= range.getValTo()) {
						rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST_SHARE[range
								.getRank()];
						break;
					}
				}
			}

			if (rtn == 0) {
				rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST_SHARE[0];
			}
		} else {
			rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST_SHARE[0];
		}

		return rtn;
	}

	/**
	 * 分享 评测成绩描述
	 */
	public int getStatsScoreRankResIdShareBigNew(float score) {
		int rtn = 0;
		if (!mScoreRangeList.isEmpty()) {
			if (score < 0) {
				rtn = R.drawable.ic_answer_wrong;
			} else {
				for (ScoreRangeEntity range : mScoreRangeList) {
					if (score > range.getValFrom()
							&& score <= range.getValTo()) {
						rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST_SHARE_NEW[range
								.getRank()];
						break;
					}
				}
			}

			if (rtn == 0) {
				rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST_SHARE_NEW[0];
			}
		} else {
			rtn = EvalConstants.CHAL_RANK_RESOURCE_ID_LIST_SHARE_NEW[0];
		}

		return rtn;
	}

	/**
	 * vip 评测描述
	 */
	public int getScoreRankResIdVIP(Float score) {
		int rtn = 0;

		if (score == null) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP[0];
		} else if (mScoreRangeList.size() == 0) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP[0];
		} else if (score <= 0) {
			rtn = R.drawable.ic_answer_wrong;
		} else {
			for (ScoreRangeEntity range : mScoreRangeList) {
				if (score > range.getValFrom() && score <= range.getValTo()) {
					rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP[range
							.getRank()];
					break;
				}
			}
		}

		if (rtn == 0)
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP[0];

		return rtn;
	}

	/**
	 * 非 vip 评测描述
	 */
	public int getScoreRankResIdNotVIP(Float score) {
		int rtn = 0;

		if (score == null) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_NOT_VIP[0];
		} else if (mScoreRangeList.size() == 0) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_NOT_VIP[0];
		} else if (score <= 0) {
			rtn = R.drawable.ic_answer_wrong;
		} else {
			for (ScoreRangeEntity range : mScoreRangeList) {
				if (score > range.getValFrom() && score <= range.getValTo()) {
					rtn = EvalConstants.RANK_RESOURCE_ID_LIST_NOT_VIP[range
							.getRank()];
					break;
				}
			}
		}

		if (rtn == 0)
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_NOT_VIP[0];

		return rtn;
	}

	/**
	 * Same rules as getScoreRankResId, read from the VIP zero table.
	 */
	public int getScoreRankResIdVIP_PK(Float score) {
		int rtn = 0;

		if (score == null) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP_ZERO[0];
		} else if (mScoreRangeList.size() == 0) {
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP_ZERO[0];
		} else if (score <= 0) {
			rtn = R.drawable.ic_answer_wrong;
		} else {
			for (ScoreRangeEntity range : mScoreRangeList) {
				if (score > range.getValFrom() && score <= range.getValTo()) {
					rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP_ZERO[range
							.getRank()];
					break;
				}
			}
		}

		if (rtn == 0)
			rtn = EvalConstants.RANK_RESOURCE_ID_LIST_VIP_ZERO[0];

		return rtn;
	}

	public String getColorSentence(EvalLines eLines, boolean isWord) {
		LogUtils.d("getColorSentence 1 ======>", eLines + "\n" + isWord);

		float lineScore = eLines.getScore();
		String lineText = eLines.getSample();

		LogUtils.d("getColorSentence 2 ======>", lineScore + "\n" + lineText);

		StringBuilder sb;
		// Word mode ignores the sample text and concatenates colored subwords. Words are kept only
		// when their type is 1 if the line scored exactly 0, and 2 otherwise.
		if (isWord) {
			sb = new StringBuilder();
			int type = (lineScore == 0.0f ? 1 : 2);
			List<EvalWords> words = eLines.getWords();
			for (EvalWords ev : words) {
				if (ev.getType() == type) {
					LogUtils.d("getColorSentence 3 ======>", ev.getText());

					List<EvalSubwords> subwords = ev.getSubwords();
					for (EvalSubwords esw : subwords) {
						String tempWord = wrapperColor(isWord, esw.getSubtext(),
								esw.getScore());
						LogUtils.d("getColorSentence 4 ======>", tempWord);

						sb.append(tempWord);
					}
				}
			}
		} else {
			// Sentence mode starts from the sample text and replaces each type 2 word in place; a
			// line score of 0 or below colors the whole line red.
			if (lineScore > 0) {
				sb = new StringBuilder(lineText);
				int iStart = 0;
				List<EvalWords> words = eLines.getWords();
				for (EvalWords ev : words) {
					if (ev.getType() == 2) {
						String tempWord = wrapperColor(isWord, ev.getText(),
								ev.getScore());
						// Search starts at iStart so a repeated word matches its next occurrence;
						// a word not found from there is skipped.
						int iEvText = sb.indexOf(ev.getText(), iStart);
						if (iEvText < 0)
							continue;

						// 下次从已替换部分之后查找
						iStart = iEvText + tempWord.length();

						sb.replace(iEvText, iEvText + ev.getText().length(),
								tempWord);
					}
				}

				return sb.toString();
			} else {
				return String.format("<font color=\"%s\">%s</font>", "#CC0000",
						lineText);
			}
		}

		return sb.toString();
	}

	/**
	 * Score bands: below 6 is red, 6 up to but not including 8 is blue, and 8 or more is green, so
	 * 5.9 is red, 7.99 blue and 8 green. Phonetic conversion is applied only on branches that
	 * color by score. Color flag 1 always colors. Flag 2 colors for everyone when the VIP flag is
	 * 2. With VIP flag 1 it colors only when the logged-in user is VIP, and makes the text gray
	 * otherwise. Every other flag combination returns an empty string, which removes the word from
	 * getColorSentence output.
	 */
	private String wrapperColor(boolean isPhonetic, String text, float score) {
		String rtn = "";

		if (ConfigHelper.getEvalColorFlag() == 1) {
			if (isPhonetic) {
				text = getInstance().convertPhonetic(text);
			}

			if (score < 6) {
				// 红色 不及格 <6分 #cc0000
				rtn = String.format("<font color=\"%s\">%s</font>", "#CC0000",
						text);
			} else if (score >= 6 && score < 8) {
				// 蓝色 良好 6-7.9分 #000077
				rtn = String.format("<font color=\"%s\">%s</font>", "#000077",
						text);
			} else {
				// 绿色 完美 >=8分 #337700
				rtn = String.format("<font color=\"%s\">%s</font>", "#337700",
						text);
			}
		} else if (ConfigHelper.getEvalColorFlag() == 2) {
			if (ConfigHelper.getVipFlag() == 2) {
				if (isPhonetic) {
					text = getInstance().convertPhonetic(text);
				}

				if (score < 6) {
					// 红色 不及格 <6分 #cc0000
					rtn = String.format("<font color=\"%s\">%s</font>",
							"#CC0000", text);
				} else if (score >= 6 && score < 8) {
					// 蓝色 良好 6-7.9分 #000077
					rtn = String.format("<font color=\"%s\">%s</font>",
							"#000077", text);
				} else {
					// 绿色 完美 >=8分 #337700
					rtn = String.format("<font color=\"%s\">%s</font>",
							"#337700", text);
				}
			} else if (ConfigHelper.getVipFlag() == 1) {
				// 检测是否 vip 用户
				if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null
						&& AppContext.getInstance().getLoginUserEntity()
								.getVipFlag()) {
					if (isPhonetic) {
						text = getInstance().convertPhonetic(text);
					}

					if (score < 6) {
						// 红色 不及格 <6分 #cc0000
						rtn = String.format("<font color=\"%s\">%s</font>",
								"#CC0000", text);
					} else if (score >= 6 && score < 8) {
						// 蓝色 良好 6-7.9分 #000077
						rtn = String.format("<font color=\"%s\">%s</font>",
								"#000077", text);
					} else {
						// 绿色 完美 >=8分 #337700
						rtn = String.format("<font color=\"%s\">%s</font>",
								"#337700", text);
					}
				} else {
					rtn = String.format("<font color=\"%s\">%s</font>",
							"#757575", text);
				}
			}
		}

		return rtn;
	}
}
