/*
 * Keeps only the resultStatus part of the SDK's semicolon-separated reply; empty input, or no part
 * starting with that key, leaves it null.
 */
package com.atm.idea.bean;

import android.text.TextUtils;

/**
 * 功能：支付宝同步返回结果，格式 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus")) {
				resultStatus = getValue(param, "resultStatus");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text after resultStatus={ up to the last }, so resultStatus={9000} gives 9000.
		int start = content.indexOf(prefix) + prefix.length();
		int end = content.lastIndexOf("}");
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	/** 9000 成功，8000 等待确认，其它为失败 */
	public String getResultStatus() {
		return resultStatus;
	}
}
