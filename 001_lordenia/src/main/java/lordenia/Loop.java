/*
 * Represents a loop by its condition under the "loop" keyword. Unlike If, the abstract form always
 * includes the condition's own abstract form. Matching mirrors If: constructEquals needs the same
 * keyword and a condition typeEquals, and typeEquals then also type-checks the conditions.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

/* while loop
 * 
 * while (condition)
 * 
 * do while loop
 */
public class Loop extends SemanticRepresentation {
	private static final long serialVersionUID = -2781202876395239761L;
	
	private static final String ACTION_KEYWORD = "loop";
	
	private SemanticRepresentation condition;

		
	
	
	/**
	 * Leaves the condition null. getAbstractAction, updateNestedAction and both equality checks
	 * dereference it, so set it first.
	 */
	public Loop(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}

	public Loop(SemanticRepresentation condition, Node astNode){
		this(astNode);
		this.condition = condition;
	}

	public SemanticRepresentation  getCondition(){
		return condition;
	}

	public void setCondition(SemanticRepresentation condition) {
		this.condition = condition;
	}
	
	@Override
	public String getDetailedAction() {
		return super.getActionKeyword() + " (" + condition + ")" ;
	}

	@Override
	public String getActionForLocalization() {
		// The key is "loop" regardless of the condition.
		return super.getActionKeyword();
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		
		// Gives e.g. "loop (X)" when the condition's abstract form is "X".
		abstractAction.append(condition.getAbstractAction());
		
		
		abstractAction.append(")");

		return abstractAction.toString();
	}
	
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// The replacement is chosen by AST node, not by rendered text.
		if(this.condition.getAstNode().equals(oldAction.getAstNode()))	this.condition = newAction;

	}

	@Override
	public boolean constructEquals(Object obj) {
		// must have the same nested operation
		if(super.constructEquals(obj)){
			Loop other = (Loop) obj;
			// The result depends on the condition's subclass. A condition that is a Finally or an
			// Operation always yields false, so such loops never construct-match.
			return this.condition.typeEquals(other.condition);
		}
		else return false;	
	}

	@Override
	public boolean typeEquals(Object obj) {
		// Uses the overriding constructEquals above, so both checks run on the condition.
		if(!constructEquals(obj)) return false;
		Loop other = (Loop) obj;
		return MatchingUtils.typeCheck(condition,other.condition);
	}
	

}
