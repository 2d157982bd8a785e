/*
 * Holds one certificate list row: id, creation time with a separate descriptive string, level, and
 * two boolean flags, each with a getter and setter.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;

public class CertificateItemEntity extends BaseApiEntity {
    private Integer id;
    private String createTime;
    private Integer certLevel;
    /**
     * Boxed Booleans, so isCheckFlag and isVisibleFlag return null until set, and using that
     * result directly in an if statement unboxes it and throws NullPointerException.
     */
    private Boolean checkFlag;
    private Boolean visibleFlag;
    /**
     * Independent of createTime; nothing here derives one from the other.
     */
    private String createTimeDesc;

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

    public Integer getCertLevel() {
        return certLevel;
    }

    public void setCertLevel(Integer certLevel) {
        this.certLevel = certLevel;
    }

    public Boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(Boolean checkFlag) {
        this.checkFlag = checkFlag;
    }

    public Boolean isVisibleFlag() {
        return visibleFlag;
    }

    public void setVisibleFlag(Boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public String getCreateTimeDesc() {
        return createTimeDesc;
    }

    public void setCreateTimeDesc(String createTimeDesc) {
        this.createTimeDesc = createTimeDesc;
    }
}
