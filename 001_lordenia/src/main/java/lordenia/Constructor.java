/*
 * Object or array creation, made of the created type and its argument list, both filled in through
 * setters after construction.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import java.util.ArrayList;
import java.util.List;

import matching.MatchingUtils;

import util.AbstractionsMasterList;

/*
 * object or array creation, e.g., new Foo(a, b) or new int[]{1, 2}
 */
public class Constructor extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "new";

	private Type classType;

	/**
	 * Positional: typeEquals compares arguments index by index.
	 */
	private List<SemanticRepresentation> arguments;

	public Constructor(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}

	public Type getClassType() {
		return classType;
	}

	public void setClassType(Type classType) {
		this.classType = classType;
	}

	public List<SemanticRepresentation> getArguments() {
		return arguments;
	}

	public void setArguments(List<SemanticRepresentation> arguments) {
		this.arguments = arguments;
	}

	@Override
	public String getDetailedAction() {
		//<type, args>
		return super.getActionKeyword() + " (" + classType + ", " + arguments + ")" ;
	}

	@Override
	public String getActionForLocalization() {
		// Keyword and type only, so calls with different arguments share this text.
		return super.getActionKeyword() + "#" + classType;
	}

	@Override
	public String getAbstractAction() {
		//<type, args>
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
		abstractAction.append(classType.getAbstractAction());

		List<String> args = new ArrayList<String>();
		// When IS_REPLACE_VARIABLE_WITH_TYPE is false, nothing is added and the arguments print as
		// [].
		for(SemanticRepresentation arg: arguments)
			if(AbstractionsMasterList.IS_REPLACE_VARIABLE_WITH_TYPE)
				args.add(arg.getAbstractAction());
		abstractAction.append(", " + args);
		abstractAction.append(")");

		return abstractAction.toString();
	}

	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
		// Arguments are matched by equals on the whole representation, not by AST node as in the
		// other node types, and every equal argument is replaced.
		for(int i = 0; i < arguments.size(); i++)
			if(arguments.get(i).equals(oldAction)) arguments.set(i, newAction);
	}

	@Override
	public boolean typeEquals(Object obj) {
		if(!super.constructEquals(obj))
			return false;
		Constructor other = (Constructor) obj;

		// Different types or argument counts end the check before any argument is compared.
		if(!this.classType.equals(other.classType) || arguments.size() != other.arguments.size())
			return false;
		for(int i = 0; i < arguments.size(); i++){
			if(!MatchingUtils.typeCheck(arguments.get(i), other.arguments.get(i)))
				return false;
		}
		return true;
	}

}
