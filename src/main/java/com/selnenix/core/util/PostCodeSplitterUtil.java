package com.selnenix.core.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public final class PostCodeSplitterUtil {

    private String outCode;
    private String inCode;

    /**
     * Input with no letters or spaces removed of four characters or fewer becomes the outward code
     * and leaves inCode null.
     */
    public PostCodeSplitterUtil(String postCode) {
        // Clean post code: remove whitespace and put in uppercase
        String normalised = StringUtils.deleteWhitespace(postCode).toUpperCase();

        // Split post code
        if (normalised.length() <= 4) {
            // Not actually a full post code, so just assume outward
            outCode = normalised;
        } else {
            // Split into parts
            int outEnd = normalised.length()-3;
            // The last three characters are always the inward code, for example "SW1A1AA" gives
            // "SW1A" and "1AA".
            outCode = normalised.substring(0, outEnd);
            inCode = normalised.substring(outEnd);
            // Note we don't throw an exception if there are errors, just assume it worked :)
        }
    }

    public String getInCode() {
        return inCode;
    }

    public String getOutCode() {
        return outCode;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
