package net.obnevex.jvmon.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pattern vars are written ${name}, the name being a letter then letters or digits, so that it can
 * name a regex group.
 */
public class PatternUtils {

    /**
     * Only ASCII letters and digits, no underscore, because a Java regex group name allows no
     * more.
     */
    public static final Pattern VAR = Pattern.compile("\\$\\{([A-Za-z][A-Za-z0-9]*)}");

    /**
     * The names of the vars in s, in order of appearance. A null s gives an empty set.
     */
    public static Set<String> resolvePatternVars(String s) {
        // Repeats are dropped and first appearance sets the order: "${a}${b}${a}" gives [a, b].
        Set<String> names = new LinkedHashSet<>();
        if (s != null) {
            Matcher m = VAR.matcher(s);
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        return names;
    }
}
