// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

public enum NOperatorSymbol {
    DOT(".");

    private final String symbol;

    NOperatorSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
