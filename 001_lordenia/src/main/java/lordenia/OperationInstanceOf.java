/*
 * Represents an instanceof test by the tested expression and the type it is checked against. The
 * renderings put the expression before the type, and the localization key keeps only the type.
 * Matching needs the same keyword, equal types and a type check on the two expressions.
 * updateNestedAction can swap in a newer representation for the expression.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

/*
 * Represents the instanceof operation in Java
 * e.g., x instanceof String
 * where expr: the tested expression. x in the example above
 * type: the type checked against. String in the example above
 */
public class OperationInstanceOf extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "instanceof";
	
	private Type type;
	
	private SemanticRepresentation expr;

		
	
	
	/**
	 * Leaves type and expr null. getAbstractAction, updateNestedAction and typeEquals dereference
	 * them.
	 */
	public OperationInstanceOf(Node astNode){
		super( astNode, ACTION_KEYWORD);
	}
	
	public OperationInstanceOf(Type type, SemanticRepresentation expr, Node astNode){
		this(astNode);
		this.type = type;
		this.expr = expr;
	}

	public Type  getType(){
		return type;
	}

	public void setType(Type  type) {
		this.type = type;
	}
	
	public SemanticRepresentation getExpr() {
		return expr;
	}

	public void setExpr(SemanticRepresentation expr) {
		this.expr = expr;
	}

	@Override
	public String getDetailedAction() {
		//<expr, type>
		return super.getActionKeyword() + " (" + expr + ", " +  type +")" ;
	}

	@Override
	public String getActionForLocalization() {
		// Gives "instanceof#" plus the type's string form, leaving out the expression.
		return super.getActionKeyword() + "#" + type;
	}

	@Override
	public String getAbstractAction() {
		//<expr, type>
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		
		// Produces "instanceof (<expr abstract>, <type abstract>)".
		abstractAction.append(expr.getAbstractAction() + ", ");
		abstractAction.append(type.getAbstractAction());
		
		abstractAction.append(")");

		return abstractAction.toString();
	}

	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		
		 // Matches the expression by AST node rather than by rendered text.
		 if(this.expr.getAstNode().equals(oldAction.getAstNode()))
			 expr = newAction;
	}

	@Override
	public boolean typeEquals(Object obj) {
		// Uses the inherited keyword check, so any object carrying the "instanceof" keyword
		// reaches the cast below.
		if(!constructEquals(obj))
			return false;
		OperationInstanceOf other = (OperationInstanceOf) obj;
		
		return this.type.equals(other.type) && MatchingUtils.typeCheck(expr, other.expr);
	}
	

}
