package cn.com.tordavia.joyenglish.event;

/**
 * Carries a day type that is fixed at construction; there is no setter.
 */
public class StatsChangeDayEvent {
    private int dayType;

    public StatsChangeDayEvent(int pType) {
        this.dayType = pType;
    }

    public int getDayType() {
        return dayType;
    }
}
