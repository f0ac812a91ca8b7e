package net.obnevex.jvmon.api.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obnevex.jvmon.util.PatternUtils;

public class PatternHelper {

    /**
     * The text outside the vars is matched literally, and each ${name} becomes the named group
     * (?&lt;name&gt;.*).
     */
    public static Pattern compile(String pattern) {
        StringBuilder regex = new StringBuilder();
        Matcher m = PatternUtils.VAR.matcher(pattern);
        int last = 0;
        while (m.find()) {
            // Quoting keeps characters such as '.', '(' or '$' in the literal text from acting as
            // regex syntax.
            regex.append(Pattern.quote(pattern.substring(last, m.start())))
                    .append("(?<").append(m.group(1)).append(">.*)");
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        // A var used twice makes this throw PatternSyntaxException, since group names must be
        // unique; .* also never grabs line breaks.
        return Pattern.compile(regex.toString());
    }
}
