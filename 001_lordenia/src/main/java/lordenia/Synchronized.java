/*
 * Represents a synchronized block by the expression it locks on, stored behind the accessors
 * getCastExpr and setCastExpr. The renderings wrap that expression's form in "synchronized ( )",
 * and the key is the keyword alone. Matching needs the same keyword and a type check on the two
 * expressions.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

public class Synchronized extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "synchronized";
	private SemanticRepresentation expr;
	
	/**
	 * Leaves expr null. getAbstractAction, updateNestedAction and typeEquals dereference it.
	 */
	public Synchronized(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}
	
	public Synchronized(SemanticRepresentation expr, Node astNode){
		this(astNode);
		this.expr = expr;
	}

	public SemanticRepresentation getCastExpr() {
		return expr;
	}

	public void setCastExpr(SemanticRepresentation expr) {
		this.expr = expr;
	}
	
	@Override
	public String getDetailedAction() {
		return super.getActionKeyword() + " (" + expr + ")" ;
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
		abstractAction.append(expr.getAbstractAction());
		abstractAction.append(")");
		return abstractAction.toString();
	}

	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// Matches by AST node, so a replacement built for the same syntax node is swapped in.
		if(this.expr.getAstNode().equals(oldAction.getAstNode()))
			expr = newAction;

	}


	@Override
	public boolean typeEquals(Object obj) {
		// Uses the inherited keyword check, so the cast below only sees objects carrying the
		// "synchronized" keyword.
		if(!constructEquals(obj))
			return false;
		
		Synchronized other = (Synchronized) obj;
		
				

		return MatchingUtils.typeCheck(expr, other.expr);
	}



}
