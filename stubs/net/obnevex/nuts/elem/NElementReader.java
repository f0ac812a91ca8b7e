// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text notation that NElement writes: null, true, false, numbers, names (a '.' before a
 * name character stays inside the name), "strings" kept as written, name(items), name[items] and
 * name(items)[items], items being elements or key:value pairs, and operands joined by '.' as a
 * flat expression. White space between tokens is skipped; anything else throws
 * IllegalArgumentException.
 */
public class NElementReader {
    static final Pattern NAME = Pattern.compile("[\\p{L}_$][\\p{L}\\p{Nd}_$-]*");
    static final Set<String> KEYWORDS = Set.of("null", "true", "false");
    private static final Pattern DOTTED_NAME = Pattern.compile(NAME + "(\\.[\\p{L}\\p{Nd}_$-]+)*");
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private String text;
    private int pos;

    public static NElementReader ofTson() {
        return new NElementReader();
    }

    public static NElementReader of() {
        return new NElementReader();
    }

    public NElement read(String text) {
        this.text = text;
        this.pos = 0;
        NElement e = readExpression();
        if (peek() >= 0) {
            throw unexpected();
        }
        return e;
    }

    private NElement readExpression() {
        List<NElement> parts = new ArrayList<>(List.of(readOperand()));
        while (accept('.')) {
            parts.add(NElement.ofLiteral(NElementType.OPERATOR_SYMBOL, NOperatorSymbol.DOT));
            parts.add(readOperand());
        }
        return parts.size() == 1 ? parts.get(0) : new NElement(NElementType.FLAT_EXPR, null, null, null, List.copyOf(parts));
    }

    private NElement readOperand() {
        if (peek() == '"') {
            return readString();
        }
        Matcher m = match(NUMBER);
        if (m != null) {
            return m.group(1) == null
                    ? NElement.ofLiteral(NElementType.LONG, Long.parseLong(m.group()))
                    : NElement.ofLiteral(NElementType.DOUBLE, Double.parseDouble(m.group()));
        }
        m = match(DOTTED_NAME);
        if (m == null) {
            throw unexpected();
        }
        String name = m.group();
        if (name.equals("null")) {
            return NElement.ofNull();
        }
        if (KEYWORDS.contains(name)) {
            return NElement.ofLiteral(NElementType.BOOLEAN, Boolean.valueOf(name));
        }
        List<NElement> params = accept('(') ? readItems(')') : null;
        if (accept('[')) {
            return new NElement(NElementType.NAMED_ARRAY, null, name, params, readItems(']'));
        }
        return params == null
                ? NElement.ofLiteral(NElementType.NAME, name)
                : new NElement(NElementType.NAMED_UPLET, null, name, params, List.of());
    }

    /**
     * Reads the items up to close, whose opening bracket is already read.
     */
    private List<NElement> readItems(char close) {
        List<NElement> items = new ArrayList<>();
        if (!accept(close)) {
            do {
                NElement item = readExpression();
                items.add(accept(':') ? NElement.ofPair(item, readExpression()) : item);
            } while (accept(','));
            if (!accept(close)) {
                throw unexpected();
            }
        }
        return List.copyOf(items);
    }

    /**
     * The text between the quotes is kept as written: a backslash keeps the next character inside
     * the string.
     */
    private NElement readString() {
        int start = ++pos;
        while (pos < text.length() && text.charAt(pos) != '"') {
            pos += text.charAt(pos) == '\\' ? 2 : 1;
        }
        if (pos >= text.length()) {
            throw new IllegalArgumentException("unclosed string at " + (start - 1) + " in: " + text);
        }
        return NElement.ofLiteral(NElementType.STRING, text.substring(start, pos++));
    }

    private Matcher match(Pattern pattern) {
        Matcher m = pattern.matcher(text).region(pos, text.length());
        if (!m.lookingAt()) {
            return null;
        }
        pos = m.end();
        return m;
    }

    private boolean accept(char c) {
        if (peek() != c) {
            return false;
        }
        pos++;
        return true;
    }

    /**
     * Skips white space and gives the next character, or -1 at the end.
     */
    private int peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : -1;
    }

    private IllegalArgumentException unexpected() {
        return new IllegalArgumentException(pos < text.length()
                ? "unexpected '" + text.charAt(pos) + "' at " + pos + " in: " + text
                : "unexpected end of: " + text);
    }
}
