package cn.com.tordavia.joyenglish.event;

import cn.com.tordavia.joyenglish.entity.common.ClassEntity;

/**
 * Posted when a teacher's class has been added or changed.
 */
public class TeacherManagementChangeEvent {

	private ClassEntity classEntity;

	public TeacherManagementChangeEvent(ClassEntity classEntity) {
		this.classEntity = classEntity;
	}

	public ClassEntity getClassEntity() {
		return classEntity;
	}

	public void setClassEntity(ClassEntity classEntity) {
		this.classEntity = classEntity;
	}

}
