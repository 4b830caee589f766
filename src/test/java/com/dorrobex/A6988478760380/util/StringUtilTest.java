/*
 * Checks StringUtil's format checks for phone numbers, mail addresses, bank cards and ID cards,
 * and the masking that hides their middle digits.
 */
package com.dorrobex.A6988478760380.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void phoneNumbers() {
        assertTrue(StringUtil.isLegalPhoneNum("13812345678"));
        // Eleven digits alone are not enough, because a number starting with 12 is expected to be
        // rejected.
        assertFalse(StringUtil.isLegalPhoneNum("12812345678"));
        assertFalse(StringUtil.isLegalPhoneNum("1381234567"));
        assertFalse(StringUtil.isLegalPhoneNum(null));
        assertEquals("138****5678", StringUtil.blurPhoneNo("13812345678"));
    }

    @Test
    public void mailAddresses() {
        assertTrue(StringUtil.isLegalMailAddress("li.ming@example.com.cn"));
        assertFalse(StringUtil.isLegalMailAddress("li.ming@example"));
        assertFalse(StringUtil.isLegalMailAddress("example.com"));
    }

    @Test
    public void bankCardsAndIdCards() {
        assertTrue(StringUtil.isLegalBankCardNo("6222021234567890128"));
        assertTrue(StringUtil.isLegalBankCardNo("4111111111111111"));
        // The two 19-digit card numbers differ only in the last digit, where 8 passes the Luhn
        // check and 7 does not.
        assertFalse(StringUtil.isLegalBankCardNo("6222021234567890127"));
        assertFalse(StringUtil.isLegalBankCardNo("411111111111"));
        // Masking keeps the first four and the last four digits and stars the rest, which is 11
        // stars for 19 digits.
        assertEquals("6222***********0128", StringUtil.blurBankCardNo("6222021234567890128"));
        assertEquals("1101**********1234", StringUtil.blurIdCardNo("110101199001011234"));
    }
}
