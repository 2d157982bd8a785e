package cn.com.tordavia.joyenglish.core.eval;

public final class EvalContextFactory {

	/**
	 * @description 创建评测上下文
	 * 
	 * @param txt
	 *            待评测文本
	 * @param pos
	 *            评测内容索引
	 * @param sentenceId
	 *            句子ID
	 * @param totalRecordTime
	 *            最长录音时间
	 * @param mp3SavePath
	 *            MP3存储路径
	 * @param isWordEval
	 *            是否是单词评测
	 * @param scoreAdjuest
	 * 			  评分调整系数
	 * @param callback
	 *            评测回调
	 * @return 评测上下文
	 */
	public static EvalContext createContext(String txt, int pos, int sentenceId,
			long totalRecordTime, String mp3SavePath, boolean isWordEval, float scoreAdjuest,
			EvalCallback callback) {
		// The constructor is package-private, so code outside this package must create contexts
		// here.
		return new EvalContext(txt, pos, sentenceId, totalRecordTime,
				mp3SavePath, isWordEval, scoreAdjuest, callback);
	}
}
