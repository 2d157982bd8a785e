/*
 * Holds one record with an Integer id and a list of WorksListItemEntity items, each exposed
 * through a plain getter and setter.
 */
package cn.com.tordavia.joyenglish.ui.vip.entity;

import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;

import java.util.List;

public class CdDetailEntity extends BaseApiEntity {
    private Integer id;
    /**
     * Stored and returned as the same reference, and null until set.
     */
    private List<WorksListItemEntity> worksList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<WorksListItemEntity> getWorksList() {
        return worksList;
    }

    public void setWorksList(List<WorksListItemEntity> worksList) {
        this.worksList = worksList;
    }
}
