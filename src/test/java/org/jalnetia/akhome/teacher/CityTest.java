/*
 * Checks City.findCityCodeByName on names that share or begin with other place names, including
 * names with a province in front.
 */
package org.jalnetia.akhome.teacher;

import static org.junit.Assert.assertEquals;

import org.jalnetia.akhome.teacher.bean.City;
import org.junit.Test;

public class CityTest {

	@Test
	public void aPlaceKeepsItsCodeWhenAnotherSharesOrStartsItsName() {
		String[][] lookups = { { "大兴安岭地区", "101050701" }, { "松江", "101020900" }, { "通州", "101010600" },
				{ "金山", "101020700" }, { "朝阳", "101010300" }, { "普洱", "101290901" }, { "天池", "101060306" },
				{ "河南省郑州市", "101180101" }, { "海南省海口市", "101310101" }, { "北京大兴", "101010100" } };
		for (String[] lookup : lookups) {
			// The name is also the assertion message, so a failure shows which lookup went wrong.
			assertEquals(lookup[0], lookup[1], City.findCityCodeByName(lookup[0]));
		}
	}
}
