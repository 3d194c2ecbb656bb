/*
 * Central store of static configuration: database connection settings, placeholder strings used
 * when code is abstracted into generic patterns, input paths, switches, and regular expressions
 * that classify text such as stack traces, logs, URLs, SQL and Java declarations. Each regex is
 * kept as a string and compiled once further down into a shared Pattern.
 */
package util;

import java.util.regex.Pattern;

public class Constants {
    public static final String REMOTE_MYSQL_URL = "jdbc:mariadb://10.25.160.44:3306/sotorrent20_06?serverTimezone=UTC"; // TODO Replace with your url
    /**
     * Read together with DB_USERNAME and DB_PASSWORD by Util.getDatabaseConnection; the remote URL
     * above is not used there.
     */
    public static final String LOCAL_MYSQL_URL = "jdbc:mariadb://db:3306/sotorrent20_06?serverTimezone=UTC";
    public static final String DB_USERNAME = "sotorrent";
    public static final String DB_PASSWORD = "<DB_PASSWORD>";
    public static final String ABSTRACT_VARIABLE_PREFIX = "$v";
    public static final String TEMP_VARIABLE_PREFIX = "$t";
    public static final String UNKNOWN = "?";
    public static final boolean IS_FIX_UNPARSABLE = false;
    public static final String PATTERN_DIR_NAME = "patterns"; // nested dir under which each exception has patterns

    public static final String SO_POSTS_BASE_PATH = "/home/user/maestro-data/so-posts/posts"; // TODO Replace with your path
    public static final String GITHUB_INSTANCES_BASE_PATH = "/home/user/vscode/maestro-data/github-instances"; // TODO Replace with your path

    public static final int TOP_K_LINES = 6;

    public static final String COLLECTIONS_GENERIC_TYPE = "CollectionOrArray";
    public static final String JAVA_NATIVE_GENERIC_TYPE = "Object";
    public static final String PRIMITIVE_GENERIC_TYPE = "Primitive"; // Generic term used for bytes, boolean, int, double etc...
    public static final String CONDITION_GENERIC = "condition";
    public static final String CONSTANT_GENERIC_VALUE = "Constant";
    public static final String GENERIC_CLASSNAME_FOR_APP_SPECIFIC_CLASS = "appClass";
    public static final String GENERIC_METHOD_FOR_APP_SPECIFIC_METHOD = "appMethod";

    public static final String WILDCARD_ANNOTATION = "_WILDCARD_";

    // step 1: localization
    public static final boolean IS_NO_LOCALIZATION_RQ = false; // Removes the stacktrace, does not use them for search or quick-rank

    // Replaces the order and content sensitive matcher with a BoW-based line matching
    public static final boolean IS_SIMPLE_MATCHING_RQ = false;

    /**
     * Alternatives for stack-trace lines: the thread header, a java.x.y name at line start, an
     * Exception or Error message after a colon, frames ending in .java:N, the "... N more" line
     * and "Caused by:" lines. Any single alternative is a match, so one frame line is enough.
     */
    public static final String STACKTRACE_REGEX = "(Exception in thread)" + "|" +
            "(^java\\.\\w+\\.\\w+)" + "|" +
            "(.+(Exception|Error):[\\s\\S]*.+)" + "|" +
            "(Exception(?s).+line:\\s*[\\d]+)" + "|" +
            "((at\\s)?.+(?:\\.java:[\\d]+))" + "|" +
            "(at java.*\\()" + "|" + // This requires attention - fixme
            "(^\\s+... \\d+ more)" + "|" +
            "(\\s*[C|c]aused by:.+)" + "|" +
            "(Uncaught exception)";

    public static final String XML_REGEX = "^[\\s]*(<[\\s\\S]+?\\/?.*>)"; // For Android layout inputs
    public static final String JAVA_COMMAND_REGEX = "(java version \".+\")" + "|" +
            "(java -\\w+)" + "|" +
            "(java(c)? \\w+(\\.java)?)";
    /**
     * Named groups timestamp, level, class and thread: a yyyy-MM-dd HH:mm:ss,SSS timestamp, one of
     * six levels, then two bracketed fields with any one character between them.
     */
    public static final String LOG_OUTPUT_REGEX = "(?<timestamp>\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3}) " +
            "(?<level>INFO|ERROR|WARN|TRACE|DEBUG|FATAL)\\s+" +
            "\\[(?<class>[^\\]]+)].\\[(?<thread>[^\\]]+)]";

    /**
     * The first group needs a line start or a character other than a double quote before the
     * scheme, so a URL right after a quote does not match, and that character is part of the
     * match.
     */
    public static final String URL_REGEX = "(^|[^\"])(https?|ajp):\\/\\/(www\\.)?[-a-zA-Z0-9@:%._\\+~#=]{1,256}" +
            "\\.?[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_\\+.~#?&\\/=]*)";
    public static final String PATH_REGEX = "^([a-zA-Z]+:?\\/)+[a-zA-Z]+\\.[a-zA-Z]+"; // also matches urls (should be after)

