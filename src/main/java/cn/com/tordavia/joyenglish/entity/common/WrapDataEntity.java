/*
 * Wraps one JoyEnglishEntity payload together with an optional sequence number and flag, both
 * boxed so they stay null until set.
 */
package cn.com.tordavia.joyenglish.entity.common;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

public class WrapDataEntity extends JoyEnglishEntity {
    private Integer sn;
    private JoyEnglishEntity data;
    private Boolean flag;

    /**
     * The payload is the only constructor argument, so every wrapper starts with data assigned and
     * can be replaced later through setData.
     */
    public WrapDataEntity(JoyEnglishEntity paramDate) {
        data = paramDate;
    }

    public Integer getSn() {
        return sn;
    }

    public void setSn(Integer sn) {
        this.sn = sn;
    }

    public JoyEnglishEntity getData() {
        return data;
    }

    public void setData(JoyEnglishEntity data) {
        this.data = data;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }
}
