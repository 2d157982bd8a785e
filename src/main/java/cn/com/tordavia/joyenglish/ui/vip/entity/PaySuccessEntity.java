/*
 * Holds the outcome of a payment: an expiry date as preformatted text and a count of valid days.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;

public class PaySuccessEntity extends BaseApiEntity {

    private String vipExpireDateDesc;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int validDays;

    public String getVipExpireDateDesc() {
        return vipExpireDateDesc;
    }

    public void setVipExpireDateDesc(String vipExpireDateDesc) {
        this.vipExpireDateDesc = vipExpireDateDesc;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }
}
