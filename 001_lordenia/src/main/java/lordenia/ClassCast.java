/*
 * A cast, made of the target type and the cast expression, both filled in through setters after
 * construction.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import matching.MatchingUtils;

/*
 * Represents a class cast in Java
 * e.g., (String) x
 * where castingType: the type cast to. String in the example above
 * castExpr: the cast expression. x in the example above
 */
public class ClassCast extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "cast";

	private Type castingType;

	private SemanticRepresentation castExpr;

	public ClassCast(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}

	public Type getCastingType() {
		return castingType;
	}

	public void setCastingType(Type castingType) {
		this.castingType = castingType;
	}

	public SemanticRepresentation getCastExpr() {
		return castExpr;
	}

	public void setCastExpr(SemanticRepresentation castExpr) {
		this.castExpr = castExpr;
	}

	@Override
	public String getDetailedAction() {
		//<expr, type>
		return super.getActionKeyword() + " (" + castExpr + ", " + castingType + ")" ;
	}

	@Override
	public String getActionForLocalization() {
		// Casts to the same type give the same localization text whatever is being cast.
		return super.getActionKeyword() + "#" + castingType;
	}

	@Override
	public String getAbstractAction() {
		//<expr, type>
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		abstractAction.append(castExpr.getAbstractAction() + ", ");
		abstractAction.append(castingType.getAbstractAction());
		abstractAction.append(")");

		return abstractAction.toString();
	}

	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// Only the cast expression can be replaced; castingType keeps its value.
		if(this.castExpr.getAstNode().equals(oldAction.getAstNode()))
			castExpr = newAction;
	}

	@Override
	public boolean typeEquals(Object obj) {
		if(!super.constructEquals(obj))
			return false;
		ClassCast other = (ClassCast) obj;

		// The target types are compared with Type.equals, where a wildcard type equals any type,
		// while the expression goes through MatchingUtils.typeCheck.
		return this.castingType.equals(other.castingType) && MatchingUtils.typeCheck(castExpr, other.castExpr);
	}

}
