/*
 * Bean pairing an exam name with the ExamId_NP id, set and read through plain accessors.
 */
package com.zenretec.member;

public class Exam_KSEntity {
	private String ExamId_NP;
	private String ExamName;
	public String getExamId_NP() {
		return ExamId_NP;
	}
	public void setExamId_NP(String examId_NP) {
		ExamId_NP = examId_NP;
	}
	public String getExamName() {
		return ExamName;
	}
	public void setExamName(String examName) {
		ExamName = examName;
	}
}
