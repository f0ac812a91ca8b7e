// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import net.obnevex.nuts.util.NOptional;

/**
 * One class for every kind of element: the kind is its type, and each as...() call gives the
 * element itself when it is of that kind.
 */
public class NElement implements NPairElement, NUpletElement, NListContainerElement, NFlatExprElement {
    private final NElementType type;
    private final Object literal;
    private final String name;
    private final List<NElement> params;
    private final List<NElement> children;

    /**
     * @param literal  a Boolean, Long, Double, the text of a name or string, or an NOperatorSymbol
     * @param name     the name of an uplet or array
     * @param params   an uplet's items, or an array's (...) items, null when it has none
     * @param children an array's [...] items, a pair's key and value, or a flat expression's parts
     */
    NElement(NElementType type, Object literal, String name, List<NElement> params, List<NElement> children) {
        this.type = type;
        this.literal = literal;
        this.name = name;
        this.params = params;
        this.children = children;
    }

    static NElement ofLiteral(NElementType type, Object literal) {
        return new NElement(type, literal, null, null, List.of());
    }

    public static NElement ofNull() {
        return ofLiteral(NElementType.NULL, null);
    }

    /**
     * A name element when the text is a name with no '.' that is not null, true or false; else a
     * string element holding the text as it is.
     */
    public static NElement ofNameOrString(String text) {
        if (text == null) {
            return ofNull();
        }
        boolean name = NElementReader.NAME.matcher(text).matches() && !NElementReader.KEYWORDS.contains(text);
        return ofLiteral(name ? NElementType.NAME : NElementType.STRING, text);
    }

    public static NElement ofPair(NElement key, NElement value) {
        return new NElement(NElementType.PAIR, null, null, null, List.of(key, value == null ? ofNull() : value));
    }

    public static NElement ofBinaryInfixOperator(NOperatorSymbol symbol, NElement left, NElement right) {
        return new NElement(NElementType.FLAT_EXPR, null, null, null, List.of(left, ofLiteral(NElementType.OPERATOR_SYMBOL, symbol), right));
    }

    public static NArrayElementBuilder ofArrayBuilder() {
        return new NArrayElementBuilder();
    }

    public static NUpletElementBuilder ofUpletBuilder() {
        return new NUpletElementBuilder();
    }

    public boolean isNull() {
        return type == NElementType.NULL;
    }

    public boolean isAnyString() {
        return isName() || isString();
    }

    public boolean isString() {
        return type == NElementType.STRING;
    }

    public boolean isName() {
        return type == NElementType.NAME;
    }

    public boolean isNumber() {
        return type == NElementType.LONG || type == NElementType.DOUBLE;
    }

    public boolean isBoolean() {
        return type == NElementType.BOOLEAN;
    }

    public boolean isNamedUplet() {
        return type == NElementType.NAMED_UPLET;
    }

    public boolean isAnyArray() {
        return type == NElementType.NAMED_ARRAY;
    }

    public boolean isNamed() {
        return name != null;
    }

    public boolean isFlatExpression() {
        return type == NElementType.FLAT_EXPR;
    }

    public boolean isOperatorSymbol(NOperatorSymbol symbol) {
        return type == NElementType.OPERATOR_SYMBOL && literal == symbol;
    }

    /**
     * The text of a name or string, as written between the quotes.
     */
    public String stringValue() {
        return isAnyString() ? (String) literal : null;
    }

    public NOptional<String> asStringValue() {
        return NOptional.ofNullable(stringValue());
    }

    public NOptional<Number> asNumberValue() {
        return when(isNumber(), literal);
    }

    public NOptional<Boolean> asBooleanValue() {
        return when(isBoolean(), literal);
    }

    public NOptional<NElement> asString() {
        return when(isAnyString(), this);
    }

    public NOptional<NPairElement> asPair() {
        return when(type == NElementType.PAIR, this);
    }

    public NOptional<NUpletElement> asUplet() {
        return when(isNamedUplet(), this);
    }

    public NOptional<NListContainerElement> asListContainer() {
        return when(isAnyArray(), this);
    }

    public NOptional<NFlatExprElement> asFlatExpression() {
        return when(isFlatExpression(), this);
    }

    public NOptional<NParametrizedContainerElement> asParametrizedContainer() {
        return when(isAnyArray(), new NParametrizedContainerElement() {
            @Override
            public NOptional<NElement> asNamed() {
                return NOptional.ofNullable(NElement.this);
            }

            @Override
            public NOptional<List<NElement>> params() {
                return NOptional.ofNullable(params);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> NOptional<T> when(boolean kind, Object value) {
        return NOptional.ofNullable(kind ? (T) value : null);
    }

    @Override
    public NOptional<String> name() {
        return NOptional.ofNullable(name);
    }

    @Override
    public List<NElement> params() {
        return params;
    }

    @Override
    public List<NElement> children() {
        return children;
    }

    @Override
    public NElement key() {
        return children.get(0);
    }

    @Override
    public NElement value() {
        return children.get(1);
    }

    @Override
    public Iterator<NElement> iterator() {
        return children.iterator();
    }

    @Override
    public String toString() {
        return switch (type) {
            case NULL -> "null";
            case STRING -> "\"" + literal + "\"";
            case PAIR -> key() + ":" + value();
            case NAMED_UPLET -> name + "(" + join(params, ", ") + ")";
            case NAMED_ARRAY -> name + (params == null ? "" : "(" + join(params, ", ") + ")") + "[" + join(children, ", ") + "]";
            case FLAT_EXPR -> join(children, "");
            default -> String.valueOf(literal);
        };
    }

    private static String join(List<NElement> elements, String separator) {
        return elements.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
