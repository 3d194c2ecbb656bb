/*
 * A catch clause, kept as the variable it catches.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

/**
 * Semantic node for a catch clause; wraps the caught exception variable.
 */
public class Catch extends SemanticRepresentation {

	private static final String ACTION_KEYWORD = "catch";
	/**
	 * Can be replaced after construction by updateNestedAction, but only with another Variable.
	 */
	private Variable exceptionVariable;

	public Catch(Variable exceptionVariable, Node astNode) {
		super(astNode, ACTION_KEYWORD);
		this.exceptionVariable = exceptionVariable;
	}

	public Variable getExceptionVariable() {
		return exceptionVariable;
	}

	/**
	 * Example: catch($v1:IOException)
	 */
	@Override
	public String getDetailedAction() {
		return super.getActionKeyword() + "(" + exceptionVariable + ")";
	}

	@Override
	public String getActionForLocalization() {
		// The keyword joined by '#' to the variable's own localization text, so two catches differ
		// whenever their variables do.
		return super.getActionKeyword() + "#" + exceptionVariable.getActionForLocalization();
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		abstractAction.append(this.exceptionVariable.getAbstractAction());
		abstractAction.append(")");

		return abstractAction.toString();
	}

	@Override
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// A replacement that is not a Variable is ignored, and the exception variable stays as it
		// was.
		if (newAction instanceof Variable && this.exceptionVariable.getAstNode().equals(oldAction.getAstNode())) {
			this.exceptionVariable = (Variable) newAction;
		}
	}

	@Override
	public boolean typeEquals(Object obj) {
		if (!super.constructEquals(obj))
			return false;

		Catch other = (Catch) obj;

		// After the construct check, two catches are type-equal when their exception variables
		// pass MatchingUtils.typeCheck.
		return MatchingUtils.typeCheck(exceptionVariable, other.exceptionVariable);
	}

}
