// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

import java.util.ArrayList;
import java.util.List;

public class NArrayElementBuilder {
    private String name;
    private List<NElement> params;
    private final List<NElement> items = new ArrayList<>();

    public NArrayElementBuilder name(String name) {
        this.name = name;
        return this;
    }

    /**
     * The first param makes the array write its params as name(...)[...].
     */
    public NArrayElementBuilder addParam(NElement param) {
        if (params == null) {
            params = new ArrayList<>();
        }
        params.add(param);
        return this;
    }

    public NArrayElementBuilder add(NElement item) {
        items.add(item);
        return this;
    }

    public NElement build() {
        return new NElement(NElementType.NAMED_ARRAY, null, name, params == null ? null : List.copyOf(params), List.copyOf(items));
    }
}
