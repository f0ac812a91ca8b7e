// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

import java.util.List;

public interface NListContainerElement {

    List<NElement> children();
}
