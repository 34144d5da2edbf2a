/*
 * Counts and times are kept as the strings read from the reply; SignHistoryTeacherAdapter joins
 * them into row text without parsing them.
 */
package com.coder.kzxt.entity;

/**
 * 班级的一次签到：第几次、发起时间、已签人数和班级人数
 */
public class SignManageData {
	private String number;
	private String createTime;
	private String signNum;
	private String totalNum;

	public String getNumber() {
		return number;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSignNum() {
		return signNum;
	}

	public String getTotalNum() {
		return totalNum;
	}
}
