/*
 * Percent-encoding helper for building URI parts.
 */
package com.bradelix.revtwolibcore.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UriUtils {

    /**
     * Percent-encodes every character outside RFC 3986's unreserved set (A-Z a-z 0-9 - _ . ~).
     */
    public static String encodeToRFC3986(String value) {
        try {
            // URLEncoder does form encoding: it writes spaces as "+", leaves "*" raw and encodes
            // "~". The three replaces correct those cases, e.g. "a b*~" becomes "a+b*%7E" and then
            // "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
