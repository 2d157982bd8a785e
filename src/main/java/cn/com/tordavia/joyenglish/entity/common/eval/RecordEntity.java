/*
 * Represents one recorded segment, with its text, symbol, explanation, sound, word count, role and
 * image, and a time range from/to given as strings. setFrom and setTo parse those strings into
 * millisecond fields that have no setters of their own, so the strings and the parsed values
 * change only together. A record can hold sub-records; callers add to the list from getSubRecords
 * and then call endRecord, which sets this record's range and word count from its children through
 * the same setters.
 */
package cn.com.tordavia.joyenglish.entity.common.eval;

import cn.com.tordavia.joyenglish.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordEntity implements Serializable {

    private static final long serialVersionUID = -7006177224304473033L;

    //语音id
    private int recId;
    //录音时长
    private int recTime;

    private String name;
    private String symbol;
    private String explain;
    private String sound;
    private int allWordsNum;

    /**
     * Kept as the original time text; the matching millisecond fields below are derived from them.
     */
    private String from;
    private String to;
    private int fromMilliseconds;
    private int toMilliseconds;

    private String imageName;
    private String role;//角色
    private int roleIndex;

    /**
     * Filled through the list returned by getSubRecords; endRecord reads its first and last
     * entries.
     */
    private List<RecordEntity> subRecords = new ArrayList<RecordEntity>();

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public int getRecTime() {
        return recTime;
    }

    public void setRecTime(int recTime) {
        this.recTime = recTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
        // When StringUtils.isEmpty reports the string empty, fromMilliseconds keeps its previous
        // value instead of being reset.
        if (!StringUtils.isEmpty(from)) {
            this.fromMilliseconds = getMilliSecond(from);
        }
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
        // As with setFrom, an empty value leaves toMilliseconds at its previous value.
        if (!StringUtils.isEmpty(to)) {
            this.toMilliseconds = getMilliSecond(to);
        }
    }

    public int getAllWordsNum() {
        return allWordsNum;
    }

    public void setAllWordsNum(int allWordsNum) {
        this.allWordsNum = allWordsNum;
    }

    public List<RecordEntity> getSubRecords() {
        return subRecords;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getFromMilliseconds() {
        return fromMilliseconds;
    }

    public int getToMilliseconds() {
        return toMilliseconds;
    }

    /**
     * Spans the sub-records: from comes from the first, to from the last, and word counts are
     * summed. It sets them through setFrom and setTo, so fromMilliseconds and toMilliseconds follow
     * the same sub-records. With no sub-records nothing changes.
     */
    public void endRecord() {
        if (subRecords.size() > 0) {
            setFrom(subRecords.get(0).from);
            setTo(subRecords.get(subRecords.size() - 1).to);
            // Reset before summing so calling endRecord twice does not double the count.
            allWordsNum = 0;
            for (RecordEntity sub : subRecords) {
                allWordsNum += sub.allWordsNum;
            }
        }
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getRoleIndex() {
        return roleIndex;
    }

    public void setRoleIndex(int roleIndex) {
        this.roleIndex = roleIndex;
    }

    // Parses a time like "hh:mm:ss.xxx", "mm:ss.xxx" or "ss.xxx" into milliseconds
    private int getMilliSecond(String str) {
        // The dot is escaped because split takes a regular expression, where a bare dot would
        // match every character.
        String[] sps1 = str.split("\\.");
        int milliseconds = 0;
        if (sps1.length > 1) {
            // The digits after the dot are read as a whole number of milliseconds, so ".250" adds
            // 250.
            milliseconds = Integer.valueOf(sps1[1].trim());
        }

        // The number of colon parts decides which fields are read. More than three parts leaves
        // hours, minutes and seconds at 0.
        String[] sps2 = sps1[0].split(":");
        int hours = 0, minutes = 0, seconds = 0;
        if (sps2.length == 3) {
            hours = Integer.valueOf(sps2[0].trim());
            minutes = Integer.valueOf(sps2[1].trim());
            seconds = Integer.valueOf(sps2[2].trim());
        } else if (sps2.length == 2) {
            minutes = Integer.valueOf(sps2[0].trim());
            seconds = Integer.valueOf(sps2[1].trim());
        } else if (sps2.length == 1) {
            seconds = Integer.valueOf(sps2[0].trim());
        }

        // Example: "1:02:03.250" gives 250 + (3600 + 120 + 3) * 1000 = 3723250. A part that is not
        // numeric makes Integer.valueOf throw NumberFormatException.
        return milliseconds + (((hours * 60 * 60) + minutes * 60 + seconds) * 1000);
    }
}
