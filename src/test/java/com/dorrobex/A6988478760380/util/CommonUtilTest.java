/*
 * Checks CommonUtil's text-to-number helpers under Robolectric: taking the number out of text that
 * carries a unit, formatting to two decimals, and the range test.
 */
package com.dorrobex.A6988478760380.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void numbersFromText() {
        assertEquals(0, CommonUtil.changeToDouble(""), 0);
        assertEquals(0, CommonUtil.changeToDouble(null), 0);
        assertEquals(1000, CommonUtil.changeToDouble("1000元"), 0);
        assertEquals("3", CommonUtil.getNumFromStr("3个月"));
        // The trailing zero is kept, since the expected result is the text 12.50 and not a parsed
        // number.
        assertEquals("12.50", CommonUtil.getNumFromStr("12.50%"));
    }

    @Test
    public void twoDecimals() {
        assertEquals("12.00", CommonUtil.getTwoPoint("12"));
        assertEquals("12.35", CommonUtil.getTwoPoint("12.345"));
        assertEquals("0.00", CommonUtil.getTwoPoint(""));
    }

    @Test
    public void boundsAreInclusive() {
        // noBetweenTwo is true for a value outside the range, and both ends count as inside, so 10
        // and 200 give false.
        assertFalse(CommonUtil.noBetweenTwo("10", "200", "10"));
        assertFalse(CommonUtil.noBetweenTwo("10", "200", "200"));
        assertTrue(CommonUtil.noBetweenTwo("10", "200", "9"));
        assertTrue(CommonUtil.noBetweenTwo("10", "200", "201"));
        // Decimal text is compared by value, so 12.01 lies just above 12.00.
        assertTrue(CommonUtil.noBetweenTwo("8.50", "12.00", "12.01"));
    }
}
