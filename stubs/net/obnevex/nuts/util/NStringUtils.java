// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.util;

import java.util.ArrayList;
import java.util.List;

import net.obnevex.nuts.elem.NElement;
import net.obnevex.nuts.elem.NElementType;

public final class NStringUtils {

    private NStringUtils() {
    }

    /**
     * Splits text at each of the separator characters.
     */
    public static List<String> split(String text, String separators, boolean trim, boolean dropEmpty) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || separators.indexOf(text.charAt(i)) >= 0) {
                String part = text.substring(start, i);
                if (trim) {
                    part = part.trim();
                }
                if (!dropEmpty || !part.isEmpty()) {
                    parts.add(part);
                }
                start = i + 1;
            }
        }
        return parts;
    }

    public static String trimToNull(String s) {
        String t = s == null ? null : s.trim();
        return t == null || t.isEmpty() ? null : t;
    }

    public static String formatStringLiteral(String text, NElementType type, NSupportMode quoteMode) {
        return formatStringLiteral(text, type, quoteMode, "");
    }

    /**
     * The text as it is when it reads as a name holding none of quoteChars, else as a double-quoted
     * literal with backslashes and double quotes escaped. Only double quotes are written here.
     */
    public static String formatStringLiteral(String text, NElementType type, NSupportMode quoteMode, String quoteChars) {
        if (NElement.ofNameOrString(text).isName() && text.chars().noneMatch(c -> quoteChars.indexOf(c) >= 0)) {
            return text;
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
