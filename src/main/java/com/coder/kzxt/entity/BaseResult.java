/*
 * Holds a reply's code, its message and the full decrypted JSON text. PublicUtils.getJsonString
 * builds it, using code 0 and empty text on failure.
 */
package com.coder.kzxt.entity;

/**
 * 服务器应答的外层：code、msg 和解开后的整段 JSON
 */
public class BaseResult {
	private int code;
	private String msg;
	private String allMsg;

	public BaseResult(int code, String msg, String allMsg) {
		this.code = code;
		this.msg = msg;
		this.allMsg = allMsg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getAllMsg() {
		return allMsg;
	}
}
