package com.coder.kzxt.entity;

import java.util.List;

/**
 * Shape of a reply whose data field lists SignManageData; it has no setters, so reflection fills
 * it.
 */
public class SignHistoryTeacherResult {
	private List<SignManageData> data;

	public List<SignManageData> getData() {
		return data;
	}
}
