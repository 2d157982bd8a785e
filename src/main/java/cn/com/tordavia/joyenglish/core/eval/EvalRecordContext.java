/*
 * Pairs a parsed RecordEntity with its position and, once evaluation ends, its EvalResult. The
 * derived getters return defaults (0 or "") while no result is set, and recordContext2Json reads
 * them. The object is Serializable with a fixed serialVersionUID.
 */
package cn.com.tordavia.joyenglish.core.eval;

import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;

import java.io.Serializable;

/**
 * 英语的调用单元就是record，进行录音和评测
 * 这个类是可持久化的
 */
public class EvalRecordContext implements Serializable {

    private static final long serialVersionUID = -1467446766117687946L;

    // 记录序号
    private int index;

    private RecordEntity record;

    private EvalResult evalResult;

    public EvalRecordContext(RecordEntity record, int index) {
        this.record = record;
        this.index = index;
    }

    public RecordEntity getRecord() {
        return record;
    }

    public int getIndex() {
        return index;
    }

    public EvalResult getEvalResult() {
        return evalResult;
    }

    public void setEvalResult(EvalResult evalResult) {
        this.evalResult = evalResult;
    }

    public int getEvalScore() {
        // The int cast drops any fraction from the score.
        return evalResult != null ? (int) evalResult.getScore() : 0;
    }

    public String getEvalText() {
        return evalResult != null ? evalResult.getText() : "";
    }

    public int getEvalDuration() {
        if (evalResult == null) {
            return 0;
        } else {
            // Milliseconds between begin and end, so both dates must be set. Anything below 1000,
            // including 350 or a negative gap, is raised to 1000.
            int duration = (int) (evalResult.getEndTime().getTime() - evalResult
                    .getBeginTime().getTime());
            if (duration < 1000) { // 不足1s的，按照1s算
                duration = 1000;
            }
            return duration;
        }
    }


}
