/*
 * Data holder for the single result of StatisticApi.findClassHomewoekSt. It carries three integer
 * counts and a list of StudyReportDetailEntity rows, exposed through plain getters and setters
 * with no checks.
 */
package cn.com.tordavia.joyenglish.net;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.util.List;

public class StudyReportEntity extends JoyEnglishEntity {
	private int passCount;
	private int studentCount;
	private int readCount;
	/**
	 * The list is null until set, and getDataList returns this same reference, so changes a caller
	 * makes to it affect this entity.
	 */
	private List<StudyReportDetailEntity> dataList;

	public int getPassCount() {
		return passCount;
	}

	public void setPassCount(int passCount) {
		this.passCount = passCount;
	}

	public int getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public List<StudyReportDetailEntity> getDataList() {
		return dataList;
	}

	public void setDataList(List<StudyReportDetailEntity> dataList) {
		this.dataList = dataList;
	}
}
