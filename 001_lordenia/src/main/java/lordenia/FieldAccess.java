/*
 * Models reading a field through a caller expression, where both the caller and the field name are
 * themselves representations. The abstract rendering includes the caller only when the
 * variable-with-type flag in the master list is set. updateNestedAction lets the caller or the
 * name be replaced by a newer representation after construction. Type matching requires the same
 * keyword and then type-checks caller and name pairwise.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import java.util.ArrayList;
import java.util.List;

import matching.MatchingUtils;

import util.AbstractionsMasterList;

/*
 * field access on a caller
 */
public class FieldAccess extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "fieldAccess";
	
	
	private SemanticRepresentation caller;
	
	private SemanticRepresentation name;
	
	/**
	 * Leaves caller and name null. getAbstractAction calls methods on name, and on caller when the
	 * flag is set, so both must be set first.
	 */
	public FieldAccess(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}
	
	public  FieldAccess(SemanticRepresentation caller, SemanticRepresentation name, Node astNode){
		this(astNode);
		this.caller = caller;
		this.name = name;

	}

	public SemanticRepresentation  getCaller(){
		return caller;
	}

	public void setCaller(SemanticRepresentation caller) {
		this.caller = caller;
	}
	
	public SemanticRepresentation  getName(){
		return name;
	}

	public void setName(SemanticRepresentation  name) {
		this.name = name;
	}
	
	
	@Override
	public String getDetailedAction() {
		//<caller, name>
		return super.getActionKeyword() + " (" + caller + ", " + name + ")" ;
	}

	@Override
	public String getActionForLocalization() {
		// Keeps only the field name, "fieldAccess#" plus the name's string form, so accesses
		// through different callers share one key.
		return super.getActionKeyword() + "#" + name;
	}

	@Override
	public String getAbstractAction() {
		//<caller, name>
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
	
		List<String> actions = new ArrayList<String>();
		// With the flag on the result is e.g. "fieldAccess (<caller abstract>, <name abstract>)";
		// with it off, only the name's abstract form appears between the parentheses.
		if(AbstractionsMasterList.IS_REPLACE_VARIABLE_WITH_TYPE){
			actions.add(caller.getAbstractAction());
		}
		actions.add(name.getAbstractAction());
		
		// Joins the entries with ", " so that the first one gets no leading separator.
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
		
		// The caller is matched by its AST node, so a replacement built for the same syntax node
		// is swapped in even if its rendering differs. The name is matched with equals instead,
		// which means same class and same detailed text.
		if(this.caller.getAstNode().equals(oldAction.getAstNode()))
			this.caller = newAction;
		
		if(this.name.equals(oldAction)) this.name = newAction;
		

	}

	@Override
	public boolean typeEquals(Object obj) {
		if(!super.constructEquals(obj))
			return false;
		FieldAccess other = (FieldAccess) obj;
		
		return MatchingUtils.typeCheck(caller, other.caller) && MatchingUtils.typeCheck(name, other.name);
	}

}
