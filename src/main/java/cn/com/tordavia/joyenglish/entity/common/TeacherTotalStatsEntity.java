/*
 * Groups aggregate teacher statistics as plain ints: a count, an average score, challenge user and
 * challenge counts, and total and average read seconds. Every field defaults to 0 until set, and
 * no method derives one value from another, so the averages are only what the caller stores.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class TeacherTotalStatsEntity extends JoyEnglishEntity{
    private int count;
    private int avgScore;
    private int challengeUserNum;
    private int challengeNum;
    private int totalReadSeconds;
    private int avgReadSeconds;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(int avgScore) {
        this.avgScore = avgScore;
    }

    public int getChallengeUserNum() {
        return challengeUserNum;
    }

    public void setChallengeUserNum(int challengeUserNum) {
        this.challengeUserNum = challengeUserNum;
    }

    public int getChallengeNum() {
        return challengeNum;
    }

    public void setChallengeNum(int challengeNum) {
        this.challengeNum = challengeNum;
    }

    public int getTotalReadSeconds() {
        return totalReadSeconds;
    }

    public void setTotalReadSeconds(int totalReadSeconds) {
        this.totalReadSeconds = totalReadSeconds;
    }

    public int getAvgReadSeconds() {
        return avgReadSeconds;
    }

    public void setAvgReadSeconds(int avgReadSeconds) {
        this.avgReadSeconds = avgReadSeconds;
    }
}
