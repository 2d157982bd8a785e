/*
 * Models one part of a unit: its name, page, index and numeric type, plus lists of records,
 * exercises and role names. Callers fill records and exercises through the lists returned by their
 * getters, since those lists have no setters. getSortedExercises returns a copy ordered by
 * exercise index, and addRole keeps roles free of duplicates and returns a role's position. The
 * type code 1 to 4 drives getTypeName and the isWord, isSentence, isText and isDialog checks.
 */
package cn.com.tordavia.joyenglish.entity.common.eval;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PartyEntity extends JoyEnglishEntity implements Serializable {
    private static final long serialVersionUID = 6073491119827200285L;

    private String name;
    private String page;
    private int index;
    private int type;
    private String unitId;
    private String imageName;
    private boolean rateFlag;
    private boolean schoolMoneyRateFlag;
    /**
     * Created empty, so getters return a live list that callers add to directly, never null unless
     * setRoles is given null.
     */
    private ArrayList<RecordEntity> records = new ArrayList<RecordEntity>();
    private ArrayList<ExerciseEntity> exercises = new ArrayList<ExerciseEntity>();
    private ArrayList<String> roles = new ArrayList<String>();
    /**
     * Orders exercises by ascending getIndex. If either side is null they are treated as equal, so
     * nulls stay where the stable sort leaves them.
     */
    private static final Comparator<ExerciseEntity> exerciseComparator = new Comparator<ExerciseEntity>() {

        @Override
        public int compare(ExerciseEntity first, ExerciseEntity second) {
            if (first == null || second == null) {
                return 0;
            }
            return first.getIndex() - second.getIndex();
        }

    };

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public ArrayList<RecordEntity> getRecords() {
        return records;
    }

    public ArrayList<ExerciseEntity> getExercises() {
        return exercises;
    }

    public ArrayList<ExerciseEntity> getSortedExercises() {
        // Sorts a copy so the stored exercises list keeps its insertion order. Collections.sort is
        // stable, so exercises with equal index keep their relative order.
        ArrayList<ExerciseEntity> tmpList = new ArrayList<ExerciseEntity>(exercises);
        Collections.sort(tmpList, exerciseComparator);
        return tmpList;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    /**
     * Replaces the list; later addRole calls append to the list passed in here.
     */
    public void setRoles(ArrayList<String> roles) {
        this.roles = roles;
    }

    /**
     * Scans linearly for an equal role and returns its position, otherwise appends it and returns
     * the new last index. With roles [A, B], addRole("B") gives 1 and addRole("C") gives 2.
     * role.equals is called on the argument, so role must not be null.
     */
    public int addRole(String role) {
        int index = 0;
        for (String s : roles) {
            if (role.equals(s)) {
                return index;
            }
            index++;
        }
        roles.add(role);
        index = roles.size() - 1;
        return index;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        String s;
        switch (type) {
            case 1:
                s = "Words";
                break;
            case 2:
                s = "Sentences";
                break;
            case 3:
                s = "Texts";
                break;
            case 4:
                s = "Dialogs";
                break;
            // Unknown codes, including the default 0 of an unset type, come back as the number's
            // text, so type 7 yields "7".
            default:
                s = Integer.toString(type);
                break;
        }

        return s;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * These checks use the same codes as getTypeName: 1 words, 2 sentences, 3 texts, 4 dialogs.
     */
    public boolean isWord() {
        return getType() == 1;
    }

    public boolean isText() {
        return getType() == 3;
    }

    public boolean isDialog() {
        return getType() == 4;
    }

    public boolean isSentence() {
        return getType() == 2;
    }

    public boolean isRateFlag() {
        return rateFlag;
    }

    public void setRateFlag(boolean rateFlag) {
        this.rateFlag = rateFlag;
    }

    public boolean isSchoolMoneyRateFlag() {
        return schoolMoneyRateFlag;
    }

    public void setSchoolMoneyRateFlag(boolean schoolMoneyRateFlag) {
        this.schoolMoneyRateFlag = schoolMoneyRateFlag;
    }
}
