/*
 * Runs the matching stage end to end against the database at Constants.LOCAL_MYSQL_URL. A one-time
 * setup replaces the PDGs and ExceptionIndex rows with qId 9100 to 9199, then calls GenPDG.main,
 * so every test matches against the trees stored from these rows. The tests drive MatcherAPI,
 * MatcherMain, MatchingUtils and SpecificationMain through their entry points. They assert on
 * returned ids, captured standard output, written .dot and CSV files, and exit codes. All of them
 * depend on the state left by storePatterns, and runMain is also used by other test classes to
 * capture what a main prints.
 */
package matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import lordenia.AbstractTree;
import pattern.GenPDG;
import util.Constants;

/**
 * The core's matching jobs, run as their mains and the web app run them, on patterns stored in the
 * database through GenPDG.
 */
public class MatchingJobsTest {

	/**
	 * Exception names that the test rows are indexed under in ExceptionIndex and that the analyses
	 * below are asked about.
	 */
	static final String NPE = "TestNullPointerException";
	static final String IOOBE = "TestIndexOutOfBoundsException";

	static final String DEMO = "import java.util.Map;\n"
			+ "\n"
			+ "public class Demo {\n"
			+ "  int size(Map<String, String> map, String key) {\n"
			+ "    String s = map.get(key);\n"
			+ "    int n = s.length();\n"
			+ "    return n;\n"
			+ "  }\n"
			+ "}\n";

	static Connection connect() throws Exception {
		return DriverManager.getConnection(Constants.LOCAL_MYSQL_URL, Constants.DB_USERNAME, Constants.DB_PASSWORD);
	}

