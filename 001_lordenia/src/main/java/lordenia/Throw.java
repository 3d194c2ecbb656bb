/*
 * Models a throw statement that wraps one expression representation. The detailed action renders
 * as "throw(expr)" and the abstract action as "throw (" plus the expression's abstract action plus
 * ")". updateNestedAction swaps in a new expression when it refers to the same AST node, and
 * typeEquals compares the wrapped expressions.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

public class Throw extends SemanticRepresentation {

	private static final String ACTION_KEYWORD = "throw";
	/**
	 * Stays null when the node-only constructor is used; getAbstractAction and updateNestedAction
	 * dereference it, so set it first.
	 */
	private SemanticRepresentation expr;

	public Throw(Node astNode) {
		super(astNode, ACTION_KEYWORD);
	}
	
	public Throw(SemanticRepresentation expr, Node astNode) {
		this(astNode);
		this.expr = expr;
	}

	public SemanticRepresentation getCastExpr() {
		return expr;
	}

	public void setCastExpr(SemanticRepresentation expr) {
		this.expr = expr;
	}

	/**
	 * getDetailedAction - Overrides the SemanticRepresentation.getDetailedAction method.
	 * 
	 * Example: throw(expr)
	 * 
	 * @see SemanticRepresentation#getDetailedAction()
	 */
	@Override
	public String getDetailedAction() {
		return super.getActionKeyword() + "(" + expr + ")";
	}

	@Override
	public String getActionForLocalization() {
		return super.getActionKeyword();
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		
		abstractAction.append(" (");
		abstractAction.append(this.expr.getAbstractAction());
		abstractAction.append(")");
		
		return abstractAction.toString();
	}

	@Override
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// The match is on the AST node rather than on the object, so a rebuilt representation of
		// the same node replaces the old one.
		if (this.expr.getAstNode().equals(oldAction.getAstNode())) {
			this.expr = newAction;
		}
	}

	@Override
	public boolean typeEquals(Object obj) {
		if (!super.constructEquals(obj))
			return false;

		Throw other = (Throw) obj;

		// Passes only when constructEquals accepts obj and MatchingUtils.typeCheck accepts both
		// wrapped expressions.
		return MatchingUtils.typeCheck(expr, other.expr);
	}

}
