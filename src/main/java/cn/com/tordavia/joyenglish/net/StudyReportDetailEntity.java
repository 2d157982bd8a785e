package cn.com.tordavia.joyenglish.net;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.MultiAudioPlayable;
import cn.com.tordavia.joyenglish.entity.common.Recommendable;

/**
 * A student's row in a class homework report: the student and, when there is one, the work and its
 * counters (id is null then).
 */
public class StudyReportDetailEntity extends JoyEnglishEntity implements MultiAudioPlayable, Recommendable {

	private Integer id; // 作品编号
	private Integer wxId; // 学生编号
	private String name; // 姓名
	private String code; // 学号
	private String avatar; // 头像
	private int duration; // 时长
	private Float score; // 成绩
	private Integer praiseCount; // 赞
	private Integer listenCount; // 听
	private Integer readCount; // 读
	private Integer commentCount; // 评论
	private Boolean praiseFlag; // 我已赞
	private Boolean recommendFlag; // 已推荐

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getWxId() {
		return wxId;
	}

	public void setWxId(Integer wxId) {
		this.wxId = wxId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public Integer getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

	public Integer getListenCount() {
		return listenCount;
	}

	public void setListenCount(Integer listenCount) {
		this.listenCount = listenCount;
	}

	public Integer getReadCount() {
		return readCount;
	}

	public void setReadCount(Integer readCount) {
		this.readCount = readCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public Boolean getPraiseFlag() {
		return praiseFlag;
	}

	public void setPraiseFlag(Boolean praiseFlag) {
		this.praiseFlag = praiseFlag;
	}

	public Boolean getRecommendFlag() {
		return recommendFlag;
	}

	public void setRecommendFlag(Boolean recommendFlag) {
		this.recommendFlag = recommendFlag;
	}

	/**
	 * The work's id as the audio id (the list plays the work's recording), null without a work.
	 */
	@Override
	public String getAudioId() {
		return id != null ? (id + "") : null;
	}

	@Override
	public String getAudioUri() {
		return null;
	}

	@Override
	public boolean isSingle() {
		return false;
	}

	@Override
	public Integer getRecommendId() {
		return id;
	}

}
