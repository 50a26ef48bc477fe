/*
 * Gson fills these private fields from a reply. The callers shown check getResult first, and since
 * getError may be null, they test it before reading errorInfo.
 */
package com.atm.idea.bean;

/**
 * 功能：接口返回数据的外层结构 {"result":N,"data":...,"error":{"errorCode":"..","errorInfo":".."}}。
 * data 多为一段 JSON 文本，调用方用 getData().toString() 再解析。
 */
public class BaseBean {
	private int result;
	/**
	 * Declared as Object, so callers read it through toString and parse that text again.
	 */
	private Object data;
	private Error error;

	public int getResult() {
		return result;
	}

	public Object getData() {
		return data;
	}

	public Error getError() {
		return error;
	}

	@Override
	public String toString() {
		return "BaseBean [result=" + result + ", data=" + data + ", error="
				+ error + "]";
	}

	/**
	 * 功能：接口返回的错误信息
	 */
	public static class Error {
		private String errorCode;
		private String errorInfo;

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		@Override
		public String toString() {
			return "Error [errorCode=" + errorCode + ", errorInfo=" + errorInfo
					+ "]";
		}
	}
}
