/*
 * Models a try construct by its keyword alone: the detailed, localization and abstract actions all
 * return "try". It holds no nested action, so updateNestedAction does nothing.
 */
package lordenia;

import com.github.javaparser.ast.Node;

public class Try extends SemanticRepresentation {

	private static final String ACTION_KEYWORD = "try";

	public Try(Node astNode) {
		super(astNode, ACTION_KEYWORD);
	}

	/**
	 * getDetailedAction - Overrides the SemanticRepresentation.getDetailedAction method.
	 * 
	 * Example: try
	 * 
	 * @see SemanticRepresentation#getDetailedAction()
	 */
	@Override
	public String getDetailedAction() {
		return super.getActionKeyword();
	}

	@Override
	public String getActionForLocalization() {
		return super.getActionKeyword();
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		
		return abstractAction.toString();
	}

	@Override
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
	}

	@Override
	public boolean typeEquals(Object obj) {
		// Returns false for every argument, so no two try constructs are ever type-equal.
		return false;
	}

}
