/*
 * Holds a dotted name as an immutable list of items, each a domain with optional sorted key/value
 * vars and an optional suffix, and converts it to and from the nuts element tree. Text goes
 * through parse, which turns '=' outside quoted strings into ':' before the TSON reader runs, then
 * maps the resulting uplet, named array, name, string or dot expression to items. toElement goes
 * back the other way with a chain of DOT operators. resolve, set and suffix copy the items and
 * return a new path, and set and suffix act only on the last item. A path whose items carry regex
 * vars serves as a pattern: matching compares items position by position and puts the captured
 * named groups into a caller's map.
 */
package net.obnevex.jvmon.api.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obnevex.jvmon.api.util.PatternHelper;
import net.obnevex.jvmon.util.JvmOnStringUtils;
import net.obnevex.jvmon.util.PatternUtils;
import net.obnevex.nuts.elem.NArrayElementBuilder;
import net.obnevex.nuts.elem.NElement;
import net.obnevex.nuts.elem.NElementReader;
import net.obnevex.nuts.elem.NElementType;
import net.obnevex.nuts.elem.NFlatExprElement;
import net.obnevex.nuts.elem.NListContainerElement;
import net.obnevex.nuts.elem.NOperatorSymbol;
import net.obnevex.nuts.elem.NPairElement;
import net.obnevex.nuts.elem.NParametrizedContainerElement;
import net.obnevex.nuts.elem.NToElement;
import net.obnevex.nuts.elem.NUpletElement;
import net.obnevex.nuts.elem.NUpletElementBuilder;
import net.obnevex.nuts.util.NBlankable;
import net.obnevex.nuts.util.NStringUtils;
import net.obnevex.nuts.util.NSupportMode;

public class NamePath implements NToElement {


    /**
     * A path with no items; toElement gives a null element for it and getParent gives null.
     */
    public static NamePath EMPTY = new NamePath();
    /** A "quoted string", backslash escapes included, or an '=' outside one. */
    private static final Pattern QUOTED_OR_EQUALS = Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|=");

    /**
     * An unmodifiable copy taken at construction, so later writes to the caller's array never
     * reach this path.
     */
    private final List<Item> values;
    /**
     * Arrays.hashCode over the items gives the same value as List.hashCode of values, so it agrees
     * with equals.
     */
    private final int cachedHashCode;

    public NamePath() {
        this(new Item[0]);
    }

    /**
     * Each argument is parsed on its own and appended after the ones before it, so of("a", "b")
     * yields items a then b, and each argument can carry its own vars or suffix.
     */
    public static NamePath of(String... values) {
        NamePath curr = null;
        for (String s : values) {
            NamePath p = NamePath.parse(s);
            if (curr == null) {
                curr = p;
            } else {
                curr = curr.resolve(p);
            }
        }
        // With no arguments the loop never runs and curr stays null.
        if (curr == null) {
            throw new IllegalArgumentException("Empty path");
        }
        return curr;
    }

