package net.obnevex.jvmon.util;

import net.obnevex.nuts.elem.NElement;

public class JvmOnStringUtils {

    /**
     * A plain name stays a name element. Any other text becomes a string element, with each
     * backslash and double quote escaped by a backslash.
     */
    public static NElement escapeStringOrName(String s) {
        NElement e = NElement.ofNameOrString(s);
        // A name element is returned untouched; only string text gets escaped.
        if (!e.isString()) {
            return e;
        }
        // Backslashes are doubled before quotes are escaped, so a"b gives a\"b rather than a\\"b.
        return NElement.ofNameOrString(s.replace("\\", "\\\\").replace("\"", "\\\""));
    }

    /**
     * The reverse of escapeStringOrName: each backslash and the character after it give that
     * character.
     */
    public static String unescapeString(String s) {
        // (?s) lets the escaped character be a line break; a lone trailing backslash is kept as it
        // is.
        return s.replaceAll("(?s)\\\\(.)", "$1");
    }
}
