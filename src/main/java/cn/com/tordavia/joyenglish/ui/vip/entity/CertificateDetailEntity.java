/*
 * Holds one certificate record's id, creation time, scores, counts, recording duration and level,
 * each with a plain getter and setter, and implements Serializable so an instance can be written
 * with Java serialization.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;

import java.io.Serializable;

public class CertificateDetailEntity extends BaseApiEntity implements Serializable {
    /**
     * Every numeric field is a boxed type, so any of them is null until set, and unboxing such a
     * value into an int or float throws NullPointerException.
     */
    private Integer id;
    /**
     * Kept as text; nothing here parses it into a date.
     */
    private String createTime;
    private Integer score;
    private Integer totalStudyNum;
    private Integer challengeSuccessNum;
    private Integer recordDuration;
    /**
     * Float, unlike the Integer score field, so it can carry a fractional part.
     */
    private Float averageScore;
    private Integer certLevel;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getTotalStudyNum() {
        return totalStudyNum;
    }

    public void setTotalStudyNum(Integer totalStudyNum) {
        this.totalStudyNum = totalStudyNum;
    }

    public Integer getChallengeSuccessNum() {
        return challengeSuccessNum;
    }

    public void setChallengeSuccessNum(Integer challengeSuccessNum) {
        this.challengeSuccessNum = challengeSuccessNum;
    }

    public Integer getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(Integer recordDuration) {
        this.recordDuration = recordDuration;
    }

    public Float getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(Float averageScore) {
        this.averageScore = averageScore;
    }

    public Integer getCertLevel() {
        return certLevel;
    }

    public void setCertLevel(Integer certLevel) {
        this.certLevel = certLevel;
    }
}
