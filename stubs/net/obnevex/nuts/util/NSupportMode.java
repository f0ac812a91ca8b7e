// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.util;

public enum NSupportMode {
    SUPPORTED
}
