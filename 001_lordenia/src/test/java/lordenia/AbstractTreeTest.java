package lordenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import matching.FaultyLinesExtractor;

class AbstractTreeTest {

	static final String CODE = "public class A {\n"
			+ "  void f(String s) {\n"
			+ "    if (s != null) {\n"
			+ "      s.trim();\n"
			+ "    }\n"
			+ "    s.length();\n"
			+ "  }\n"
			+ "}\n";

	static AbstractTree buildFailingMethodTree() {
		FaultyLinesExtractor extractor = new FaultyLinesExtractor(CODE, 6);
		AbstractTree tree = new AbstractTree();
		tree.buildTree(extractor.getFaultyMethodNodeFromAST());
		return tree;
	}

	@Test
	void buildsNodesNestingAndVariableUsesOfTheFailingMethod() {
		AbstractTree tree = buildFailingMethodTree();
		AbstractTreeNode<SemanticRepresentation> root = tree.getRoot();
		assertInstanceOf(DummyAction.class, root.getValue());
		assertEquals(2, root.getValue().getAstNode().getBegin().get().line);

		List<AbstractTreeNode<SemanticRepresentation>> top = root.getChildren();
		// The if statement and the length call; trim hangs under the if, not under the root.
		assertEquals(2, top.size());
		AbstractTreeNode<SemanticRepresentation> ifNode = top.get(0);
		assertInstanceOf(If.class, ifNode.getValue());
		// The condition comes before the call, which confirms that children are sorted by source
		// position.
		assertEquals("operation#NOT_EQUALS", ifNode.getChildren().get(0).getValue().getActionForLocalization());
		assertEquals("method#trim", ifNode.getChildren().get(1).getValue().getActionForLocalization());
		assertEquals("method#length", top.get(1).getValue().getActionForLocalization());
		// Root, if, condition, trim and length.
		assertEquals(5, tree.getRoot().getSize());

		Variable s = tree.getVariableLookupTable().get(0);
		assertEquals("s", s.getActualName());
		// Each of the three nodes that read s is recorded against the variable.
		assertTrue(s.getVarUseNodeIds().containsAll(List.of(ifNode.getChildren().get(0).getId(),
				ifNode.getChildren().get(1).getId(), top.get(1).getId())));
	}

	@Test
	void assignmentsAndInitializedDeclarationsAreNodesAndDequesAreCollections() {
		AbstractTree tree = new AbstractTree();
		tree.buildTree("String s = null;\ns = \"a\";\nDeque<String> d = null;\nd.push(s);");

		String dot = tree.createDotOutput();
		// DOT escapes quotes, so the string literal shows as \"a\". The Deque variable takes the
		// CollectionOrArray type, and variables are numbered in declaration order.
		assertTrue(dot.contains("operation (ASSIGN, [$v1:String, literal (appClass, null)])")
				&& dot.contains("operation (ASSIGN, [$v1:String, literal (String, \\\"a\\\")])")
				&& dot.contains("method ($v2:CollectionOrArray, push, [$v1:String])"), dot);
	}

	@Test
	void theWildcardTypeMatchesAnyType() {
		// The wildcard type equals any type, even one with a different name.
		assertEquals(new Type("_WILDCARD_"), new Type("String"));
	}

	@Test
	void deleteNodeGivesItsChildrenItsPlace() {
		AbstractTree tree = buildFailingMethodTree();
		AbstractTreeNode<SemanticRepresentation> ifNode = tree.getRoot().getChildren().get(0);
		List<AbstractTreeNode<SemanticRepresentation>> ifChildren = List.copyOf(ifNode.getChildren());

		// The if node's two children move up into its slot, keeping their order.
		tree.deleteNode(ifNode.getId(), tree.getRoot());

		List<AbstractTreeNode<SemanticRepresentation>> top = tree.getRoot().getChildren();
		assertEquals(3, top.size());
		// Identity is checked, not equality, so the very same child objects must have moved.
		assertTrue(top.get(0) == ifChildren.get(0) && top.get(1) == ifChildren.get(1));
		assertEquals("method#length", top.get(2).getValue().getActionForLocalization());
	}

	@Test
	void serializedTreeKeepsValuesIdsAndDotOutput() throws Exception {
		AbstractTree tree = buildFailingMethodTree();
		tree.setLocalized(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(tree);

		AbstractTree read = (AbstractTree) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// Equal DOT text means the ids and values survived serialization; nextId is transient, but
		// it is only used while building.
		assertEquals(tree.createDotOutput(), read.createDotOutput());
		assertTrue(read.createDotOutput().contains("method ($v1:String, length, [])"));
		// List equality compares nodes by value, so deserialized copies count as equal.
		assertEquals(tree.getRoot().getChildren(), read.getRoot().getChildren());
		assertTrue(read.isLocalized());
		assertEquals(tree.getVariableLookupTable().get(0).getVarUseNodeIds(),
				read.getVariableLookupTable().get(0).getVarUseNodeIds());
	}
}
