// Stand-in for the net.obnevex.nuts element library, which no registry serves: only what NamePath calls.
package net.obnevex.nuts.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent: null stands for absent.
 */
public final class NOptional<T> {
    private final T value;

    private NOptional(T value) {
        this.value = value;
    }

    public static <T> NOptional<T> ofNullable(T value) {
        return new NOptional<>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("no value present");
        }
        return value;
    }

    public T orNull() {
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
