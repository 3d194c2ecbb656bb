/*
 * Runs the post pipeline on question and answer rows inserted into Posts with Ids 96000 to 96999.
 * The filters turn those rows into question folders holding JSON files and numbered snippet files.
 * CleanPosts judges titles, ExceptionPattern turns stored snippets into serialized trees, and
 * UnparsableToParsable repairs snippets. SOPostsFilter and ExceptionPattern share folders under
 * Constants.SO_POSTS_BASE_PATH, so the test that needs the 96001 folder writes it again itself.
 * The other filters write to fresh temporary directories.
 */
package pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import matching.MatchingJobsTest;
import matching.MatchingUtils;
import util.Constants;

/**
 * The post pipeline on Posts rows made here: the filters, CleanPosts, ExceptionPattern, and the
 * rules they rest on.
 */
class PostPipelineTest {

	/**
	 * Root that SOPostsFilter writes into: one lowercase folder per exception, then one per
	 * question Id.
	 */
	static final Path POSTS = Path.of(Constants.SO_POSTS_BASE_PATH);

	@BeforeAll
	static void storeRows() throws Exception {
		try (Connection con = DriverManager.getConnection(Constants.LOCAL_MYSQL_URL, Constants.DB_USERNAME, Constants.DB_PASSWORD);
				Statement st = con.createStatement()) {
			// Clearing the range first lets the setup run again without keeping the previous run's
			// rows.
			st.executeUpdate("DELETE FROM Posts WHERE Id BETWEEN 96000 AND 96999");
			// Answers point to their question through ParentId. 96001 is a parsable null-pointer
			// question with a code answer 96011 and a text-only answer 96012. 96003 has unparsable
			// question code, the 96004 title names no exception, and the 96005 snippet ends in a
			// line comment.
			st.executeUpdate("INSERT INTO Posts (Id, PostTypeId, AcceptedAnswerId, ParentId, CreationDate, Score, Body, Title, Tags, AnswerCount) VALUES "
					+ "(96001, 1, 96011, NULL, '2020-01-02 09:15:00', 4, '<p>Why?</p>\n<pre><code>String s = map.get(key);\nint n = s.length();\n</code></pre>', 'Null-Pointer Exception when calling length()', '<java>', 2),"
					+ "(96011, 2, NULL, 96001, '2020-01-02 10:03:00', 6, '<pre><code>String s = map.get(key);\nif (s != null) {\n  int n = s.length();\n}\n</code></pre>', NULL, NULL, NULL),"
					+ "(96012, 2, NULL, 96001, '2020-01-03 08:40:00', 1, '<p>Just debug it.</p>', NULL, NULL, NULL),"
					+ "(96003, 1, NULL, NULL, '2020-02-10 14:22:00', 0, '<pre><code>this is ((( not java</code></pre>', 'NullPointerException in my weird code', '<java>', 1),"
					+ "(96031, 2, NULL, 96003, '2020-02-10 15:01:00', 0, '<pre><code>foo.bar();</code></pre>', NULL, NULL, NULL),"
					+ "(96004, 1, NULL, NULL, '2020-03-05 11:30:00', 1, '<pre><code>while (true) { i++; }</code></pre>', 'Why does my loop never end', '<java>', 1),"
					+ "(96041, 2, NULL, 96004, '2020-03-05 12:12:00', 1, '<pre><code>i++;</code></pre>', NULL, NULL, NULL),"
					+ "(96005, 1, NULL, NULL, '2020-04-01 16:45:00', 2, '<pre><code>list.get(5); // throws here</code></pre>', 'IndexOutOfBoundsException from list.get', '<java>', 1)");
		}
	}

	@Test
	void titlesMatchExceptionNamesWhateverTheirSpacing() {
		// The name must appear whole once hyphens, spaces and underscores are set aside and case
		// is ignored. A title holding only part of it does not count.
		assertTrue(CleanPosts.isValid("Null-Pointer Exception when calling length()", "NullPointerException"));
		assertTrue(CleanPosts.isValid("java.lang.NullPointer_Exception", "nullpointerexception"));
		assertFalse(CleanPosts.isValid("NullPointer when calling length()", "NullPointerException"));
	}

