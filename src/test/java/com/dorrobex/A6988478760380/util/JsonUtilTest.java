/*
 * Checks how getResonseDate splits a reply into its top-level fields and the rows of one named
 * array, including an empty array and a missing one.
 */
package com.dorrobex.A6988478760380.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrobex.A6988478760380.model.Model_responseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /**
     * Shared start of every reply, and each test appends the rest and the closing brace.
     */
    private static final String HEAD = "{\"messageId\":\"searchInvestList\",\"statusCode\":0,";

    @Test
    public void arrayPresentGivesOneMapPerElement() {
        Model_responseResult r = JsonUtil.getResonseDate(HEAD
                + "\"totalrows\":2,\"loanList\":[{\"loanid\":\"7\",\"title\":\"A\"},{\"loanid\":\"8\",\"title\":\"B\"}]}", "loanList");
        assertEquals(2, r.responseListMap.size());
        assertEquals("8", r.responseListMap.get(1).get("loanid"));
        assertEquals("2", r.responseMap.get("totalrows"));
        // Field values come back as raw JSON text: a string keeps its quotes, while the number 2
        // above reads as "2".
        assertEquals("\"searchInvestList\"", r.responseMap.get("messageId"));
    }

    @Test
    public void emptyArrayGivesNullAndAbsentArrayGivesEmptyList() {
        // An empty array gives null, whereas a missing one gives an empty list and a totalrows of
        // "0".
        assertNull(JsonUtil.getResonseDate(HEAD + "\"loanList\":[]}", "loanList").responseListMap);
        Model_responseResult absent = JsonUtil.getResonseDate(HEAD + "\"other\":\"x\"}", "loanList");
        assertTrue(absent.responseListMap.isEmpty());
        assertEquals("0", absent.responseMap.get("totalrows"));
    }
}
