// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.elem;

/**
 * Operands with an operator element between each two, in the order they were written.
 */
public interface NFlatExprElement extends Iterable<NElement> {
}
