/*
 * Bean holding an exam's id and name through plain getters and setters.
 */
package com.zenretec.member;

public class ExamEntity {
	private String ExamId;
	private String ExamName;
	public String getExamId() {
		return ExamId;
	}
	public void setExamId(String examId) {
		ExamId = examId;
	}
	public String getExamName() {
		return ExamName;
	}
	public void setExamName(String examName) {
		ExamName = examName;
	}
}
