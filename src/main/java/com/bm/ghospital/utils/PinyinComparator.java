/*
 * Compares SortModel items by getSortLetters first, so "#" against "A" gives -1, and only for
 * equal letters converts both names to pinyin, anew on every call.
 */
package com.bm.ghospital.utils;

import java.util.Comparator;

/**
 * 按首字母排序，"#"组（热门）在最前；同一字母内按名字的完整拼音排序。
 */
public class PinyinComparator implements Comparator<SortModel> {
	private CharacterParser characterParser = CharacterParser.getInstance();

	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return -1;
			} else if (l2.equals("#")) {
				return 1;
			}
			return l1.compareTo(l2);
		}
		return characterParser.getSelling(o1.getName()).compareTo(
				characterParser.getSelling(o2.getName()));
	}
}
