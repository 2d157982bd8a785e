/*
 * Holds one unit of a book: ids, version, unit label, title, a result code with message, and its
 * parts split into four lists for words, sentences, texts and dialogs. getAllExercises flattens
 * every part's index-sorted exercises in list order, while getAllParts merges all parts and orders
 * them by page number and then by index. The lists are filled in place through their getters, and
 * both flattening methods build new lists each call, so the stored lists are never reordered.
 */
package cn.com.tordavia.joyenglish.entity.common.eval;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 单元体对象
 */
public class UnitEntity implements Serializable {
    private static final long serialVersionUID = 7715210788184946345L;
    /**
     * Compares pages as integers parsed from strings, so page "9" sorts before "10", which plain
     * string comparison would reverse. Equal page strings fall back to index. Pages must be
     * non-null numeric strings, or getPage().equals or Integer.valueOf throws. Null parts compare
     * as equal.
     */
    private static final Comparator<PartyEntity> partComparator = new Comparator<PartyEntity>() {
        @Override
        public int compare(PartyEntity first, PartyEntity second) {
            if (first == null || second == null) {
                return 0;
            }
            if (!first.getPage().equals(second.getPage())) {
                return Integer.valueOf(first.getPage()) - Integer.valueOf(second.getPage());
            }
            return (first.getIndex() - second.getIndex());
        }
    };
    private String bookId;
    private String unitId;
    private int version;
    private String unit;
    private String title;
    /**
     * Starts at 0 and only changes through setResult.
     */
    private int result = 0;
    private String msg;

    /**
     * Created empty and exposed without setters, so callers add parts directly to the returned
     * lists.
     */
    private List<PartyEntity> words = new ArrayList<PartyEntity>();
    private List<PartyEntity> sentences = new ArrayList<PartyEntity>();
    private List<PartyEntity> texts = new ArrayList<PartyEntity>();
    private List<PartyEntity> dialogs = new ArrayList<PartyEntity>();

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PartyEntity> getWords() {
        return words;
    }

    public List<PartyEntity> getSentences() {
        return sentences;
    }

    public List<PartyEntity> getTexts() {
        return texts;
    }

    public List<PartyEntity> getDialogs() {
        return dialogs;
    }

    public List<ExerciseEntity> getAllExercises() {
        // Output order: parts of words, then sentences, texts and dialogs, each in its list's
        // stored order. Only the exercises within each part are sorted, and nothing is sorted
        // across parts.
        List<ExerciseEntity> rtn = new ArrayList<ExerciseEntity>();
        // A generic array cannot be created directly, so a raw List array is used and the
        // unchecked warning suppressed.
        @SuppressWarnings("unchecked")
        List<PartyEntity>[] partyLists = new List[]{words, sentences, texts, dialogs};
        for (List<PartyEntity> partyList : partyLists) {
            for (PartyEntity party : partyList) {
                rtn.addAll(party.getSortedExercises());
            }
        }
        return rtn;
    }

    public List<PartyEntity> getAllParts() {
        List<PartyEntity> rtn = new ArrayList<PartyEntity>();
        @SuppressWarnings("unchecked")
        List<PartyEntity>[] partyLists = new List[]{words, sentences, texts, dialogs};
        for (List<PartyEntity> partList : partyLists) {
            for (PartyEntity part : partList) {
                rtn.add(part);
            }
        }
        // The sort is stable, so parts with equal page and index keep the words, sentences, texts,
        // dialogs order they were gathered in.
        Collections.sort(rtn, partComparator);
        return rtn;
    }

}
