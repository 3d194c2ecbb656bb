package lordenia;

import ast.ASTVisitor;

import com.github.javaparser.ast.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The abstract tree of a method or a snippet: one node for every JavaParser node that the
 * ASTVisitor gives a value, hung under the nearest ancestor that got one. The root holds the method
 * or snippet itself.
 */
public class AbstractTree implements Serializable {
	private static final long serialVersionUID = 1L;

	private AbstractTreeNode<SemanticRepresentation> root;
	private boolean isLocalized;
	/**
	 * This starts empty so the getter never returns null before a build.
	 */
	private List<Variable> variableLookupTable = new ArrayList<Variable>();
	/**
	 * It is only needed while building, so it is not serialized; buildTree resets it.
	 */
	private transient int nextId;

	public AbstractTreeNode<SemanticRepresentation> getRoot() {
		return root;
	}

	public boolean isLocalized() {
		return isLocalized;
	}

	public void setLocalized(boolean isLocalized) {
		this.isLocalized = isLocalized;
	}

	/**
	 * The variables collected while this tree was built.
	 */
	public List<Variable> getVariableLookupTable() {
		return variableLookupTable;
	}

	/**
	 * Builds the tree of a snippet; a snippet that does not parse gives a tree without a root.
	 */
	public void buildTree(String code) {
		Node astRoot = new ast.AST().buildAST(code);
		// A null AST leaves root unchanged, which is null on a new tree.
		if (astRoot != null)
			buildTree(astRoot);
	}

	public void buildTree(Node astRoot) {
		ASTVisitor visitor = new ASTVisitor();
		nextId = 0;
		// The root always gets id 0 and a DummyAction holding the whole AST node.
		root = new AbstractTreeNode<SemanticRepresentation>(nextId++);
		root.setValue(new DummyAction("root", false, astRoot));
		for (Node child : sortedChildren(astRoot)) {
			visit(child, root, visitor);
		}
		// This copies the lookup list after the walk, so later changes to that list do not reach
		// this tree.
		variableLookupTable = new ArrayList<Variable>(VariableLookup.getLookup());
	}

	private void visit(Node astNode, AbstractTreeNode<SemanticRepresentation> parent, ASTVisitor visitor) {
		// Every AST node uses up an id, even one dropped below, so ids are unique within the tree
		// but can have gaps.
		AbstractTreeNode<SemanticRepresentation> node = new AbstractTreeNode<SemanticRepresentation>(nextId++);
		astNode.accept(visitor, node);
		// A node the visitor gave no value is not attached; its descendants go under the nearest
		// valued ancestor.
		if (node.getValue() != null) {
			parent.getChildren().add(node);
			parent = node;
		}
		for (Node child : sortedChildren(astNode)) {
			visit(child, parent, visitor);
		}
	}

	// children in source order
	private List<Node> sortedChildren(Node astNode) {
		List<Node> children = new ArrayList<Node>(astNode.getChildNodes());
		// Nodes with a position come first, in position order. List.sort is stable, so nodes
		// without one keep their order at the end.
		children.sort(Comparator.comparing((Node n) -> n.getBegin().isEmpty())
				.thenComparing(n -> n.getBegin().orElse(null), Comparator.nullsLast(Comparator.naturalOrder())));
		return children;
	}

	/**
	 * Removes the node with the given id from the subtree of root; its children take its place.
	 * Returns false when no such node is below root.
	 */
	public boolean deleteNode(int id, AbstractTreeNode<SemanticRepresentation> root) {
		List<AbstractTreeNode<SemanticRepresentation>> children = root.getChildren();
		for (int i = 0; i < children.size(); i++) {
			AbstractTreeNode<SemanticRepresentation> child = children.get(i);
			// Only the first match in preorder is removed; root itself is never checked.
			if (child.getId() == id) {
				children.remove(i);
				children.addAll(i, child.getChildren());
				return true;
			}
			if (deleteNode(id, child))
				return true;
		}
		return false;
	}

	/**
	 * The tree as Graphviz DOT text, one node a line labelled with its value.
	 */
	public String createDotOutput() {
		StringBuilder dot = new StringBuilder("digraph G {\n");
		if (root != null)
			appendDot(root, dot);
		dot.append("}\n");
		return dot.toString();
	}

	private void appendDot(AbstractTreeNode<SemanticRepresentation> node, StringBuilder dot) {
		// Backslashes are escaped before quotes, or the backslashes added for quotes would be
		// doubled. A null value prints as null.
		String label = String.valueOf(node.getValue()).replace("\\", "\\\\").replace("\"", "\\\"");
		dot.append("  n" + node.getId() + " [label=\"" + label + "\"];\n");
		for (AbstractTreeNode<SemanticRepresentation> child : node.getChildren()) {
			dot.append("  n" + node.getId() + " -> n" + child.getId() + ";\n");
			appendDot(child, dot);
		}
	}
}
