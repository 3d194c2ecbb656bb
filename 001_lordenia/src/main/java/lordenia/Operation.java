/*
 * Represents an operator applied to a list of operand representations. The abstract form always
 * shows the operator and a bracketed operand list, which is filled only when the
 * variable-with-type flag is set. constructEquals matches two operations with the same operator
 * unless it is "ASSIGN", and treats any two operators containing "EQUALS" as equal. typeEquals
 * rejects every input, and updateNestedAction replaces operands by equality.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.AbstractionsMasterList;

/*
 * Represents operations appearing in method body
 */
public class Operation extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "operation";
	private String operator;
	
	private List<SemanticRepresentation> operands;

	private static Logger logger = LogManager.getLogger(Operation.class);

	/**
	 * Leaves operator and operands null; set both before rendering, updating or matching.
	 */
	public Operation(Node astNode){
		super( astNode, ACTION_KEYWORD);
	}
	
	public Operation(String operator, List<SemanticRepresentation> operands, Node astNode){
		this(astNode);
		this.operator = operator;
		this.operands = operands;
	}
	
	
	public String getOperator(){
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
	
	
	public List<SemanticRepresentation> getOperands() {
		return operands;
	}

	public void setOperands(List<SemanticRepresentation> operands) {
		this.operands = operands;
	}

	
	
	@Override
	public String getDetailedAction() {
		return super.getActionKeyword() + " (" + operator + ", " + operands + ")" ;
	}

	@Override
	public String getActionForLocalization() {
		// Appends a trailing "#" and then cuts at its last occurrence, e.g. operator "ASSIGN"
		// gives "operation#ASSIGN#" and then "operation#ASSIGN".
		String s = super.getActionKeyword() + "#" + operator + "#";
		
		s = s.substring(0,s.lastIndexOf("#"));
		return s;
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		
		List<String> actions = new ArrayList<String>();
		

		actions.add(this.operator);
		List<String> ops = new ArrayList<String>();
		
		// With the flag on the result is e.g. "operation (ASSIGN, [<a>, <b>])"; with it off it is
		// "operation (ASSIGN, [])".
		for(SemanticRepresentation arg: operands)
			if(AbstractionsMasterList.IS_REPLACE_VARIABLE_WITH_TYPE)
				ops.add(arg.getAbstractAction());
		actions.add(ops.toString());		
		if(!actions.isEmpty()){
			abstractAction.append(actions.get(0));
			for(int i = 1; i < actions.size(); i++){
				abstractAction.append(", "+ actions.get(i));
			}
			
		}
				
		abstractAction.append(")");
		
		return abstractAction.toString();
	}

	/**
	 * Operands are matched with equals (same class and detailed text), and every match is replaced
	 * in the list held since construction.
	 */
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		
		// update the operand
		for(int i = 0; i < operands.size(); i++)
			if(operands.get(i).equals(oldAction))
				operands.set(i, newAction);

	}
	
	@Override
	public boolean constructEquals(Object obj) {
		if(super.constructEquals(obj)){
			Operation other = (Operation) obj;
			
			
			// Excludes ASSIGN from the same-operator rule, so two assignments never
			// construct-match, while any other identical operator strings do.
			if(!this.operator.equals("ASSIGN") && this.operator.equals(other.getOperator()))
				return true;
			// Any two operators whose names contain "EQUALS" match each other even when they
			// differ.
			if(this.operator.contains("EQUALS") && other.operator.contains("EQUALS"))
				return true;
			
		
		}
			
		return false;
		
		
			
	}

	@Override
	public boolean typeEquals(Object obj) {
		
		// Returns false for every input, which also makes an If or Loop whose condition is an
		// Operation fail constructEquals.
		return false;
	}

	
	

}