	/**
	 * Runs once before all tests, so the tests share the rows and trees it leaves behind rather
	 * than getting fresh ones.
	 */
	@BeforeAll
	static void storePatterns() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			// Deleting first makes the setup repeatable; rerunning would otherwise add a second
			// copy of the previous run's rows.
			st.executeUpdate("DELETE FROM PDGs WHERE qId BETWEEN 9100 AND 9199");
			st.executeUpdate("DELETE FROM ExceptionIndex WHERE qId BETWEEN 9100 AND 9199");
			PreparedStatement insert = con.prepareStatement("INSERT INTO PDGs (aId, qId, qCS, aCS) VALUES (?, ?, ?, ?)");
			// Each row is aId, qId, question snippet and answer snippet. 91001 and 91031 have an
			// empty answer, 91041 has an answer that is not Java, and the rest have both snippets
			// parsable.
			Object[][] rows = {
					{ 91001, 9100, "Foo foo = null;\nfoo.bar();", "" },
					{ 91011, 9101, "String s = map.get(key);\nint n = s.length();\nSystem.out.println(n);",
							"String s = map.get(key);\nif (s != null) {\n  int n = s.length();\n}" },
					{ 91021, 9102, "Foo foo = null;\nfoo.bar();", "Foo foo = new Foo();\nfoo.bar();" },
					{ 91031, 9103, "Foo foo = null;\nfoo.bar();", "" },
					{ 91041, 9104, "String x = getName();\nx.trim();", "this is not java at all (((" },
					{ 91111, 9111, "int[] a = new int[3];\nint v = a[3];", "int[] a = new int[4];\nint v = a[3];" } };
			for (Object[] row : rows) {
				// JDBC parameters are 1-based, so value i of the row binds to parameter i + 1.
				for (int i = 0; i < row.length; i++)
					insert.setObject(i + 1, row[i]);
				insert.executeUpdate();
			}
			// 9100 has no tree: it is passed over, and the patterns of the other rows are all read
			st.executeUpdate("INSERT INTO ExceptionIndex (qId, exceptionName) VALUES (9100, '" + NPE + "'), (9101, '" + NPE + "'), (9102, '"
					+ NPE + "'), (9111, '" + IOOBE + "')");
		}
		// Called only after the inserts, so that it sees these rows when it builds and stores the
		// trees.
		GenPDG.main(new String[0]);
	}

	/**
	 * Swaps System.out for a UTF-8 buffer with autoflush, so each println reaches the buffer
	 * before it is read. The finally block restores the old stream, so a main that throws does not
	 * leave later output redirected.
	 */
	public static String runMain(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString(StandardCharsets.UTF_8);
	}

	@Test
	void genPdgStoresTreesOnlyForRowsWithBothSnippetsParsable() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT aId, PDG FROM PDGs WHERE qId BETWEEN 9100 AND 9199 ORDER BY aId");
			while (rs.next()) {
				// The rows expected without a PDG are those whose answer is empty or not Java;
				// each other row must hold one.
				if (rs.getInt("aId") == 91001 || rs.getInt("aId") == 91031 || rs.getInt("aId") == 91041)
					assertNull(rs.getBytes("PDG"));
				else
					assertNotNull(rs.getBytes("PDG"));
			}
		}
	}

	@Test
	void performAnalysisRanksThatExceptionsPatternsWithTheirMatchedLines() {
		MatcherAPI api = new MatcherAPI();

		// Only rows indexed under NPE and holding a tree can rank. That leaves 91011 and 91021:
		// 91001 is indexed but has no tree, and 91111 is indexed under IOOBE.
		List<Integer> ids = api.performAnalysis(DEMO, 6, NPE, "demo");

		assertEquals(List.of(91011, 91021), ids);
		Set<Integer> lines = api.getMatchedLines(91011);
		assertTrue(!lines.isEmpty() && Set.of(5, 6, 7).containsAll(lines), lines.toString());
		// An exception name with no ExceptionIndex rows yields an empty list rather than an error.
		assertEquals(List.of(), new MatcherAPI().performAnalysis(DEMO, 6, "NoSuchStoredException", "demo"));
	}

	@Test
	void matcherApiMainWritesTheDotOfAStoredTree() throws Exception {
		// The .dot file lands in the working directory under the aId, so deleting it first ensures
		// the read sees this run's output.
		File dot = new File("91011.dot");
		dot.delete();
		MatcherAPI.main(new String[] { "91011" });
		// The label checked is the node of the length() call on the String variable, present in
		// the 91011 answer snippet.
		assertTrue(Files.readString(dot.toPath()).contains("method ($v1:String, length, [])"));
		dot.delete();

		// 91031 has no stored tree, so main prints a message instead of writing a file.
		assertEquals("No PDG found", runMain(() -> MatcherAPI.main(new String[] { "91031" })).trim());
	}

	@Test
	void matcherMainMatchesOneInstanceOrAllAndAppendsCsvLines() throws Exception {
		Path base = Path.of(Constants.GITHUB_INSTANCES_BASE_PATH);
		Files.createDirectories(base);
		// The file name is exception_project_line.java; the CSV row checked below starts with that
		// name minus .java and then the top aId.
		Files.writeString(base.resolve(NPE + "_demo_6.java"), DEMO);
		Path csv = base.resolve("results").resolve("results-tool.csv");

		String out = runMain(() -> MatcherMain.main(new String[] { NPE + "_demo_6.java" }));
		assertTrue(out.contains("91011, 91021, ") && out.contains("https://stackoverflow.com/q/91011"), out);
		List<String> csvLines = Files.readAllLines(csv);
		// The CSV is appended to, so this run's row is the last line.
		assertTrue(csvLines.get(csvLines.size() - 1).startsWith(NPE + "_demo_6,91011,"));

		// With no argument every instance file under the base path is processed, so the CSV grows
		// past the length read after the single run.
		out = runMain(() -> MatcherMain.main(new String[0]));
		assertTrue(out.contains("Now processing " + NPE + "_demo_6"), out);
		assertTrue(Files.readAllLines(csv).size() > csvLines.size());
	}

	@Test
	void matchingUtilsMainWritesTheDotOfASerializedTree() throws Exception {
		AbstractTree tree = new AbstractTree();
		// The tree is built directly from the IOOBE snippet, without the database.
		tree.buildTree("int[] a = new int[3];\nint v = a[3];");
		Path ser = Files.createTempFile("tree", ".ser");
		MatchingUtils.serializeDataOut(tree, ser.toString());

		MatchingUtils.main(new String[] { ser.toString() });

		// The dot written next to the .ser must equal the source tree's own dot, which holds only
		// if the tree read back renders the same.
		assertEquals(tree.createDotOutput(), Files.readString(Path.of(ser + ".dot")));
	}

	@Test
	void specificationMainPrintsSpecificationsAndRejectsSupportZero() throws Exception {
		Path dir = Files.createTempDirectory("spec");
		// Reading all output before waitFor drains the pipe, so a child that prints a lot cannot
		// block on a full buffer. Two APGs match the two NPE rows that have trees.
		Process run = specificationMain(dir, "-e", NPE, "-s", "1", "-d");
		String out = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, run.waitFor());
		assertTrue(out.contains("size of APGs: 2") && out.contains("Coverage INFO:"), out);

		// Support 0 is refused: the process exits with 1 and prints a message about the support
		// number.
		run = specificationMain(dir, "-e", NPE, "-s", "0");
		out = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, run.waitFor());
		assertTrue(out.contains("Support number"), out);
	}

	/**
	 * Starts SpecificationMain in a child JVM, using the same java binary and classpath and the
	 * given working directory. Stderr is merged into stdout so one stream holds all output. The
	 * exit code can then be read without a System.exit ending the test JVM.
	 */
	static Process specificationMain(Path dir, String... args) throws Exception {
		List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "specification.SpecificationMain"));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
	}
}
