/*
 * A fixed list of RuntimeException subclass simple names.
 */
package util;

import java.util.Arrays;
import java.util.List;

/**
 * Simple names of the direct subclasses of RuntimeException that posts are filtered and mined by.
 */
public class RuntimeExceptionsMasterList {
    /**
     * Names are simple, without packages, so any class with the same simple name matches as well.
     */
    public static final List<String> RUNTIME_EXCEPTIONS_LEVEL1 = Arrays.asList(
            "ArithmeticException",
            "ArrayStoreException",
            "BufferOverflowException",
            "BufferUnderflowException",
            "ClassCastException",
            "CMMException",
            "ConcurrentModificationException",
            "EmptyStackException",
            "IllegalArgumentException",
            "IllegalMonitorStateException",
            "IllegalStateException",
            "IndexOutOfBoundsException",
            "MissingResourceException",
            "NegativeArraySizeException",
            "NoSuchElementException",
            "NullPointerException",
            "RejectedExecutionException",
            "SecurityException",
            "UnsupportedOperationException"
    );
}
