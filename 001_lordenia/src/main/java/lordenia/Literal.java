/*
 * Holds a constant's type and its value as a string. The abstract form is just the type's abstract
 * rendering, so all literals of one type share it whatever their value. Matching compares keywords
 * and then the types with equals.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import util.AbstractionsMasterList;

public class Literal extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "literal";
	
	private Type type;
	
	private String value;
	
		
	
	
	public Literal(Node astNode){
		super( astNode, ACTION_KEYWORD);
	}
	
	public Literal(Type type, String value, Node astNode){
		this(astNode);
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String getDetailedAction() {
		//<Type, value>
		return super.getActionKeyword() + " (" + type + ", " + value + ")" ;
	}


	@Override
	public String getActionForLocalization() {
		// The key is "literal" alone; type and value are left out.
		return super.getActionKeyword();
	}
	
	@Override
	public String toString() {
		return getDetailedAction();
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();
		// Neither the keyword nor the value appears, so a literal renders exactly as its type
		// does.
		abstractAction.append(this.type.getAbstractAction());
		
		if(AbstractionsMasterList.IS_REPLACE_CONSTANT_VALUE_WITH_GENERIC) {}
				
		
		
		
		return abstractAction.toString();
	}
	
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {

	}

	@Override
	public boolean typeEquals(Object obj) {
		if(!super.constructEquals(obj))
			return false;
		Literal other = (Literal) obj;
		// Relies on Type.equals and ignores the value, so two different constants of equal type
		// match.
		return this.type.equals(other.type);
	}
	

}
