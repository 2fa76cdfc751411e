package com.solmedex.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes text safe for servers that store only 3-byte UTF-8: each character outside the Basic
 * Multilingual Plane (emoji) is replaced by its URL-encoded UTF-8 bytes; all else stays.
 */
public class EmojiEncoder {
    public static String encode(String text) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            sb.append(Character.isSupplementaryCodePoint(cp) ? URLEncoder.encode(ch, "UTF-8") : ch);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
