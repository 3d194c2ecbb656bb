/*
 * Models a method invocation as a caller, a method name and argument representations. The abstract
 * form includes the caller and argument abstractions only when the variable-with-type flag is set,
 * but it always keeps the method name and a bracketed argument list. Matching has two steps:
 * constructEquals needs the same keyword and an identical method name, then typeEquals type-checks
 * callers and arguments. The length check is relaxed when any argument on either side is a
 * Variable with a wildcard type. updateNestedAction swaps in newer representations for the caller
 * or for individual arguments.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import java.util.ArrayList;
import java.util.List;

import matching.MatchingUtils;

import util.AbstractionsMasterList;

/*
 * method call or invokation of method
 */
public class MethodCall extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "method";
	
	
	private SemanticRepresentation caller;
	
	private String name;
	
	private List<SemanticRepresentation> arguments;
	
	/**
	 * Leaves caller, name and arguments null. Rendering, updating and matching all dereference
	 * them, so set all three first.
	 */
	public MethodCall(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}
	
	/**
	 * Stores the list reference as passed, so replacements made by updateNestedAction change that
	 * same list.
	 */
	public  MethodCall(SemanticRepresentation caller, String name, List<SemanticRepresentation> arguments, Node astNode){
		this(astNode);
		this.caller = caller;
		this.name = name;
		this.arguments = arguments;
	}

	public SemanticRepresentation  getCaller(){
		return caller;
	}

	public void setCaller(SemanticRepresentation caller) {
		this.caller = caller;
	}
	
	public String  getName(){
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	public List<SemanticRepresentation> getArguments() {
		return arguments;
	}

	public void setArguments(List<SemanticRepresentation> arguments) {
		this.arguments = arguments;
	}

	@Override
	public String getDetailedAction() {
		//<caller, name, args>
		return super.getActionKeyword() + " (" + caller + ", " + name + ", " + arguments +")" ;
	}

	@Override
	public String getActionForLocalization() {
		// Keeps only the method name, "method#" followed by the name, so calls on different
		// callers or with different arguments share one key.
		return super.getActionKeyword() + "#" + name;
	}

	@Override
	public String getAbstractAction() {
		//<caller, methodName, args>
		StringBuilder abstractAction = new StringBuilder();
		abstractAction.append(super.getActionKeyword());
		abstractAction.append(" (");
	
		List<String> actions = new ArrayList<String>();
		// With the flag on the result is e.g. "method (<caller>, foo, [<arg1>, <arg2>])". With it
		// off it is "method (foo, [])", because the argument loop adds nothing either.
		if(AbstractionsMasterList.IS_REPLACE_VARIABLE_WITH_TYPE){
			actions.add(caller.getAbstractAction());
		}
		actions.add(this.name);
		
		List<String> args = new ArrayList<String>();
		
		for(SemanticRepresentation arg: arguments)
			if(AbstractionsMasterList.IS_REPLACE_VARIABLE_WITH_TYPE){
				
				
					args.add(arg.getAbstractAction());
			}
		// List.toString wraps the argument forms in brackets and separates them with ", ".
		actions.add(args.toString());
			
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
		
		// The caller is matched by AST node and arguments by equals (same class and detailed
		// text). Every equal argument is replaced, not just the first.
		if(this.caller.getAstNode().equals(oldAction.getAstNode()))
			this.caller = newAction;
		
		for(int i = 0; i < arguments.size(); i++)
			if(arguments.get(i).equals(oldAction)) arguments.set(i, newAction);

	}

	@Override
	public boolean constructEquals(Object obj) {
		if(super.constructEquals(obj)){
			MethodCall other = (MethodCall) obj;
			// Names are compared exactly, so calls to differently named methods never match.
			return this.name.equals(other.name);
		}
		else return false;
	}

	@Override
	public boolean typeEquals(Object obj) {
		if(!constructEquals(obj))
			return false;
		MethodCall other = (MethodCall) obj;
		
		if(!MatchingUtils.typeCheck(caller, other.caller))
			return false;
		
		// with a wildcard-typed argument only the common prefix of the argument lists is compared
		boolean isArgWildcard = false;
		List<SemanticRepresentation> allArgs = new ArrayList<SemanticRepresentation>();
		allArgs.addAll(arguments);
		allArgs.addAll(other.arguments);
		// Scans both argument lists, and one wildcard-typed Variable on either side is enough to
		// set the flag.
		for(SemanticRepresentation sr: allArgs)
			if(sr instanceof Variable){
				if(((Variable) sr).getType().isWildcard()){
					isArgWildcard = true;
					break;
				}
			}
		if(isArgWildcard){
			// Walks only up to the shorter length; e.g. 2 arguments against 3 compares positions 0
			// and 1 and ignores the third.
			for(int i = 0; i < arguments.size() && i < other.arguments.size(); i++){
				if(!MatchingUtils.typeCheck(arguments.get(i), other.arguments.get(i)))
					return false;
			}
		}else{
			// Without a wildcard the counts must agree, so 2 arguments against 3 fails at once.
			if(arguments.size()!= other.arguments.size())
				return false;
			for(int i = 0; i < arguments.size(); i++){
				if(!MatchingUtils.typeCheck(arguments.get(i), other.arguments.get(i)))
					return false;
			}
		}
		
		return true;
	}

	


}
