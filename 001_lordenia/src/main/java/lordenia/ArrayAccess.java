/*
 * Represents an array access as the accessed expression and the index expression, both filled in
 * through setters after construction.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

/*
 * array access, e.g., a[i]
 * where var: the accessed array. a in the example above
 * index: the index expression. i in the example above
 */
public class ArrayAccess extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "arrayAccess";

	private SemanticRepresentation var;

	private SemanticRepresentation index;

	public ArrayAccess(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}

	public SemanticRepresentation getVar() {
		return var;
	}

	public void setVar(SemanticRepresentation var) {
		this.var = var;
	}

	public SemanticRepresentation getIndex() {
		return index;
	}

	public void setIndex(SemanticRepresentation index) {
		this.index = index;
	}

	/**
	 * Relies on the toString of var and index, so unset parts print as null.
	 */
	@Override
	public String getDetailedAction() {
		//<var, index>
		return super.getActionKeyword() + " (" + var + ", " + index + ")" ;
	}

	/**
	 * Only the keyword, so every array access gets the same localization text whatever it reads.
	 */
	@Override
	public String getActionForLocalization() {
		return super.getActionKeyword();
	}

	@Override
	public String getAbstractAction() {
		//<var, index>
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		// Needs both var and index set, since each one's abstract action is read.
		abstractAction.append(var.getAbstractAction() + ", ");
		abstractAction.append(index.getAbstractAction());
		abstractAction.append(")");

		return abstractAction.toString();
	}

	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// Each part is checked on its own, so if var and index share the old AST node, both are
		// replaced.
		if(this.var.getAstNode().equals(oldAction.getAstNode()))
			this.var = newAction;
		if(this.index.getAstNode().equals(oldAction.getAstNode()))
			this.index = newAction;
	}

	@Override
	public boolean typeEquals(Object obj) {
		if(!super.constructEquals(obj))
			return false;
		// The cast runs only once constructEquals has accepted obj.
		ArrayAccess other = (ArrayAccess) obj;

		return MatchingUtils.typeCheck(var, other.var) && MatchingUtils.typeCheck(index, other.index);
	}

}
