/*
 * Marks a finally block by its keyword alone: every rendering is just "finally", and it never
 * type-matches anything, not even another finally.
 */
package lordenia;

import com.github.javaparser.ast.Node;

public class Finally extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "finally";

	public Finally(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}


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

	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {

	}
	@Override
	public boolean typeEquals(Object obj) {
		// Returns false for every input, so matching treats each finally as distinct.
		return false;
	}

}
