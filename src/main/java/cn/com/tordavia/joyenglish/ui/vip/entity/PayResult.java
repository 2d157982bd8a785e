package cn.com.tordavia.joyenglish.ui.vip.entity;

import android.text.TextUtils;

/**
 * Result string of the Alipay SDK, "resultStatus={9000};memo={...};result={...}", split into its
 * parts. resultStatus "9000" means paid. toString gives the same form back, so a PayResult passed
 * on as text can be parsed again.
 */
public class PayResult {

	private String resultStatus; // 结果码
	private String result; // 结果内容
	private String memo; // 描述

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo=")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	/**
	 * Takes the text between "key={" and the last "}".
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return content.substring(key.length() + 1);
		}
		return content.substring(prefix.length(), end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
