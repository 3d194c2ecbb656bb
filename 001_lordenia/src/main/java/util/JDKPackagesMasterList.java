/*
 * A fixed list of JDK package names.
 */
package util;

import java.util.Arrays;
import java.util.List;

/**
 * Packages of the JDK that a simple class name is tried in.
 */
public class JDKPackagesMasterList {
    /**
     * Arrays.asList gives a fixed-size list: add and remove throw, while set would change the
     * shared public list for every reader.
     */
    public static final List<String> JDK_PACKAGES = Arrays.asList(
            "java.lang",
            "java.util",
            "java.io",
            "java.nio",
            "java.nio.file",
            "java.net",
            "java.math",
            "java.text",
            "java.time",
            "java.sql",
            "java.util.concurrent",
            "java.util.regex",
            "java.util.function",
            "java.util.stream",
            "java.lang.reflect",
            "java.security",
            "java.awt",
            "javax.swing"
    );
}
