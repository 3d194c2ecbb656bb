/*
 * The eight primitive type names of Java as a fixed list.
 */
package util;

import java.util.Arrays;
import java.util.List;

/**
 * The primitive type names of Java.
 */
public class PrimitivesMasterList {
    /**
     * Boxed types and void are not included.
     */
    public static final List<String> PRIMITIVE_TYPES = Arrays.asList(
            "byte",
            "short",
            "int",
            "long",
            "float",
            "double",
            "boolean",
            "char"
    );
}
