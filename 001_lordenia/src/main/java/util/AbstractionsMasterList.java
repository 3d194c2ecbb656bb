package util;

// These configurations can be specified at query-time
// These are global property though, it would require more code refactoring to change them based on a pattern's or
// code level attribute
public class AbstractionsMasterList {

    // Keep the original variable declarations and assignments
    public static boolean IS_KEEP_VARIABLE_NAME = false;
    /**
     * These flags are mutable static state shared by every caller, so changing one affects all
     * later abstraction.
     */
    public static boolean IS_KEEP_TYPE = true;
    public static boolean IS_KEEP_VALUE = false;

    // Abstract specific types into types in a similar abstraction level. e.g. BufferedReader or FileReader to Reader.
    public static boolean IS_REPLACE_SPECIFIC_TYPE_WITH_GENERIC_TYPE = true;

    // Abstract variable with generic type when possible. e.g. ArrayList<BufferedReader> $var0 to CollectionOrArrray<Reader> $var0
    public static boolean IS_REPLACE_VARIABLE_WITH_TYPE = true;

    // Constant to generic value. If this is false, only certain constant values are kept (e.g. primitive types)
    public static boolean IS_REPLACE_CONSTANT_VALUE_WITH_GENERIC = true;

    // Condition to generic value
    public static boolean IS_REPLACE_CONDITION_WITH_GENERIC = true;

    // Replace application-specific class names
    public static boolean IS_REPLACE_APP_SPECIFIC_CLASS_NAMES_WITH_GENERIC = true;

    // Is abstract children of repeated nested details (e.g. try within a try)
    public static boolean IS_REPLACE_NESTED_DETAILED_WITH_GENERIC = true;

}
