// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

import java.util.ArrayList;
import java.util.List;

public class NUpletElementBuilder {
    private String name;
    private final List<NElement> items = new ArrayList<>();

    public NUpletElementBuilder name(String name) {
        this.name = name;
        return this;
    }

    public NUpletElementBuilder add(NElement item) {
        items.add(item);
        return this;
    }

    public NElement build() {
        return new NElement(NElementType.NAMED_UPLET, null, name, List.copyOf(items), List.of());
    }
}