    /**
     * The items themselves are shared, not copied; Item has only final fields and an unmodifiable
     * map, so sharing them is enough.
     */
    public NamePath(Item... values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(values)));
        cachedHashCode = Arrays.hashCode(values);
    }

    @Override
    public NElement toElement() {
        if (values.size() == 0) {
            return NElement.ofNull();
        }
        if (values.size() == 1) {
            return values.get(0).toElement();
        }
        // Folds from the left: items a, b, c give DOT(DOT(a, b), c).
        NElement e = values.get(0).toElement();
        for (int i = 1; i < values.size(); i++) {
            e = NElement.ofBinaryInfixOperator(NOperatorSymbol.DOT, e, values.get(i).toElement());
        }
        return e;
    }

    /**
     * Drops the last item. A one-item path gives an empty path, and an empty path gives null,
     * which ends a loop that climbs to the root.
     */
    public NamePath getParent() {
        if (values.size() == 0) {
            return null;
        }
        if (values.size() == 1) {
            return new NamePath();
        }
        return new NamePath(values.subList(0, values.size() - 1).toArray(new Item[0]));
    }

    public int length() {
        return values.size();
    }

    /**
     * Returns the Item typed as Object; getLastString formats it through Item.toString, which is
     * the element text.
     */
    public Object getLastElement() {
        if (values.size() == 0) {
            return null;
        }
        return values.get(values.size() - 1);
    }

    public String getLastString() {
        Object e = getLastElement();
        if (e == null) {
            return null;
        }
        return String.valueOf(e);
    }

    /**
     * Indexes outside 0..length()-1 throw IndexOutOfBoundsException from List.get.
     */
    public Object get(int index) {
        return values.get(index);
    }

    public String getString(int index) {
        return String.valueOf(values.get(index));
    }

    /**
     * Blank text adds nothing and returns this same instance; other text is parsed and its items
     * appended.
     */
    public NamePath resolve(String o) {
        if (NBlankable.isBlank(o)) {
            return this;
        }
        return resolve(parse(o));
    }

    /**
     * The items of o follow this path's items, and neither input changes.
     */
    public NamePath resolve(NamePath o) {
        ArrayList<NamePath.Item> combined = new ArrayList<>(values.size() + o.length());
        for (NamePath.Item value : values) {
            combined.add(value);
        }
        for (NamePath.Item value : o.values) {
            combined.add(value);
        }
        return new NamePath(combined.toArray(new NamePath.Item[0]));
    }

    /**
     * Calls set once per entry, in the map's iteration order, always on the last item; a null map
     * returns this.
     */
    public NamePath setAll(Map<String, String> all) {
        NamePath result = this;
        if (all != null) {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                result = result.set(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Only the last item changes. On an empty path copy.length - 1 is -1 and the indexing throws
     * ArrayIndexOutOfBoundsException, so the path needs at least one item.
     */
    public NamePath set(String name, String value) {
        NamePath.Item[] copy = values.toArray(new NamePath.Item[0]);
        copy[copy.length - 1] = copy[copy.length - 1].set(name, value);
        return new NamePath(copy);
    }

    /**
     * Same last-item rule as set. Item.suffix hands back the same item when the trimmed text
     * equals the current suffix, but a new NamePath is still built.
     */
    public NamePath suffix(String o) {
        NamePath.Item[] copy = values.toArray(new NamePath.Item[0]);
        copy[copy.length - 1] = copy[copy.length - 1].suffix(o);
        return new NamePath(copy);
    }

    /**
     * The number is stored as its decimal text, so suffix(3) stores "3".
     */
    public NamePath suffix(long o) {
        NamePath.Item[] copy = values.toArray(new NamePath.Item[0]);
        copy[copy.length - 1] = copy[copy.length - 1].suffix(String.valueOf(o));
        return new NamePath(copy);
    }

    /**
     * Joins the Item.toString texts with '.', so items with vars or a suffix show in element form
     * between the dots.
     */
    @Override
    public String toString() {
        int length = length();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(get(i));
        }
        return sb.toString();
    }

    /**
     * Every dot-separated piece becomes an item with no vars and no suffix.
     */
    private static NamePath.Item[] createNamePathFromId(String dottedId) {
        List<String> allNames = NStringUtils.split(dottedId, ".", true, true);
        return allNames.stream().map(x -> new NamePath.Item(x, null, null)).toArray(NamePath.Item[]::new);
    }

    /**
     * Turns a parameter value into the string kept in vars. A null element gives null, strings are
     * unescaped, and numbers and booleans use their string form. Any other element kind throws.
     */
    private static String resolveParamValue(NElement value) {
        if (value.isNull()) {
            return null;
        }
        if (value.isAnyString()) {
            return JvmOnStringUtils.unescapeString(value.asStringValue().get());
        }
        if (value.isNumber()) {
            return value.asNumberValue().get() + "";
        }
        if (value.isBoolean()) {
            return value.asBooleanValue().get() + "";
        }
        throw new IllegalArgumentException("unsupported value : " + value);
    }

    /**
     * Maps one parsed element to items and calls itself on each part of a flat expression.
     */
    private static NamePath.Item[] createNamePath(NElement child) {
        // For a named uplet the name may be dotted, e.g. name "jvm.cpu" with param core:1 gives
        // items jvm and cpu{core=1}. Params go only to the last item.
        if (child.isNamedUplet()) {
            NUpletElement uplet = child.asUplet().get();
            NamePath.Item[] a = createNamePathFromId(uplet.name().get());
            NamePath.Item last = a[a.length - 1];
            Map<String, String> mergedVars = new LinkedHashMap<>();
            // last.vars is empty here because createNamePathFromId builds items with null vars.
            mergedVars.putAll(last.vars);
            for (NElement param : uplet.params()) {
                NPairElement pair = param.asPair().get();
                mergedVars.put(
                        JvmOnStringUtils.unescapeString(pair.key().asStringValue().get()),
                        resolveParamValue(pair.value())
                );
            }
            NamePath.Item updatedLast = new NamePath.Item(
                    a[a.length - 1].domain,
                    mergedVars,
                    a[a.length - 1].suffix
            );
            a[a.length - 1] = updatedLast;
            return a;
        } else if (child.isAnyArray() && child.isNamed()) {
            NParametrizedContainerElement parametrized = child.asParametrizedContainer().get();
            String name = parametrized.asNamed().get().name().orNull();
            NamePath.Item[] a = createNamePathFromId(name);
            NamePath.Item last = a[a.length - 1];
            Map<String, String> mergedVars = new LinkedHashMap<>();
            mergedVars.putAll(last.vars);
            String resolvedSuffix = last.suffix;
            if (parametrized.params().isPresent()) {
                for (NElement param : parametrized.params().get()) {
                    NPairElement pair = param.asPair().get();
                    mergedVars.put(
                            JvmOnStringUtils.unescapeString(pair.key().asStringValue().get()),
                            resolveParamValue(pair.value())
                    );
                }
            }
            NListContainerElement listContainer = child.asListContainer().get();
            List<NElement> children = listContainer.children();
            // Only one index is allowed. An empty child list keeps the suffix from the
            // name-derived item, which is null.
            if (children.size() > 1) {
                throw new IllegalArgumentException("unsupported multi indexed " + child);
            } else if (children.size() == 1) {
                resolvedSuffix = resolveParamValue(children.get(0));
            }
            NamePath.Item updatedLast = new NamePath.Item(a[a.length - 1].domain,
                    mergedVars, resolvedSuffix);
            a[a.length - 1] = updatedLast;
            return a;
        } else if (child.isName()) {
            return createNamePathFromId(JvmOnStringUtils.unescapeString(child.asString().get().stringValue()));
        } else if (child.isString()) {
            return
                    new NamePath.Item[]{
                            new NamePath.Item(
                                    JvmOnStringUtils.unescapeString(child.asString().get().stringValue()),
                                    null, null)
                    };
        } else if (child.isFlatExpression()) {
            NFlatExprElement flatExpr = child.asFlatExpression().get();
            List<NamePath.Item> items = new ArrayList<>();
            for (NElement nElement : flatExpr) {
                if (nElement.isOperatorSymbol(NOperatorSymbol.DOT)) {
                    //ignore
                } else {
                    items.addAll(Arrays.asList(createNamePath(nElement)));
                }
            }
            return items.toArray(new NamePath.Item[0]);
        }
        throw new IllegalArgumentException("unsupported name: " + child);
    }

    /**
     * For example, text cpu(core="a=b") reaches the reader as cpu(core:"a=b").
     */
    public static NamePath parse(String value) {
        //handle (domain=v1) format; an '=' inside a "quoted string" is kept
        NElement parsed = NElementReader.ofTson().read(QUOTED_OR_EQUALS.matcher(value)
                .replaceAll(m -> m.group().equals("=") ? ":" : Matcher.quoteReplacement(m.group())));
        // Reader errors and unsupported shapes propagate as exceptions, and matchesString catches
        // them.
        return new NamePath(createNamePath(parsed));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must be identical, so an instance of a subclass never equals a plain
        // NamePath.
        if (o == null || getClass() != o.getClass()) return false;

        NamePath namePath = (NamePath) o;

        // Items are compared in order, so a.b and b.a differ.
        return values.equals(namePath.values);
    }

    @Override
    public int hashCode() {
        return cachedHashCode;
    }

    private static String[] uniformStringArray(String[] s) {
        String[] e = new String[s.length];
        for (int i = 0; i < e.length; i++) {
            e[i] = uniformString(s[i]);
        }
        return e;
    }

    private static String uniformString(String s) {
        if (s.indexOf('[') > 0) {
            return s;
        }
        int colon = s.indexOf(':');
        if (colon > 0 && s.indexOf(',', colon + 1) > 0) {
            String[] parts = s.substring(colon + 1).split(",");
            String[][] pairs = new String[parts.length][];
            for (int i = 0; i < pairs.length; i++) {
                pairs[i] = parts[i].split("=");
                if (pairs[i].length != 2) {
                    return s;
                }
            }
            Arrays.sort(pairs, new Comparator<String[]>() {
                @Override
                public int compare(String[] o1, String[] o2) {
                    return o1[0].compareTo(o2[0]);
                }
            });
            StringBuilder sb = new StringBuilder(s.substring(0, colon + 1));
            for (int i = 0; i < pairs.length; i++) {
                String[] pair = pairs[i];
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(NStringUtils.formatStringLiteral(pair[0], NElementType.DOUBLE, NSupportMode.SUPPORTED, ",= []<>"));
                sb.append('=');
                sb.append(NStringUtils.formatStringLiteral(pair[1], NElementType.DOUBLE, NSupportMode.SUPPORTED));
            }
            return sb.toString();
        }
        return s;
    }

    private boolean isPartPattern(String s) {
        return !PatternUtils.resolvePatternVars(s).isEmpty();
    }

    /**
     * True when any item's domain, suffix, var key or var value contains pattern vars, as found by
     * PatternUtils.resolvePatternVars.
     */
    public boolean isPattern() {
        for (Item value : values) {
            if (value.isPattern()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This path is the value and pp the pattern. Lengths must match exactly, with no prefix
     * matching. vars fills across items from left to right, and entries added before a failing
     * item stay in the map.
     */
    public boolean matchesAndGrabVars(NamePath pp, Map<String, String> vars) {
        if (pp.length() != values.size()) {
            return false;
        }
        for (int i = 0; i < values.size(); i++) {
            if (!values.get(i).matchesAndGrabVars(pp.values.get(i), vars)) {
                return false;
            }
        }
        return true;
    }

    public boolean matchesString(String pp) {
        if (pp == null) {
            return false;
        }
        // The plain suffix test comes before parsing, so "b.c" matches a path printed as "a.b.c",
        // but "c" does not match "a.b.abc". Text that fails to parse gives false instead of an exception.
        String s = toString();
        if (s.equals(pp) || s.endsWith("." + pp)) {
            return true;
        }
        try {
            NamePath u = parse(pp);
            // The parsed text acts as the pattern, and the captured vars are dropped.
            return matches(u);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean matches(NamePath pp) {
        // The fresh map is thrown away, so only the yes/no result survives.
        return matchesAndGrabVars(pp, new LinkedHashMap<>());
    }

    private static NElement suffixElementOf(String s) {
        s = NStringUtils.trimToNull(s);
        return s == null ? null : NElementReader.of().read(s.trim());
    }

    /**
     * Domain and suffix are normalized by NStringUtils.trimToNull, and vars are kept sorted by
     * key, so items built from maps in different orders are equal and print the same.
     */
    public static class Item implements NToElement {
        private final String domain;
        private final Map<String, String> vars;
        private final String suffix;
        private final int cachedHashCode;

        public Item(String domain, Map<String, String> vars, String suffix) {
            this.domain = NStringUtils.trimToNull(domain);
            // The TreeMap copy sorts the keys and throws NullPointerException on a null key, while
            // null values are accepted.
            this.vars = vars == null ? Collections.emptyMap() : Collections.unmodifiableMap(new TreeMap<>(vars));
            this.suffix = NStringUtils.trimToNull(suffix);
            // Built from the normalized fields, so it agrees with equals.
            cachedHashCode = Arrays.hashCode(new Object[]{this.domain, this.vars, this.suffix});
        }

        private boolean isPattern() {
            if (!PatternUtils.resolvePatternVars(domain).isEmpty()) {
                return true;
            }
            if (!PatternUtils.resolvePatternVars(suffix).isEmpty()) {
                return true;
            }
            for (Map.Entry<String, String> e : vars.entrySet()) {
                if (!PatternUtils.resolvePatternVars(e.getKey()).isEmpty()) {
                    return true;
                }
                if (!PatternUtils.resolvePatternVars(e.getValue()).isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A blank domain or suffix in the pattern accepts any value here. Each pattern var is
         * checked, and this item may hold extra vars the pattern does not name.
         */
        private boolean matchesAndGrabVars(Item pattern, Map<String, String> vars) {
            if (!NBlankable.isBlank(pattern.domain)) {
                if (!matchesAndGrabVars(this.domain, pattern.domain, vars)) {
                    return false;
                }
            }
            if (!NBlankable.isBlank(pattern.suffix)) {
                if (!matchesAndGrabVars(this.suffix, pattern.suffix, vars)) {
                    return false;
                }
            }
            for (Map.Entry<String, String> e : pattern.vars.entrySet()) {
                String key = e.getKey();
                // A key that holds pattern vars is tried against this item's keys in sorted order,
                // and a hit needs both the key and its value to fit.
                if (!PatternUtils.resolvePatternVars(key).isEmpty()) {
                    for (String s : this.vars.keySet()) {
                        if (matchesAndGrabVars(s, key, vars)) {
                            String myValue = this.vars.get(s);
                            if (matchesAndGrabVars(myValue, e.getValue(), vars)) {
                                return true;
                            }
                        }
                    }
                    // No key/value pair of this item fit the pattern entry.
                    return false;
                }
                // A literal key must be present. A key stored with a null value also reads as
                // absent here.
                String myValue = this.vars.get(key);
                if (myValue == null) {
                    return false;
                } else {
                    if (!matchesAndGrabVars(myValue, e.getValue(), vars)) {
                        return false;
                    }
                }
            }
            return true;
        }

        public Item suffix(String suffix) {
            // Equal text after trimming returns this item, so no new object is made.
            if (Objects.equals(NStringUtils.trimToNull(suffix), this.suffix)) {
                return this;
            }
            return new Item(domain, vars, suffix);
        }

        @Override
        public boolean equals(Object object) {
            if (object == null || getClass() != object.getClass()) return false;
            Item item = (Item) object;
            // vars are compared as maps, so insertion order plays no part.
            return Objects.equals(domain, item.domain) && Objects.equals(vars, item.vars) && Objects.equals(suffix, item.suffix);
        }

        @Override
        public int hashCode() {
            return cachedHashCode;
        }

        /**
         * A pattern without pattern vars needs exact equality. With vars, find() is used rather
         * than matches(), so a match anywhere in the value passes. Groups that match nothing leave
         * earlier entries in vars untouched. A null value matches no pattern that holds vars.
         */
        private static boolean matchesAndGrabVars(String value, String pattern, Map<String, String> vars) {
            Set<String> groups = PatternUtils.resolvePatternVars(pattern);
            if (!groups.isEmpty()) {
                if (value == null) {
                    return false;
                }
                Pattern p = PatternHelper.compile(pattern);
                Matcher matcher = p.matcher(value);
                if (matcher.find()) {
                    for (String group : groups) {
                        // group(name) throws IllegalArgumentException when the compiled pattern
                        // has no group of that name, so the names from resolvePatternVars must
                        // exist in what PatternHelper.compile builds.
                        String groupValue = matcher.group(group);
                        if (groupValue != null) {
                            vars.put(group, groupValue);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                // A null value matches only a null pattern.
                return Objects.equals(value, pattern);
            }
        }

        @Override
        public String toString() {
            // The text form is the element text, which is also what NamePath.toString joins with
            // dots.
            return toElement().toString();
        }

        @Override
        public NElement toElement() {
            // With a suffix the item becomes a named array: sorted vars as params and the suffix
            // as its one child. parse's named-array branch reads it back.
            if (suffix != null) {
                NArrayElementBuilder builder = NElement.ofArrayBuilder()
                        .name(domain);
                // vars is already a TreeMap, and the TreeSet walks the keys in that same sorted
                // order.
                for (String s : new TreeSet<>(vars.keySet())) {
                    String v = vars.get(s);
                    builder.addParam(
                            NElement.ofPair(
                                    JvmOnStringUtils.escapeStringOrName(s),
                                    v == null ? null : JvmOnStringUtils.escapeStringOrName(v)
                            )
                    );
                }
                builder.add(JvmOnStringUtils.escapeStringOrName(suffix));
                return builder.build();
            } else {
                // With no suffix and no vars the item is a name or string. With vars it is a named
                // uplet, which parse's uplet branch reads back.
                if (vars.isEmpty()) {
                    return NElement.ofNameOrString(domain);
                } else {
                    NUpletElementBuilder builder = NElement.ofUpletBuilder()
                            .name(domain);
                    for (String s : new TreeSet<>(vars.keySet())) {
                        String v = vars.get(s);
                        builder.add(
                                NElement.ofPair(
                                        JvmOnStringUtils.escapeStringOrName(s),
                                        v == null ? null : JvmOnStringUtils.escapeStringOrName(v)
                                )
                        );
                    }
                    return builder.build();
                }
            }
        }

        public Item set(String name, String value) {
            // The HashMap order does not matter because the constructor re-sorts into a TreeMap;
            // an existing name has its value replaced.
            Map<String, String> newVars = new HashMap<>(vars);
            newVars.put(name, value);
            return new Item(domain, newVars, suffix);
        }
    }

}
