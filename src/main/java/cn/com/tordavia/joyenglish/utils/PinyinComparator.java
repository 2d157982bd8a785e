/*
 * Compares two SortModel items by their sort letter only; no other field of theirs is read.
 */
package cn.com.tordavia.joyenglish.utils;

import cn.com.tordavia.joyenglish.entity.common.SortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序: letters A-Z in order, "#" (anything that is not a letter) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// A null letter counts as "#", so it sorts with those at the end.
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		boolean other1 = "#".equals(l1);
		boolean other2 = "#".equals(l2);
		if (other1 && other2) {
			return 0;
		} else if (other1) {
			return 1;
		} else if (other2) {
			return -1;
		}
		// Any other two letters compare as plain strings, so "A" comes before "B" and every
		// uppercase letter before any lowercase one.
		return l1.compareTo(l2);
	}
}
