/*
 * Holds the outcome of one challenge attempt as a serializable bean: the unit and part it belongs
 * to, start and end times, average score, coin rewards, sharing and completion flags, and the
 * per-exercise results and recorded answers. SubmitChallengeResultTask reads an instance from its
 * first task parameter and hands it to the submit call. Fields are plain get/set pairs, with two
 * exceptions: exerciseResults has only a getter and starts as an empty list, and records starts
 * null.
 */
package cn.com.tordavia.joyenglish.core.challenge;

import cn.com.tordavia.joyenglish.core.exercise.ExerciseResult;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ChallengeResult implements Serializable {

    /**
     * Fixed serialization version. Keeping it unchanged lets instances serialized earlier still
     * deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 4436413769679765777L;

    /**
     * Boxed Boolean, so unlike the primitive flags it stays null until set. Code that unboxes the
     * value from getExcessFlag must handle that null.
     */
    private Boolean excessFlag;

    /**
     * Primitive flag that defaults to false. It is exposed as isSuccessful/setSuccessful rather
     * than through a name built from the field.
     */
    private boolean isSuccessful;

    /**
     * 挑战单元ID
     */
    private String unitId;

    /**
     * 挑战次数
     */
    private int uploadCount;

    /**
     * 挑战关卡索引
     */
    private int partIndex;

    /**
     * 挑战关卡平均分
     */
    private float averageScore;

    /**
     * 获得学币
     */
    private int point;

    /**
     * 奖励学币1
     */
    private int money;

    /**
     * 奖励学币2
     */
    private int schoolMoney;

    /**
     * 开始做题时间
     */
    private Date beginTime;

    /**
     * 完成做题时间/放弃对战时间
     */
    private Date endTime;

    /**
     * 挑战模块
     */
    private int partType;

    /**
     * 挑战模块名称
     */
    private String partTypeName;

    /**
     * 挑战对战ID
     */
    private String worksId;

    /**
     * 是否已分享朋友圈
     */
    private boolean isShared;

    /**
     * 击败比例，单位%
     */
    private int defeatPercent;

    /**
     * 练习对战是否通关
     */
    private boolean isCompleted;

    /**
     * 题目结果列表
     */
    private ArrayList<ExerciseResult> exerciseResults = new ArrayList<ExerciseResult>();

    /**
     * 作答的音频列表
     */
    private ArrayList<RecordEntity> records;

    /**
     * Returns null when setExcessFlag was never called.
     */
    public Boolean getExcessFlag() {
        return excessFlag;
    }

    public void setExcessFlag(Boolean excessFlag) {
        this.excessFlag = excessFlag;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public int getPartIndex() {
        return partIndex;
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    public float getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(float averageScore) {
        this.averageScore = averageScore;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public String getPartTypeName() {
        return partTypeName;
    }

    public void setPartTypeName(String partTypeName) {
        this.partTypeName = partTypeName;
    }

    /**
     * Returns the internal list itself, and there is no setter. Callers add exercise results to
     * this live list, and the list is never null.
     */
    public ArrayList<ExerciseResult> getExerciseResults() {
        return exerciseResults;
    }

    /**
     * Stores the given list reference as is. Until this is called, getRecords returns null.
     */
    public void setRecords(ArrayList<RecordEntity> records) {
        this.records = records;
    }

    public ArrayList<RecordEntity> getRecords() {
        return records;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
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

    public String getWorksId() {
        return worksId;
    }

    public void setWorksId(String worksId) {
        this.worksId = worksId;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }

    public int getDefeatPercent() {
        return defeatPercent;
    }

    public void setDefeatPercent(int defeatPercent) {
        this.defeatPercent = defeatPercent;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }
}
