/*
 * Builds cities the way the city screen fills its rows and sorts them with PinyinComparator. It
 * then checks two things: the city marked "#" as hot comes first with the rest in pinyin order,
 * and SortAdapter gives the first row of a section letter, or -1 when no row has it.
 */
package com.bm.ghospital.utils;

import static org.junit.Assert.assertEquals;

import com.bm.ghospital.adapter.SortAdapter;
import com.bm.ghospital.bean.CityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CitySortTest {

	/** the way the city screen fills a row: first pinyin letter as its section */
	private static SortModel city(String name) {
		SortModel model = new SortModel();
		model.setName(name);
		// The section is the first letter of the pinyin, upper-cased: 北京 gives "beijing" and so
		// "B".
		model.setSortLetters(CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase());
		return model;
	}

	@Test
	public void citiesSortByPinyinHotFirstAndSideBarFindsTheLetter() {
		assertEquals("beijing", CharacterParser.getInstance().getSelling("北京"));
		List<SortModel> list = new ArrayList<SortModel>();
		for (String name : new String[] { "上海", "合肥", "北京", "深圳", "杭州", "沈阳" }) {
			list.add(city(name));
		}
		SortModel hot = city("广州");
		// Replacing the letter with "#" marks 广州 as the hot city, which the sort is expected to
		// put first.
		hot.setSortLetters("#");
		list.add(hot);

		Collections.sort(list, new PinyinComparator());

		List<String> names = new ArrayList<String>();
		for (SortModel model : list) {
			names.add(model.getName());
		}
		// Collections.sort is stable, and 深圳 was added before 沈阳. So 沈阳 coming first shows the
		// comparator looks past the first letter (shanghai, shenyang, shenzhen).
		assertEquals(Arrays.asList("广州", "北京", "杭州", "合肥", "上海", "沈阳", "深圳"), names);
		SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), list,
				new ArrayList<CityBean>());
		// 上海 at index 4 is the first "S" row, and no city starts with "Z".
		assertEquals(4, adapter.getPositionForSection('S'));
		assertEquals(-1, adapter.getPositionForSection('Z'));
	}
}
