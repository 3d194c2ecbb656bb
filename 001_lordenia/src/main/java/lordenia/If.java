/*
 * Represents an if statement by its condition. The detailed output shows the condition, while the
 * abstract form shows either a generic "condition" placeholder or empty parentheses, depending on
 * a master-list flag. Matching is layered: constructEquals needs the same keyword and type-equal
 * conditions, and typeEquals adds a type check on the conditions on top of that.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import java.util.ArrayList;
import java.util.List;

import matching.MatchingUtils;

import util.AbstractionsMasterList;

/* if condition
 * 
 * if (condition)
 */
public class If extends SemanticRepresentation {
	private static final long serialVersionUID = -1418014586129185411L;
	private static final String ACTION_KEYWORD = "if";
	
	private SemanticRepresentation condition;
	

		
	
	
	/**
	 * Only constructor. The condition starts null and must be set with setCondition before
	 * updateNestedAction or either equality check, since those dereference it.
	 */
	public If(Node astNode){
		super( astNode, ACTION_KEYWORD);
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
		// The key leaves out the condition, so every if shares the key "if".
		return super.getActionKeyword();
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		
		List<String> actions = new ArrayList<String>();
		
		// With the flag on the result is "if (condition)"; with it off the list stays empty and
		// the result is "if ()". The actual condition is never rendered here.
		if(AbstractionsMasterList.IS_REPLACE_CONDITION_WITH_GENERIC){
			actions.add("condition");
		}
				
			
		if(!actions.isEmpty()){
			abstractAction.append(actions.get(0));
			for(int i = 1; i < actions.size(); i++){
				abstractAction.append(", "+ actions.get(i));
			}
			
		}
				
		abstractAction.append(")");
		
		
		return abstractAction.toString();
	}
	
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// Matches the condition by AST node equality rather than by its rendered text.
		if(this.condition.getAstNode().equals(oldAction.getAstNode()))	this.condition = newAction;

	}

	@Override
	public boolean constructEquals(Object obj) {
		// must have the same nested operation
		if(super.constructEquals(obj)){
			If other = (If) obj;
			// The result depends on the condition's subclass; for example, a nested-flagged
			// DummyAction condition makes this false.
			return this.condition.typeEquals(other.condition);
		}
		else return false;	
	}
	
	@Override
	public boolean typeEquals(Object obj) {
		// Calls this class's constructEquals rather than the base one, so the condition is checked
		// twice: once by its own typeEquals and once through MatchingUtils.typeCheck.
		if(!constructEquals(obj)) return false;
		If other = (If) obj;
		return MatchingUtils.typeCheck(condition,other.condition);
	}
	

}
