/*
 * Carries the values returned after a challenge is submitted: the work id, point, percent, two
 * money amounts, a pk id, a completion flag, a score and an excess flag. The int, boolean and
 * float fields default to 0 or false when never set, while excessFlag is a Boolean and stays null
 * until assigned.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class SubmitChallengeResultEntity extends JoyEnglishEntity {
    private String worksId;
    private int point;
    private int percent;
    private int money;//鼓励金
    private int schoolMoney; //校区鼓励金
    private int pkId;
    /**
     * The accessors isPkCompleted and setPkCompleted name the bean property pkCompleted, while the
     * field itself keeps the is prefix.
     */
    private boolean isPkCompleted;
    private float score;
    /**
     * Boxed so that "not reported" (null) can be told apart from false.
     */
    private Boolean excessFlag;

    public String getWorksId() {
        return worksId;
    }

    public void setWorksId(String worksId) {
        this.worksId = worksId;
    }

    public Boolean getExcessFlag() {
        return excessFlag;
    }

    public void setExcessFlag(Boolean excessFlag) {
        this.excessFlag = excessFlag;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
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

    public int getPkId() {
        return pkId;
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }

    public boolean isPkCompleted() {
        return isPkCompleted;
    }

    public void setPkCompleted(boolean pkCompleted) {
        isPkCompleted = pkCompleted;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
