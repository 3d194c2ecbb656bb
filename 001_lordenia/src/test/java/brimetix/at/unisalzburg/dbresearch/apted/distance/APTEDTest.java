/*
 * Checks the edit distance and the edit mapping on trees built from small snippets. Each snippet
 * is turned into an abstract tree and then into APTED nodes by TempParser.
 */
package brimetix.at.unisalzburg.dbresearch.apted.distance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import lordenia.AbstractTree;
import lordenia.AbstractTreeNode;
import lordenia.SemanticRepresentation;

import brimetix.at.unisalzburg.dbresearch.apted.costmodel.DeletionBasedCostModel;
import brimetix.at.unisalzburg.dbresearch.apted.parser.TempParser;

class APTEDTest {

	/**
	 * Gives the root of a snippet's tree, which is null when the snippet does not parse.
	 */
	private static AbstractTreeNode<SemanticRepresentation> tree(String snippet) {
		AbstractTree tree = new AbstractTree();
		tree.buildTree(snippet);
		return tree.getRoot();
	}

	/**
	 * Reduces each operation to "TYPE source destination", with '-' for a missing side, so that a
	 * whole mapping fits in one equality check.
	 */
	private static List<String> describe(List<Operation<AbstractTreeNode<SemanticRepresentation>>> operations) {
		List<String> result = new ArrayList<>();
		for (Operation<AbstractTreeNode<SemanticRepresentation>> op : operations) {
			String source = op.getOperand1() == null ? "-" : op.getOperand1().getNodeData().getValue().getActionForLocalization();
			String destination = op.getOperand2() == null ? "-" : op.getOperand2().getNodeData().getValue().getActionForLocalization();
			result.add(op.getType() + " " + source + " " + destination);
		}
		return result;
	}

	@Test
	void leastCostAndMappingUnderDeletionBasedCostModel() {
		TempParser parser = new TempParser();
		AbstractTreeNode<SemanticRepresentation> code = tree("x.foo(1);\ny.bar();");
		AbstractTreeNode<SemanticRepresentation> pattern = tree("x.foo(\"s\");\nz.baz();");
		APTED<DeletionBasedCostModel, AbstractTreeNode<SemanticRepresentation>> apted = new APTED<>(new DeletionBasedCostModel());

		// root matched (-1), foo renamed across argument types (-0.5), bar deleted (0), baz inserted (2)
		assertEquals(0.5f, apted.computeEditDistance(parser.parse(code), parser.parse(pattern)));
		// The order follows getOperations: source nodes in postorder, with the root last, then
		// inserts. foo maps as UPDATE because its rename cost is not the full match cost.
		assertEquals(List.of("UPDATE method#foo method#foo", "DELETE method#bar -", "MATCH root root", "INSERT - method#baz"),
				describe(apted.getOperations()));
	}

	@Test
	void mappingKeepsSiblingOrder() {
		TempParser parser = new TempParser();
		APTED<DeletionBasedCostModel, AbstractTreeNode<SemanticRepresentation>> apted = new APTED<>(new DeletionBasedCostModel());

		// only one of the two swapped calls can be mapped: -1 (root) - 1 (one call) + 0 + 2 (insert)
		assertEquals(0f, apted.computeEditDistance(parser.parse(tree("a.foo();\na.bar();")), parser.parse(tree("a.bar();\na.foo();"))));
		// The root and one call are matched; the other call is deleted and its counterpart
		// inserted.
		assertEquals(2, describe(apted.getOperations()).stream().filter(op -> op.startsWith("MATCH")).count());
	}
}
