/*
 * Applies PatternMatchListener's pattern with its compiler flags to a four-frame trace, the way
 * the console matches text, with no workbench running.
 */
package bradatix.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The console rule that picks the stack-trace frames which become Maestro links, applied as the
 * console applies it, without a workbench.
 */
class PatternMatchListenerTest {

	/**
	 * Frames that show Native Method or Unknown Source have no .java file and line. Only the first
	 * and third frames may match, and the third also has $ in its class and method names.
	 */
	static final String TRACE = "Exception in thread \"main\" java.lang.NullPointerException: s is null\n"
			+ "\tat demo.Demo.size(Demo.java:6)\n"
			+ "\tat java.base/jdk.internal.reflect.Foo.bar(Native Method)\n"
			+ "\tat demo.Demo$Inner.lambda$run$0(Demo.java:12)\n"
			+ "\tat lib.Lib.call(Unknown Source)\n";

	@Test
	void onlyFramesWithAJavaSourceMatch() {
		PatternMatchListener listener = new PatternMatchListener();
		Matcher frames = Pattern.compile(listener.getPattern(), listener.getCompilerFlags()).matcher(TRACE);
		List<String> matches = new ArrayList<>();
		while (frames.find()) {
			matches.add(frames.group());
		}

		assertEquals(List.of("at demo.Demo.size(Demo.java:6)", "at demo.Demo$Inner.lambda$run$0(Demo.java:12)"), matches);
		// No line qualifier is set, so no lines are filtered out before the pattern runs.
		assertNull(listener.getLineQualifier());
	}
}
