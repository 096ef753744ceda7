/*
 * Plain holder for an exam type's id and name strings, set and read through getters and setters.
 */
package com.zenretec.member;

public class ExamTypeEntity {
	private String ExamTypeId;
	private String ExamTypeName;
	public String getExamTypeId() {
		return ExamTypeId;
	}
	public void setExamTypeId(String examTypeId) {
		ExamTypeId = examTypeId;
	}
	public String getExamTypeName() {
		return ExamTypeName;
	}
	public void setExamTypeName(String examTypeName) {
		ExamTypeName = examTypeName;
	}
	
	
}
