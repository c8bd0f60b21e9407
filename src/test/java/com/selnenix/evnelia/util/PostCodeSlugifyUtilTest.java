/*
 * Checks how UK postcodes are split into outward and inward parts, and how PostCodeSlugifyUtil
 * turns a code into a slug and back, with other locales passed through.
 */
package com.selnenix.evnelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnenix.core.util.PostCodeSplitterUtil;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class PostCodeSlugifyUtilTest {

    @Test
    public void splitsOutwardAndInwardParts() {
        // Surrounding spaces are trimmed and the result is upper-cased before splitting at the
        // space.
        PostCodeSplitterUtil full = new PostCodeSplitterUtil(" sw1a 1aa ");
        assertEquals("SW1A", full.getOutCode());
        assertEquals("1AA", full.getInCode());
        // A code with no inward part gives the outward part and a null inward part.
        PostCodeSplitterUtil shortCode = new PostCodeSplitterUtil("M1 ");
        assertEquals("M1", shortCode.getOutCode());
        assertNull(shortCode.getInCode());
    }

    @Test
    public void slugifiesOnlyUkCodes() {
        // The UK slug is lower-cased and joined with a dash, keeping only the first character of
        // the inward part: "1AA" becomes "1".
        assertEquals("sw1a-1", PostCodeSlugifyUtil.slugifyPostCode("SW1A 1AA", Locale.UK));
        assertEquals("m1", PostCodeSlugifyUtil.slugifyPostCode("M1", Locale.UK));
        // For other locales the code is only lower-cased; the space stays.
        assertEquals("75001 paris", PostCodeSlugifyUtil.slugifyPostCode("75001 PARIS", Locale.FRANCE));
    }

    @Test
    public void unSlugifiesTheDashFormInTheUk() {
        // In the UK the first part comes back upper-cased; the second stays the one character that
        // the slug kept.
        Map<String, String> uk = PostCodeSlugifyUtil.unSlugifyPostCode("sw1a-1", Locale.UK);
        assertEquals("SW1A", uk.get("firstPartPostCode"));
        assertEquals("1", uk.get("secondPartPostCode"));
        // Outside the UK the whole slug is returned as the first part, with no second part.
        Map<String, String> other = PostCodeSlugifyUtil.unSlugifyPostCode("sw1a-1", Locale.US);
        assertEquals("sw1a-1", other.get("firstPartPostCode"));
        assertNull(other.get("secondPartPostCode"));
    }
}
