/*
 * Serializable record of one PK match between a challenger and an acceptor. For each side it holds
 * the id, the score both as a float and as a display string, points, money, xuedou, avatar, name,
 * sex, recording URLs and a VIP flag. It also holds the match state and result, the book, course
 * and section being played, share flags and timestamps. It has no behaviour beyond getters and
 * setters, which store and return values unchanged. Primitive fields default to 0 or false, while
 * boxed ones stay null, so readers must null-check the Integer, Float and Long getters before
 * unboxing.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

public class PkInfoEntity extends JoyEnglishEntity implements Serializable {
	
	/**
	 * Pinned serialization version; if it changes, instances serialized earlier will no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 5607850669733541927L;
	/**
	 * Primitive, so a match whose id was never set has id 0 rather than null.
	 */
	private int id;
	/**
	 * 创建人id
	 */
	private Integer challengeId;
	/**
	 * 创建人描升
	 */
	private Integer challengePoint;
	/**
	 * 挑战成绩前端展示用
	 */
	private String challengeScoreStr;
	//创建人成绩0-100分
	private Float challengeScore;
	//创建人描币
	private Integer challengeMoney;
	//创建人学豆
	private Integer challengeXuedou;
	//创建人头像
	private String challengerAvatar;
	//创建人姓名
	private String challengerName;
	//创建人性别
	private Integer challengeSex;
	//创建人语音URLs
	private String cRecordUrls;
	/**
	 * 接受人成绩前端展示用
	 */
	private String acceptorScoreStr;
	//接受人学豆
	private Integer acceptorXuedou;
	//接受人成绩0-100分
	private Float acceptorScore;
	//接受人命名
	private String acceptorName;
	//接受人头像
	private String acceptorAvatar;
	/**
	 * 接受人描升
	 */
	private Integer acceptorPoint;
	/**
	 * 接受人id
	 */
	private Integer acceptorId;
	/**
	 * 接受人性别
	 */
	private Integer acceptorSex;
	//接受人描币
	private Integer acceptorMoney;
	//接受人语音URLs
	private String aRecordUrls;
	//状态1：待接受2：待评分
	private int pkState;
	//pk对决结果1：挑战者胜2：对决者胜3：平局
	private Integer pkResult;
	//挑战者是否vip
	private boolean challengerVipFlag;
	//应战者是否vip
	private boolean acceptorVipFlag;
	//课本名称
	private String bookName;
	private String partName;
	//课程图片
	private String courseImage;
	//课程名称
	private String courseName;
	//课程id
	private String courseId;
	//版本号
	private Integer version;
	// 用于挑战的原文地址
	private String fileUrl;
	/**
	 * 题目类型
		1：听音选词；2：听音选英文；3：听音选中文；4：看词选音；5：看词选释意；6：听音打字；7：看词说词；8：词句转换；
	 */
	private Integer sectionType;
	//题目id
	private Integer sectionId;
	//题目顺序
	private Integer sectionSeq;
	//1：未完成；2：准备中；3：结束了
	private int state;
	//是否分享到妙圈
	private boolean shareFlag;
	//挑战时间
	private Long time;
	/**
	 * 挑战成功时,应战时间
	 */
	private Long acceptTime;

	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Display text that is set separately from challengeScore, so nothing keeps the two
	 * consistent.
	 */
	public String getChallengeScoreStr() {
		return challengeScoreStr;
	}

	public void setChallengeScoreStr(String challengeScoreStr) {
		this.challengeScoreStr = challengeScoreStr;
	}

	public String getAcceptorScoreStr() {
		return acceptorScoreStr;
	}

	public void setAcceptorScoreStr(String acceptorScoreStr) {
		this.acceptorScoreStr = acceptorScoreStr;
	}

	/**
	 * Primitive here, unlike the Boolean shareFlag in PartWorkEntity, so it can never be null.
	 */
	public boolean isShareFlag() {
		return shareFlag;
	}

	public void setShareFlag(boolean shareFlag) {
		this.shareFlag = shareFlag;
	}

	/**
	 * Named to match the field cRecordUrls exactly, lowercase c included; several URLs share one
	 * String, and no separator is defined in this class.
	 */
	public String getcRecordUrls() {
		return cRecordUrls;
	}

	public void setcRecordUrls(String cRecordUrls) {
		this.cRecordUrls = cRecordUrls;
	}

	/**
	 * Same naming pattern as the challenger's URLs, keeping the field's lowercase a after get.
	 */
	public String getaRecordUrls() {
		return aRecordUrls;
	}

	public void setaRecordUrls(String aRecordUrls) {
		this.aRecordUrls = aRecordUrls;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	/**
	 * Returns the raw code; an unset pkState reads 0, which is none of the codes in the field
	 * note.
	 */
	public int getPkState() {
		return pkState;
	}

	public void setPkState(int pkState) {
		this.pkState = pkState;
	}

	/**
	 * Boxed, so it is null when never set; otherwise it holds one of the three result codes in the
	 * field note.
	 */
	public Integer getPkResult() {
		return pkResult;
	}

	public void setPkResult(Integer pkResult) {
		this.pkResult = pkResult;
	}

	public String getCourseImage() {
		return courseImage;
	}

	public void setCourseImage(String courseImage) {
		this.courseImage = courseImage;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * Course id is a String here, unlike the Integer ids used for sections and users.
	 */
	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * Question type code from the field note; the setter accepts any Integer, including null or
	 * values outside 1 to 8.
	 */
	public Integer getSectionType() {
		return sectionType;
	}

	public void setSectionType(Integer sectionType) {
		this.sectionType = sectionType;
	}

	public Integer getSectionSeq() {
		return sectionSeq;
	}

	public void setSectionSeq(Integer sectionSeq) {
		this.sectionSeq = sectionSeq;
	}

	/**
	 * Returns the raw state code; 0 means it was never set, since 0 is outside the three listed
	 * codes.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Integer getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(Integer challengeId) {
		this.challengeId = challengeId;
	}

	public Integer getChallengeSex() {
		return challengeSex;
	}

	public void setChallengeSex(Integer challengeSex) {
		this.challengeSex = challengeSex;
	}

	public Integer getAcceptorId() {
		return acceptorId;
	}

	public void setAcceptorId(Integer acceptorId) {
		this.acceptorId = acceptorId;
	}

	public Integer getAcceptorSex() {
		return acceptorSex;
	}

	public void setAcceptorSex(Integer acceptorSex) {
		this.acceptorSex = acceptorSex;
	}

	public String getChallengerName() {
		return challengerName;
	}

	public void setChallengerName(String challengerName) {
		this.challengerName = challengerName;
	}

	/**
	 * Numeric score noted as 0 to 100, but nothing here enforces that range.
	 */
	public Float getChallengeScore() {
		return challengeScore;
	}

	public void setChallengeScore(Float challengeScore) {
		this.challengeScore = challengeScore;
	}

	public Integer getChallengePoint() {
		return challengePoint;
	}

	public void setChallengePoint(Integer challengePoint) {
		this.challengePoint = challengePoint;
	}

	public Integer getChallengeMoney() {
		return challengeMoney;
	}

	public void setChallengeMoney(Integer challengeMoney) {
		this.challengeMoney = challengeMoney;
	}

	public String getChallengerAvatar() {
		return challengerAvatar;
	}

	public void setChallengerAvatar(String challengerAvatar) {
		this.challengerAvatar = challengerAvatar;
	}

	public Integer getChallengeXuedou() {
		return challengeXuedou;
	}

	public void setChallengeXuedou(Integer challengeXuedou) {
		this.challengeXuedou = challengeXuedou;
	}

	public String getAcceptorAvatar() {
		return acceptorAvatar;
	}

	public void setAcceptorAvatar(String acceptorAvatar) {
		this.acceptorAvatar = acceptorAvatar;
	}

	public Integer getAcceptorMoney() {
		return acceptorMoney;
	}

	public void setAcceptorMoney(Integer acceptorMoney) {
		this.acceptorMoney = acceptorMoney;
	}

	public String getAcceptorName() {
		return acceptorName;
	}

	public void setAcceptorName(String acceptorName) {
		this.acceptorName = acceptorName;
	}

	public Integer getAcceptorXuedou() {
		return acceptorXuedou;
	}

	public void setAcceptorXuedou(Integer acceptorXuedou) {
		this.acceptorXuedou = acceptorXuedou;
	}

	public Integer getAcceptorPoint() {
		return acceptorPoint;
	}

	public void setAcceptorPoint(Integer acceptorPoint) {
		this.acceptorPoint = acceptorPoint;
	}

	/**
	 * Boxed, so it is null until the acceptor has a score set, even after the challenger's score
	 * exists.
	 */
	public Float getAcceptorScore() {
		return acceptorScore;
	}

	public void setAcceptorScore(Float acceptorScore) {
		this.acceptorScore = acceptorScore;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Fields declared after the accessors are ordinary instance fields, and their position has no
	 * effect; pkComplete reads false until set.
	 */
	private boolean pkComplete; //如果对决结束显示妙圈分享控件
	private String imageUrl;

	/**
	 * Boxed Long, so it is null when never set; its unit is whatever the caller stored.
	 */
	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public boolean isPkComplete() {
		return pkComplete;
	}

	public void setPkComplete(boolean pkComplete) {
		this.pkComplete = pkComplete;
	}
	
	
	public Integer getSectionId() {
		return sectionId;
	}

	public void setSectionId(Integer sectionId) {
		this.sectionId = sectionId;
	}
	/**
	 * Set apart from time, so the two timestamps can be compared or either can be null on its own.
	 */
	public Long getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(Long acceptTime) {
		this.acceptTime = acceptTime;
	}
	
	/**
	 * Primitive VIP flags default to false, so an unset flag cannot be told apart from a player
	 * who is not VIP.
	 */
	public boolean isChallengerVipFlag() {
		return challengerVipFlag;
	}

	public void setChallengerVipFlag(boolean challengerVipFlag) {
		this.challengerVipFlag = challengerVipFlag;
	}

	public boolean isAcceptorVipFlag() {
		return acceptorVipFlag;
	}

	public void setAcceptorVipFlag(boolean acceptorVipFlag) {
		this.acceptorVipFlag = acceptorVipFlag;
	}
	
}
