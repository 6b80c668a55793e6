/*
 * Feeds brand names through PinyListAdapter and checks both the order of their sort letters and
 * the section lookup.
 */
package com.welriza.android.common;

import static org.junit.Assert.assertEquals;

import com.welriza.android.common.widget.list.PinyListAdapter;
import com.welriza.android.common.widget.list.PinySimpleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The car brand list: brands grouped by the pinyin initial of their name, '#' for the rest, in letter order. */
@RunWith(RobolectricTestRunner.class)
public class PinyinListTest {

	@Test
	public void brandsSortByInitialWithOthersLast() {
		List<PinySimpleData> brands = new ArrayList<PinySimpleData>();
		for (String name : new String[] { "众泰", "1号车", "奥迪", "Jeep", "比亚迪", "长安", "smart", "宝马" }) {
			brands.add(new PinySimpleData(name));
		}
		PinyListAdapter adapter = new PinyListAdapter(RuntimeEnvironment.getApplication());
		adapter.setDatas(brands);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			order.append(((PinySimpleData) adapter.getItem(i)).getSortLetters());
		}
		// 众泰 Z, 1号车 #, 奥迪 A, Jeep J, 比亚迪 B, 长安 C, smart S, 宝马 B: the letters ascend, lowercase
		// smart still gives S, and the digit-led name sorts last.
		assertEquals("ABBCJSZ#", order.toString());
		// Only 奥迪 precedes the B group, so that group starts at 1; no name gives D.
		assertEquals(1, adapter.getPositionForSection('B'));
		assertEquals(-1, adapter.getPositionForSection('D'));
	}
}
