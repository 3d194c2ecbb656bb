/*
 * Checks how SpecificationAbstractor chooses among one-node patterns at support 2. Each occurrence
 * builds a tree and records its answer id and that answer's question id. It then adds the tree's
 * first child under a new APG index of one SpecificationData with support 1. doAbstract runs on
 * that single data set and the result's support and first APG are checked.
 */
package specification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import lordenia.AbstractTree;

/**
 * The abstraction step of the specification mining, on patterns of one node as the extractor hands
 * them on.
 */
class SpecificationAbstractorTest {

	/**
	 * Instance fields, and JUnit makes a new instance for each test, so the maps and data start
	 * empty in each test.
	 */
	final Map<AbstractTree, Integer> APGMap = new HashMap<>();
	final Map<Integer, Integer> AQMap = new HashMap<>();
	final SpecificationData spec = new SpecificationData(1);

	AbstractTree occurrence(String code, int aId, int qId) {
		AbstractTree tree = new AbstractTree();
		tree.buildTree(code);
		APGMap.put(tree, aId);
		AQMap.put(aId, qId);
		// The first child of the root is the one statement node the occurrence adds.
		spec.add(spec.addAPG(tree), tree.getRoot().getChildren().get(0));
		return tree;
	}

	List<SpecificationData> abstractWithSupport2() {
		return new SpecificationAbstractor(2, List.of(spec), APGMap, AQMap).doAbstract();
	}

	@Test
	void theCommonNodeOfTheMostQuestionsIsKept() {
		occurrence("s.length();", 1, 100);
		occurrence("s.length();", 2, 100);
		occurrence("s.length();", 3, 101);
		AbstractTree trimOfThreeQuestions = occurrence("s.trim();", 4, 102);
		occurrence("s.trim();", 5, 103);
		occurrence("s.trim();", 6, 104);

		// length() appears in three answers but only two questions, while trim() appears in three
		// questions. So trim() is kept with support 3 and its first tree as APG 0.
		SpecificationData result = abstractWithSupport2().get(0);

		assertEquals(3, result.getSupport());
		assertSame(trimOfThreeQuestions, result.getAPG(0));
	}

	@Test
	void aConstructorBesideOtherNodesIsAbstracted() {
		occurrence("new Foo();", 1, 100);
		occurrence("s.length();", 2, 101);

		// The two nodes come from two questions, so support 2 is reached only once they are taken
		// as one abstract node.
		assertEquals(2, abstractWithSupport2().get(0).getSupport());
	}
}
