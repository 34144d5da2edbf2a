/*
 * Serializable holder for a teaching class, with getters only. Since nothing here sets the fields,
 * they can only be filled by reflection, as PublicUtils.JsonToBean does through Gson, or by
 * deserialization.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 课程下的一个教学班（由服务器的 JSON 转来）
 */
public class CourseClassBean implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String className;
	private String teachersName;
	private String classNum;
	private String status;
	private String courseId;
	private String publicCourse;

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public String getTeachersName() {
		return teachersName;
	}

	public String getClassNum() {
		return classNum;
	}

	public String getStatus() {
		return status;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getPublicCourse() {
		return publicCourse;
	}
}