    public static final String SQL_REGEX = "(?i)^(SELECT[\\s\\S]*FROM|UPDATE|DELETE FROM|INSERT INTO|CREATE DATABASE" +
            "|ALTER DATABASE|CREATE TABLE|ALTER TABLE|DROP TABLE|CREATE INDEX|DROP INDEX)";
    public static final String CLASS_OR_INTERFACE_DECLARATION_REGEX = "(?:public|protected|private|static)?\\s*(?:class|interface) +" +
            "\\w+ *(\\{|\\n)"; // For class filtering
    /**
     * The lookahead (?!new) keeps an expression such as new Foo(bar) from matching with new as the
     * return type and Foo as the name.
     */
    public static final String METHOD_DECLARATION_REGEX = "^\\s*(?<visibility>public|protected|private)?\\s*(?<static>static|abstract|final)?\\s*" +
            "(?<typeParam>\\<(.+)\\>)?\\s*(?<return>(?!new)[\\w\\.\\<\\>\\[\\]]+) +(?<name>\\w+)\\s*(?<arguments>\\(([\\n\\s]?.+)[\\n\\s]*\\))" +
            "[\\s\\n]*(?<block>\\{?|[^;])"; // IMPORTANT: There should be a whitespace after the visibility modifiers. The arguments groups end mostly without a block char ({), that is the language-grammar // For use in code refactoring
    public static final String IMPORT_REGEX = "(import .*;)";
    public static final String PACKAGE_REGEX = "(package .*;)";
    /**
     * On "int x = 5;" type is int, name is x and initVal is "5;", since the greedy .* takes the
     * semicolon and the trailing ;? is optional.
     */
    public static final String VARIABLE_DECLARATION_EXPR_REGEX = "(?<varDec>(?<type>\\w+(?:<?\\w+>?|\\[\\]?)?) +(?<name>\\w+))(?<init> *= *(?<initVal>.*))? *;?";
    /**
     * Here the semicolon is required, so .* gives it back: on "a[i] = b;" name is a[i] and initVal
     * is b.
     */
    public static final String ASSIGNMENT_EXPR_REGEX = "(?<name>\\w+(?:\\[.+\\])?)(?<init> *= *(?<initVal>.*))? *;";


    // Compiled Patterns for faster operations
    public static final Pattern STACKTRACE_REGEX_PATTERN = Pattern.compile(STACKTRACE_REGEX, Pattern.MULTILINE);
    /**
     * Like the stack-trace pattern above, these use MULTILINE, so ^ matches at every line start of
     * multi-line input; the two expression patterns below are compiled without it.
     */
    public static final Pattern XML_REGEX_PATTERN = Pattern.compile(XML_REGEX, Pattern.MULTILINE);
    public static final Pattern JAVA_VERSION_REGEX_PATTERN = Pattern.compile(JAVA_COMMAND_REGEX, Pattern.MULTILINE);
    public static final Pattern LOG_OUTPUT_REGEX_PATTERN = Pattern.compile(LOG_OUTPUT_REGEX, Pattern.MULTILINE);
    public static final Pattern URL_REGEX_PATTERN = Pattern.compile(URL_REGEX, Pattern.MULTILINE);
    public static final Pattern PATH_REGEX_PATTERN = Pattern.compile(PATH_REGEX, Pattern.MULTILINE);
    public static final Pattern SQL_REGEX_PATTERN = Pattern.compile(SQL_REGEX, Pattern.MULTILINE);
    public static final Pattern CLASS_OR_INTERFACE_DECLARATION_REGEX_PATTERN = Pattern.compile(CLASS_OR_INTERFACE_DECLARATION_REGEX, Pattern.MULTILINE);
    public static final Pattern METHOD_DECLARATION_REGEX_PATTERN = Pattern.compile(METHOD_DECLARATION_REGEX, Pattern.MULTILINE);
    public static final Pattern IMPORT_REGEX_PATTERN = Pattern.compile(IMPORT_REGEX, Pattern.MULTILINE);
    public static final Pattern PACKAGE_REGEX_PATTERN = Pattern.compile(PACKAGE_REGEX, Pattern.MULTILINE);
    public static final Pattern VARIABLE_DECLARATION_EXPR_REGEX_PATTERN = Pattern.compile(VARIABLE_DECLARATION_EXPR_REGEX);
    public static final Pattern ASSIGNMENT_EXPR_REGEX_PATTERN = Pattern.compile(ASSIGNMENT_EXPR_REGEX);
}
