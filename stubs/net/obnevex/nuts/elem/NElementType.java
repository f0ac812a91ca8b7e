// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

public enum NElementType {
    NULL,
    BOOLEAN,
    LONG,
    DOUBLE,
    NAME,
    STRING,
    PAIR,
    OPERATOR_SYMBOL,
    NAMED_UPLET,
    NAMED_ARRAY,
    FLAT_EXPR
}
