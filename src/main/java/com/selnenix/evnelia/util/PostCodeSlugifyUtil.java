/*
 * Converts postcodes to and from a short lowercase URL slug. For the UK locale the slug keeps the
 * outward code and only the first character of the inward code, joined by a hyphen; other locales
 * just lowercase the whole string. Because the rest of the inward code is dropped, unslugifying
 * can return only the outward code and that single character.
 */
package com.selnenix.evnelia.util;

import com.selnenix.core.util.PostCodeSplitterUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Utility class to slugify and unslugify postcodes.
 *
 */
public class PostCodeSlugifyUtil {

    public static Map<String, String> unSlugifyPostCode(String postCode, Locale locale) {

        Map<String, String> postCodeMap = new LinkedHashMap<>();
        String firstPartPostCode = postCode;
        String secondPartPostCode = null;

        // A UK slug without a hyphen is returned as given in the first part, not uppercased, with
        // a null second part.
        if (LocaleUtils.toLocale(locale.toString()).equals(Locale.UK) && postCode.indexOf("-") != -1) {
            firstPartPostCode = postCode.substring(0, postCode.indexOf("-")).toUpperCase();
            secondPartPostCode = postCode.substring(postCode.indexOf("-") + 1, postCode.indexOf("-") + 2).toUpperCase();

        }

        postCodeMap.put("firstPartPostCode", firstPartPostCode);
        postCodeMap.put("secondPartPostCode", secondPartPostCode);
        return postCodeMap;
    }

    public static String slugifyPostCode(String postCode, Locale locale) {
        String slug;
        if (LocaleUtils.toLocale(locale.toString()).equals(Locale.UK)) {
            PostCodeSplitterUtil postCodeSplitterUtil = new PostCodeSplitterUtil(postCode);
            String outCode = postCodeSplitterUtil.getOutCode().toLowerCase();
            String inCode = postCodeSplitterUtil.getInCode();
            // A short post code has only the outward part
            if (inCode == null) {
                slug = outCode;
            } else {
                // For example AB12 3CD normalises to AB123CD, splits into AB12 and 3CD, and
                // becomes ab12-3; unslugifying ab12-3 gives AB12 and 3.
                slug = outCode + "-" + inCode.toLowerCase().charAt(0);
            }
        } else {
            slug = postCode.toLowerCase();
        }
        return slug;
    }

}
