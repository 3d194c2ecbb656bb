/*
 * Abstract base for representations of code constructs. Each carries its AST node, a fixed keyword
 * supplied by the subclass, and a failing-node flag. Subclasses supply three renderings, a hook
 * for replacing nested actions and a type match. Equality and hashing rest on the detailed
 * rendering, so two objects of one class are equal exactly when their detailed strings are equal.
 */
package lordenia;

import com.github.javaparser.ast.Node;

import java.io.Serializable;

public abstract class SemanticRepresentation implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so after deserialization this node is null, yet the subclass updates that compare
	 * AST nodes need it.
	 */
	private transient Node astNode;
	private String actionKeyword;

	/**
	 * Starts false in the constructor and changes only through the setter. It plays no part in
	 * equality.
	 */
	private boolean isFailingNode;
	
	public boolean isFailingNode() {
		return isFailingNode;
	}

	public void setFailingNode(boolean b) {
		isFailingNode = b;
	}
	
	public Node getAstNode(){
		return this.astNode;
	}
	
	public String getActionKeyword(){
		return this.actionKeyword;
	}
	
	public SemanticRepresentation(Node astNode, String actionKeyword){
		this.astNode = astNode;
		this.actionKeyword = actionKeyword;
		isFailingNode  = false;
		
	}
	
	/* return true if the super-action (keyword of the action) of two actions are the same
	 * 
	 */
	public boolean constructEquals(Object obj){
		// Also returns false for null, since instanceof is false for null.
		if(! (obj instanceof SemanticRepresentation))
			return false;			
		
		// Compares only keywords, e.g. any two "loop" objects pass here whatever their conditions.
		return actionKeyword.equals(((SemanticRepresentation) obj).getActionKeyword());				
		
	}
	
	public abstract String getDetailedAction();
	public abstract String getActionForLocalization();
	public abstract String getAbstractAction();
	// replace a nested action by a new one
	public abstract void updateNestedAction(SemanticRepresentation oldAction, SemanticRepresentation newAction);
	
	public abstract boolean typeEquals(Object obj);
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equals 31 plus the detailed string's hash, or 31 when that string is null, which keeps
		// it in line with what equals compares.
		result = prime
				* result
				+ ((getDetailedAction() == null) ? 0 : getDetailedAction().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so different subclasses are never equal even with the
		// same detailed text.
		if (getClass() != obj.getClass())
			return false;
		SemanticRepresentation other = (SemanticRepresentation) obj;
		if (getDetailedAction() == null) {
			if (other.getDetailedAction() != null)
				return false;
		} else if (!getDetailedAction().equals(other.getDetailedAction()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return this.getDetailedAction();
	}
	
}