	@Test
	void storePostsKeepsQuestionsWithParsableSnippetsAndTheirAnswers() throws Exception {
		SOPostsFilter filter = new SOPostsFilter();
		filter.storePosts(Constants.SO_POSTS_BASE_PATH);
		filter.close();

		Path question = POSTS.resolve("nullpointerexception").resolve("96001");
		assertTrue(Files.exists(question.resolve("96001-ques.json")));
		// cs1.txt holds the question's first code block as plain text, without the pre and code
		// tags.
		assertEquals("String s = map.get(key);\nint n = s.length();",
				Files.readString(question.resolve("96001-ques-code-snippets").resolve("cs1.txt")).trim());
		assertTrue(Files.exists(question.resolve("96011-ans-code-snippets").resolve("cs1.txt")));
		// 96012 has no code, so this filter writes no JSON for it.
		assertFalse(Files.exists(question.resolve("96012-ans.json")));
		// a question folder without parsable question snippets is deleted, and no title naming
		// no exception gets one
		assertFalse(Files.exists(POSTS.resolve("nullpointerexception").resolve("96003")));
		// Files.walk keeps directories open until its stream is closed, hence try-with-resources.
		try (var folders = Files.walk(POSTS)) {
			assertTrue(folders.noneMatch(p -> p.getFileName().toString().equals("96004")));
		}

		// SOPostsFilter.main throws checked exceptions, so it is wrapped to fit the Runnable that
		// runMain takes.
		String out = MatchingJobsTest.runMain(() -> {
			try {
				SOPostsFilter.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// (?s) lets the trailing .* cross newlines; both counts must start with a nonzero digit.
		assertTrue(out.matches("(?s)Total posts = [1-9][0-9]*\\nTotal post dirs = [1-9].*"), out);
	}

	@Test
	void otherFiltersWriteTheirOwnDataSets() throws Exception {
		Path all = Files.createTempDirectory("all-posts");
		SOPostsAllFilter allFilter = new SOPostsAllFilter();
		allFilter.storePosts(all.toString());
		allFilter.close();
		// This filter names folders by the exception's own case, unlike SOPostsFilter's lowercase
		// folders.
		assertTrue(Files.exists(all.resolve("NullPointerException/96001/96011-ans-code-snippets/cs1.txt")));
		// a question without parsable code is dropped with its answers
		assertFalse(Files.exists(all.resolve("NullPointerException/96003")));

		Path onlyQues = Files.createTempDirectory("posts-only-ques");
		SOPostsFilterOnlyQues onlyQuesFilter = new SOPostsFilterOnlyQues();
		onlyQuesFilter.storePosts(onlyQues.toString());
		onlyQuesFilter.close();
		// every answer is written, with code or without
		assertTrue(Files.exists(onlyQues.resolve("NullPointerException/96001/96012-ans.json")));

		Path clones = Files.createTempDirectory("code-clone");
		SOPostsFilterOnlyQuesCodeClone cloneFilter = new SOPostsFilterOnlyQuesCodeClone();
		cloneFilter.codeCloneDetectorPreparation(clones.toString());
		cloneFilter.close();
		// Each snippet is written as its own source file wrapped in DummyClass, under src_ plus
		// the question Id.
		String source = Files.readString(clones.resolve("NullPointerException/src_96001/96001_cs1_4_pattern.java"));
		assertTrue(source.startsWith("public class DummyClass {") && source.contains("int n = s.length();"), source);
		// a snippet ending in a line comment still closes its method and class
		String comment = Files.readString(clones.resolve("IndexOutOfBoundsException/src_96005/96005_cs1_2_pattern.java"));
		// Parsing succeeds only if the closing braces are not swallowed by the comment on the
		// snippet's last line.
		assertTrue(new ast.AST().isBuildASTSuccessful(comment), comment);
	}

	@Test
	void cleanPostsListsStoredQuestionsWhoseTitleNamesNoException() throws Exception {
		// A folder made by hand under arithmeticexception, with a title that does not name that
		// exception.
		Path post = POSTS.resolve("arithmeticexception").resolve("96099");
		Files.createDirectories(post);
		Files.writeString(post.resolve("96099-ques.json"), "{\"id\": 96099, \"creationDate\": \"Jan 2, 2020\", \"title\": \"Division gives a weird result\"}");

		String out = MatchingJobsTest.runMain(() -> CleanPosts.main(new String[0]));

		// Each hit is printed as folder, title and question link joined by arrows.
		assertTrue(out.contains("arithmeticexception -> Division gives a weird result -> http://stackoverflow.com/q/96099"), out);
		// Removed so that later filter or CleanPosts runs do not meet it.
		org.apache.commons.io.FileUtils.deleteDirectory(post.toFile());
	}

	@Test
	void exceptionPatternWritesPatternsThatReadBack() throws Exception {
		// The filter runs again so that the 96001 folder exists whatever order the tests run in.
		SOPostsFilter filter = new SOPostsFilter();
		filter.storePosts(Constants.SO_POSTS_BASE_PATH);
		filter.close();

		MatchingJobsTest.runMain(() -> ExceptionPattern.main(new String[0]));

		// The serialized trees go to a patterns folder beside the posts folder, one per question
		// Id and snippet number.
		Path ser = POSTS.getParent().resolve("patterns/nullpointerexception/96001_cs1.ser");
		// Reading the file back through MatchingUtils shows it deserializes and still holds the
		// length() call.
		MatchingUtils.main(new String[] { ser.toString() });
		assertTrue(Files.readString(Path.of(ser + ".dot")).contains("method ($v1:String, length, [])"));
	}

	@Test
	void repairsSnippetsAndTellsOtherTextApart() {
		// Bare statements are wrapped in DummyClass and dummyMethod.
		UnparsableToParsable wrapped = new UnparsableToParsable("String s = null;\ns.length();");
		wrapped.convertUnparsableCodeToParsableCode();
		assertTrue(wrapped.isEnclosingClassMethod());
		assertTrue(wrapped.getAfterCode().startsWith("public class DummyClass {\npublic void dummyMethod() {\n"));

		// A statement left without ";" at a line end gets one.
		UnparsableToParsable semicolon = new UnparsableToParsable("String s = \"a\"\nint n = s.length()\n");
		semicolon.convertUnparsableCodeToParsableCode();
		assertTrue(semicolon.isParsable());
		assertTrue(semicolon.getAfterCode().contains("String s = \"a\";\nint n = s.length();"), semicolon.getAfterCode());

		// A declaration whose initializer is left open is completed into parsable code.
		UnparsableToParsable initializer = new UnparsableToParsable("List<String> names =");
		initializer.convertUnparsableCodeToParsableCode();
		assertTrue(initializer.isParsable());

		// A stack trace is recognized as such and reported as the STACKTRACE kind.
		assertEquals("STACKTRACE", new UnparsableToParsable("Exception in thread \"main\" java.lang.NullPointerException\n\tat Foo.main(Foo.java:5)")
				.checkIsNotJavaCode().name());
		UnparsableToParsable sql = new UnparsableToParsable("SELECT * FROM Posts WHERE Id = 1");
		sql.convertUnparsableCodeToParsableCode();
		// SQL is flagged as not Java and stays unparsable; its text is checked as unchanged below.
		assertTrue(sql.isNotJavaCode() && !sql.isParsable());

		// the missing ";" goes after the statement it ends, not into the next line
		UnparsableToParsable missing = new UnparsableToParsable("a(); b() c();\nlongMethodName(argument);");
		missing.convertUnparsableCodeToParsableCode();
		// The statement after the repaired one must stay on its own line, untouched.
		assertTrue(missing.getAfterCode().contains("\nlongMethodName(argument);\n"), missing.getAfterCode());
		assertEquals("SELECT * FROM Posts WHERE Id = 1", sql.getAfterCode());
	}
}
