/*
 * String helpers for underlining text, parsing URL query strings, checking for blank input and
 * capitalizing words.
 */
package com.veltavo.discoverygo.util;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StringUtils {
    public static SpannableString underlineText(String string) {
        SpannableString content = new SpannableString(string);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    public static Map<String, String> parseQueryString(String query) throws UnsupportedEncodingException {
        String[] params;
        Map<String, String> queryMap = new LinkedHashMap<>();

        // A null query yields an empty map. Each pair splits at its first '=', and names and
        // values are URL-decoded as UTF-8. Insertion order is kept and a repeated name keeps its
        // last value, so "a=1&b=x%20y&a=2" gives {a=2, b=x y}.
        if (query != null) {
            params = query.split("&");

            for (String param : params) {
                int position = param.indexOf("=");
                String name = URLDecoder.decode(param.substring(0, position), "UTF-8");
                String value = URLDecoder.decode(param.substring(position + 1), "UTF-8");

                queryMap.put(name, value);
            }
        }

        return queryMap;
    }

    public static final boolean isBlank(String string) {
      // Whitespace-only strings count as blank because trim removes that whitespace first.
      return string == null || string.trim().equalsIgnoreCase("");
    }

    public static String capitalizeWords(String s){
      StringBuilder sb = new StringBuilder();
      boolean capNext = true;

      // Lowercases the whole string first, then title-cases each letter or digit that follows a
      // non-alphanumeric character, so "hELLO-world 2go" becomes "Hello-World 2go".
      for (char c : s.toLowerCase().toCharArray()) {
        if (!Character.isLetterOrDigit(c)) {
          capNext = true;
        } else if (capNext) {
          c = Character.toTitleCase(c);
          capNext = false;
        }
        sb.append(c);
      }

      return sb.toString();
    }
}
