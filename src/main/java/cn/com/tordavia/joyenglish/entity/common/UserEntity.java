/*
 * Holds the user's profile, school, balances, PK limits, VIP state, push tags and family links as
 * one serializable bean that the JSON mapper reads and writes through its accessors. Most members
 * are plain get/set pairs. The three role checks compare type with 1, 2 or 3 and carry
 * @JsonIgnore, while pkNumAvaliable combines maxPkNum and todayPkNum. Boxed fields (wxId,
 * preMiddleFlag, maxPkNum, todayPkNum, vipFlag) may stay null, unlike primitives that read 0 or
 * false.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user (or a user in a list). type is the role: 1 teacher, 2 student, 3 parent.
 * classId holds the ids of the user's classes (a student has at most one). A parent has children,
 * a student may have parents. Derived answers (isStudent, pkNumAvaliable ...) are not written to
 * JSON.
 */
public class UserEntity extends JoyEnglishEntity implements Serializable {

	/**
	 * Fixed so that Java-serialized copies stay readable while the fields remain compatible;
	 * changing it makes objects written with the old value fail to read.
	 */
	private static final long serialVersionUID = -3264977351785517320L;

	private Integer wxId; // 用户编号
	private int type; // 身份：1 老师, 2 学生, 3 家长
	private int accountType; // 1 自有帐号, 2 第三方帐号
	private String code; // 学号
	private String loginCode; // 登录名
	private String name; // 姓名
	private String chinaName; // 真实姓名
	private String nickName; // 昵称
	private int sex; // 1 男, 2 女
	private String sexDesc; // 性别描述
	private String avatar; // 头像
	private String curAvatar; // 当前头像
	private String mobile; // 手机
	private String address; // 收货地址
	/**
	 * May be null or empty when the input leaves it out; code that takes a student's single class
	 * must check both before reading index 0.
	 */
	private int[] classId; // 所在班级
	private String classCode; // 班号
	private String className; // 班级名称
	private String gradeName; // 年级
	private String schoolName; // 学校
	private String schoolMoneyName; // 校园币名称，为空表示学校没有校园币
	private int schoolType; // 学校类型
	private Boolean preMiddleFlag; // 学校是否有预初
	private String studentId; // 学生编号
	private int money; // 学豆
	private int schoolMoney; // 校园币
	/**
	 * A null limit means pkNumAvaliable answers true however many PKs were started today.
	 */
	private Integer maxPkNum; // 每天可发起PK次数
	/**
	 * A null count is taken as 0 by pkNumAvaliable.
	 */
	private Integer todayPkNum; // 今天已发起PK次数
	private Boolean vipFlag; // 是否VIP
	private String vipExpireDateDesc; // VIP到期时间
	private int vipValidDays; // VIP剩余天数
	/**
	 * The getter is getFristFlag rather than isFristFlag, and the mapper derives the property name
	 * fristFlag from it, so the JSON key must keep this spelling.
	 */
	private boolean fristFlag; // 注册后首次登录
	private String contentToken; // 上传令牌
	/**
	 * Being a Set, duplicate tags collapse into one entry.
	 */
	private Set<String> tags; // 推送标签
	/**
	 * The setter keeps the list it is given without copying, so later changes to that list show
	 * through here; the same holds for parent.
	 */
	private List<BabyEntity> children; // 孩子(家长帐号)
	private List<ParentEntity> parent; // 家长(学生帐号)

	public Integer getWxId() {
		return wxId;
	}

	public void setWxId(Integer wxId) {
		this.wxId = wxId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChinaName() {
		return chinaName;
	}

	public void setChinaName(String chinaName) {
		this.chinaName = chinaName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSexDesc() {
		return sexDesc;
	}

	public void setSexDesc(String sexDesc) {
		this.sexDesc = sexDesc;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCurAvatar() {
		return curAvatar;
	}

	public void setCurAvatar(String curAvatar) {
		this.curAvatar = curAvatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int[] getClassId() {
		return classId;
	}

	public void setClassId(int[] classId) {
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

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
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

	public int getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(int schoolType) {
		this.schoolType = schoolType;
	}

	/**
	 * Named isX although it returns a Boolean, so the mapper is told the property name.
	 */
	@JsonProperty("preMiddleFlag")
	public Boolean isPreMiddleFlag() {
		// Returns the boxed value, so null means the answer left the flag out; unboxing it into a
		// boolean at a call site then throws NullPointerException.
		return preMiddleFlag;
	}

	public void setPreMiddleFlag(Boolean preMiddleFlag) {
		this.preMiddleFlag = preMiddleFlag;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getSchoolMoney() {
		return schoolMoney;
	}

	public void setSchoolMoney(int schoolMoney) {
		this.schoolMoney = schoolMoney;
	}

	public Integer getMaxPkNum() {
		return maxPkNum;
	}

	public void setMaxPkNum(Integer maxPkNum) {
		this.maxPkNum = maxPkNum;
	}

	public Integer getTodayPkNum() {
		return todayPkNum;
	}

	public void setTodayPkNum(Integer todayPkNum) {
		this.todayPkNum = todayPkNum;
	}

	public Boolean getVipFlag() {
		return vipFlag;
	}

	public void setVipFlag(Boolean vipFlag) {
		this.vipFlag = vipFlag;
	}

	public String getVipExpireDateDesc() {
		return vipExpireDateDesc;
	}

	public void setVipExpireDateDesc(String vipExpireDateDesc) {
		this.vipExpireDateDesc = vipExpireDateDesc;
	}

	public int getVipValidDays() {
		return vipValidDays;
	}

	public void setVipValidDays(int vipValidDays) {
		this.vipValidDays = vipValidDays;
	}

	public boolean getFristFlag() {
		return fristFlag;
	}

	public void setFristFlag(boolean fristFlag) {
		this.fristFlag = fristFlag;
	}

	public String getContentToken() {
		return contentToken;
	}

	public void setContentToken(String contentToken) {
		this.contentToken = contentToken;
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}

	public List<BabyEntity> getChildren() {
		return children;
	}

	public void setChildren(List<BabyEntity> children) {
		this.children = children;
	}

	public List<ParentEntity> getParent() {
		return parent;
	}

	public void setParent(List<ParentEntity> parent) {
		this.parent = parent;
	}

	/**
	 * Left out of JSON so writing the user does not add derived properties such as teacher,
	 * student or parents next to type.
	 */
	@JsonIgnore
	public boolean isTeacher() {
		// A type outside 1 to 3, including the default 0 of an unfilled object, makes all three
		// role checks false.
		return type == 1;
	}

	@JsonIgnore
	public boolean isStudent() {
		return type == 2;
	}

	@JsonIgnore
	public boolean isParents() {
		return type == 3;
	}

	/**
	 * Whether the user may still start a PK today: fewer PKs started today than the daily limit.
	 * Without a limit there is no restriction.
	 */
	public boolean pkNumAvaliable() {
		// pkNumAvaliable has no get or is prefix, so the mapper does not treat it as a property
		// even without @JsonIgnore.
		if (maxPkNum == null) {
			return true;
		}
		// Treating a missing count as 0 keeps the comparison below from unboxing null.
		int today = todayPkNum != null ? todayPkNum : 0;
		// With limit 3, a count of 2 gives true and 3 gives false; a limit of 0 always gives
		// false, even with a null count.
		return today < maxPkNum;
	}

}
