// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

import java.util.List;

import net.obnevex.nuts.util.NOptional;

public interface NParametrizedContainerElement {

    NOptional<NElement> asNamed();

    /**
     * Present only when the text had (...).
     */
    NOptional<List<NElement>> params();
}
