/*
 * Static helpers with no state; the one method turns a built URI back into decoded text for the
 * REST calls.
 */
package com.selnenix.core.util;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.springframework.web.util.UriUtils;

/**
 * Helpers shared by the services.
 */
public class CommonUtil {

    /**
     * Gives the URI as text with its percent-escapes decoded, for example
     * "https://host/path?name=a%20b" becomes "https://host/path?name=a b". RestTemplate encodes the
     * text again when it sends it, so each value reaches the server encoded once. A '+' stays a
     * '+'.
     */
    public static String getDecodeUrl(URI uri) {
        // The whole string is decoded at once, so an escaped '/' or '?' inside a value comes back
        // as a plain '/' or '?'; a '%' not followed by two hex digits makes the decode throw
        // IllegalArgumentException.
        return UriUtils.decode(uri.toString(), StandardCharsets.UTF_8);
    }
}
