/*
 * Wraps a declared variable's representation under the "declare" keyword. Each of the three
 * renderings puts the keyword before the variable's own rendering of the same kind. Type matching
 * needs the same keyword plus a type check on the two wrapped variables.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

/*
 * variable instantiation, the hierachy is given by the specific subclass of variable 
 */
public class Declare extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "declare";
	
	
	private SemanticRepresentation variable;
	
	public  Declare(SemanticRepresentation variable, Node astNode){
		super(astNode, ACTION_KEYWORD);
		this.variable = variable;

	}

	public SemanticRepresentation  getVariable(){
		return variable;
	}

	public void setVariable(SemanticRepresentation variable) {
		this.variable = variable;
	}
	
	
	@Override
	public String getDetailedAction() {
		// Puts the variable's detailed form in parentheses after the keyword, e.g. "declare (x)"
		// when the variable renders as "x".
		return super.getActionKeyword() + " (" +variable.getDetailedAction() + ")" ;
	}

	@Override
	public String getActionForLocalization() {
		// Uses "#" instead of parentheses so the localization key stays one token: "declare#"
		// followed by the variable's own key.
		return super.getActionKeyword() + "#" + variable.getActionForLocalization() ;
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		abstractAction.append(variable.getAbstractAction());
		
		
		abstractAction.append(")");
		return abstractAction.toString();
	}

	/**
	 * Left empty, so a Declare's variable is only replaced through setVariable.
	 */
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {

	}

	@Override
	public boolean typeEquals(Object obj) {
		if(!super.constructEquals(obj))
			return false;

		// constructEquals has already required the other object to carry the "declare" keyword
		// before this cast.
		Declare other = (Declare) obj;
		
		return MatchingUtils.typeCheck(variable, other.variable);
	}

}
