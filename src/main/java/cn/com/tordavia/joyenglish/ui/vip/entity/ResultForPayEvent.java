/*
 * Pairs an integer error code with an error string; the single constructor sets both, and setters
 * can replace either later.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

public class ResultForPayEvent {
    private int errCode;
    private String errorStr;

    public ResultForPayEvent(int errCode, String errorStr) {
        this.errCode = errCode;
        this.errorStr = errorStr;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }
}
