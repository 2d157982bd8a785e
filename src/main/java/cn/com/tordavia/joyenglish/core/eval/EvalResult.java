/*
 * Extends BaseItemResult with the details of one record's evaluation: a sentence id, an error
 * flag, a level, an mp3 path, a result type from EvalConstants, a prompt and whether sound was
 * captured. It only holds values and computes nothing.
 */
package cn.com.tordavia.joyenglish.core.eval;

import cn.com.tordavia.joyenglish.core.exercise.BaseItemResult;

public class EvalResult extends BaseItemResult {

    private static final long serialVersionUID = -2774469410615460342L;

    private int senId;
    private boolean errorFlag;
    private int level;
    private String mp3FilePath;
    private EvalConstants.EVAL_RESULT_TYPE resultType;
    private String prompt;
    private boolean hasSound;

    /**
     * The index goes to BaseItemResult. EvalParser uses it as the key in the records JSON and as
     * the position in the challenge's record list.
     */
    public EvalResult(int index) {
        super(index);
    }

    public int getSenId() {
        return senId;
    }


    public boolean isErrorFlag() {
        return errorFlag;
    }


    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }


    public void setSenId(int senId) {
        this.senId = senId;
    }


    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
    }


    public String getMp3FilePath() {
        return mp3FilePath;
    }


    public void setMp3FilePath(String mp3FilePath) {
        this.mp3FilePath = mp3FilePath;
    }


    public EvalConstants.EVAL_RESULT_TYPE getResultType() {
        return resultType;
    }


    public void setResultType(EvalConstants.EVAL_RESULT_TYPE resultType) {
        this.resultType = resultType;
    }


    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }


    public boolean isHasSound() {
        return hasSound;
    }

    public void setHasSound(boolean hasSound) {
        this.hasSound = hasSound;
    }


}
