package matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

import brimetix.at.unisalzburg.dbresearch.apted.distance.Operation;

/**
 * The rules that the ranking rests on.
 */
class PatternSolverTest {

	static final ProblemInfo FAILING_LINE_6 = new ProblemInfo(MatchingJobsTest.DEMO, "demo", 6);

	static AbstractTree codeTree() {
		AbstractTree tree = new AbstractTree();
		tree.buildTree(new FaultyLinesExtractor(MatchingJobsTest.DEMO, 6).getFaultyMethodNodeFromAST());
		return tree;
	}

	static AbstractTree pattern(String snippet) {
		AbstractTree tree = new AbstractTree();
		tree.buildTree(snippet);
		return tree;
	}

	@Test
	void patternTouchingNoNodeOnTheFailingLineScoresZero() {
		Map<String, Map<String, AbstractTree>> patterns = Map.of(
				"1", Map.of("1_1", pattern("String s = map.get(key);")),
				"2", Map.of("2_2", pattern("int n = s.length();")));

		Map<String, Map<String, Double>> scores = new PatternSolver(patterns, FAILING_LINE_6).solve(codeTree());

		assertEquals(0d, scores.get("1").get("1_1"));
		assertTrue(scores.get("2").get("2_2") > 0);
	}

	@Test
	void patternsFurtherFromTheMedianSizeScoreLower() {
		AbstractTree code = codeTree();
		AbstractTree small = pattern("int n = s.length();");
		AbstractTree large = pattern("a.b();\nc.d();\ne.f();\ng.h();\ni.j();\nk.l();\nm.n();");
		// The same edit operations feed both scores below, so only each solver's pattern set
		// differs.
		List<Operation<AbstractTreeNode<SemanticRepresentation>>> ops = new PatternSolver().isEmbedded(code.getRoot(), small.getRoot());

		PatternSolver alone = new PatternSolver(Map.of("1", Map.of("1_1", small)), FAILING_LINE_6);
		// large is listed twice, so the median of the three sizes (3, 8 and 8) is 8 rather than 3.
		PatternSolver withLarger = new PatternSolver(Map.of("1", Map.of("1_1", small), "2", Map.of("2_2", large),
				"3", Map.of("3_3", large)), FAILING_LINE_6);

		// median size 3 (the declaration and the call) against median 8: the size impact falls from 1
		// to 3/8, weighted 1.4 of 3.4
		double difference = alone.computeSimilarityScoreOld(ops, small, code, "1_1")
				- withLarger.computeSimilarityScoreOld(ops, small, code, "1_1");
		// Only the size term changes, so the gap is its weight share times the drop in impact: 1.4
		// / 3.4 × (1 − 3/8) ≈ 0.257.
		assertEquals(1.4 * (1 - 3d / 8) / 3.4, difference, 1e-3);
	}

	@Test
	void matchedLinesExcludeTheRoot() {
		AbstractTree code = codeTree();

		assertEquals(List.of(5, 6), List.copyOf(new Matcher(FAILING_LINE_6).getMatchedLines(
				pattern("String s = map.get(key);\nint n = s.length();"), code)));
	}
}
