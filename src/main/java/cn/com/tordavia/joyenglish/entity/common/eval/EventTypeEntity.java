/*
 * Describes an event type by id, with a point expression string, a point value and a medal value.
 * The constructor is protected, so only subclasses, classes in the same package, or reflective
 * creation such as deserializers can make instances.
 */
package cn.com.tordavia.joyenglish.entity.common.eval;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;

public class EventTypeEntity extends JoyEnglishEntity implements Serializable {
    private static final long serialVersionUID = 8268074910631302953L;
    private String pointExpression;
    private int point;
    private int medal;
    private int id;

    /**
     * Empty and protected: all fields keep their defaults (null and 0) until the setters run.
     */
    protected EventTypeEntity() {

    }

    public String getPointExpression() {
        return pointExpression;
    }

    public void setPointExpression(String pointExpression) {
        this.pointExpression = pointExpression;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getMedal() {
        return medal;
    }

    public void setMedal(int medal) {
        this.medal = medal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
