// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.util;

public interface NBlankable {

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
