/*
 * Serves both as a class listing and as the answer of adding or joining a class; no method derives
 * one field from another, so id and classId, or code and classCode, are set independently.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.util.Set;

/**
 * A class. The same entity is the answer of adding or joining a class: dealResult, classId,
 * classCode, classExist, existFlag, isSameSchool and the push tags of the class.
 */
public class ClassEntity extends JoyEnglishEntity {

	/**
	 * id and classId are separate Integer fields with no link between them; each stays null unless
	 * its own setter runs.
	 */
	private Integer id; // 班级编号
	private String name; // 班级名称
	private String gradeName; // 年级名称
	private Integer gradeId; // 年级编号
	private String code; // 班号
	private Integer classId; // 班级编号(加入/创建班级时返回)
	private String classCode; // 班号(加入/创建班级时返回)
	/**
	 * className is filled by the three-argument constructor, while name is only ever set through
	 * its setter.
	 */
	private String className; // 年级+班级名称
	private Integer studentCount; // 学生人数
	private String schoolName; // 学校
	private String schoolMoneyName; // 校园币名称
	private String teacherName; // 老师
	private boolean allowJoin; // 是否允许加入
	/**
	 * dealResult is a primitive int, so an answer without it reads 0; this class gives its values
	 * no meaning.
	 */
	private int dealResult; // 处理结果
	private boolean isSameSchool; // 是否同校
	private boolean classExist; // 班级已存在
	private boolean existFlag; // 已加入
	private Set<String> tags; // 推送标签

	/**
	 * Needed alongside the three-argument constructor, since Java then adds no default one for
	 * no-argument construction.
	 */
	public ClassEntity() {
	}

	/**
	 * Builds an entity from a class name, grade name and grade id, leaving both id fields and
	 * studentCount null, every boolean false and dealResult 0.
	 */
	public ClassEntity(String className, String gradeName, Integer gradeId) {
		this.className = className;
		this.gradeName = gradeName;
		this.gradeId = gradeId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public Integer getGradeId() {
		return gradeId;
	}

	public void setGradeId(Integer gradeId) {
		this.gradeId = gradeId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Integer getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(Integer studentCount) {
		this.studentCount = studentCount;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolMoneyName() {
		return schoolMoneyName;
	}

	public void setSchoolMoneyName(String schoolMoneyName) {
		this.schoolMoneyName = schoolMoneyName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	/**
	 * Getter names set the bean property names: getAllowJoin and getIsSameSchool give allowJoin
	 * and isSameSchool, while isClassExist and isExistFlag give classExist and existFlag.
	 */
	public boolean getAllowJoin() {
		return allowJoin;
	}

	public void setAllowJoin(boolean allowJoin) {
		this.allowJoin = allowJoin;
	}

	public int getDealResult() {
		return dealResult;
	}

	public void setDealResult(int dealResult) {
		this.dealResult = dealResult;
	}

	public boolean getIsSameSchool() {
		return isSameSchool;
	}

	public void setIsSameSchool(boolean isSameSchool) {
		this.isSameSchool = isSameSchool;
	}

	public boolean isClassExist() {
		return classExist;
	}

	public void setClassExist(boolean classExist) {
		this.classExist = classExist;
	}

	public boolean isExistFlag() {
		return existFlag;
	}

	public void setExistFlag(boolean existFlag) {
		this.existFlag = existFlag;
	}

	public Set<String> getTags() {
		return tags;
	}

	/**
	 * The set is stored as given, not copied, so changes the caller makes afterwards show through
	 * getTags.
	 */
	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

}
