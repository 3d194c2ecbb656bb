package lordenia;

import com.github.javaparser.ast.Node;

import java.util.ArrayList;
import java.util.List;

import util.AbstractionsMasterList;

/**
 * A variable use: real name, generated abstract name, its type, and the ids of the nodes that use
 * it.
 */
public class Variable extends SemanticRepresentation {

	/**
	 * @uml.property name="actualName"
	 */
	private String actualName;

	/**
	 * @uml.property name="abstractName"
	 */
	private String abstractName;

	/**
	 * @uml.property name="type"
	 * @uml.associationEnd
	 */
	private Type type;

	/**
	 * @uml.property name="isTempVar"
	 */
	private boolean isTempVar;

	/**
	 * @uml.property name="varUseNodeIds"
	 */
	private List<Integer> varUseNodeIds;

	private Variable(Node astNode, boolean isTempVar) {
		// Variables have no action keyword.
		super(astNode, "");
		this.isTempVar = isTempVar;
		this.varUseNodeIds = new ArrayList<Integer>();
	}

	public Variable(String actualName, Type type, Node astNode,
			boolean isTempVar) {
		this(astNode, isTempVar);
		this.actualName = actualName;
		this.type = type;
	}

	/**
	 * Getter of the property <tt>actualName</tt>
	 * 
	 * @return Returns the actualName.
	 * @uml.property name="actualName"
	 */
	public String getActualName() {
		return actualName;
	}

	/**
	 * Setter of the property <tt>actualName</tt>
	 * 
	 * @param actualName
	 *            The actualName to set.
	 * @uml.property name="actualName"
	 */
	public void setActualName(String actualName) {
		this.actualName = actualName;
	}

	/**
	 * Getter of the property <tt>abstractName</tt>
	 * 
	 * @return Returns the abstractName.
	 * @uml.property name="abstractName"
	 */
	public String getAbstractName() {
		return abstractName;
	}

	/**
	 * Setter of the property <tt>abstractName</tt>
	 * 
	 * @param abstractName
	 *            The abstractName to set.
	 * @uml.property name="abstractName"
	 */
	public void setAbstractName(String abstractName) {
		this.abstractName = abstractName;
	}

	/**
	 * Getter of the property <tt>type</tt>
	 * 
	 * @return Returns the type.
	 * @uml.property name="type"
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Setter of the property <tt>type</tt>
	 * 
	 * @param type
	 *            The type to set.
	 * @uml.property name="type"
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Getter of the property <tt>isTempVar</tt>
	 * 
	 * @return Returns the isTempVar.
	 * @uml.property name="isTempVar"
	 */
	public boolean isTempVar() {
		return isTempVar;
	}

	/**
	 * Getter of the property <tt>varUseNodeIds</tt>
	 * 
	 * @return Returns the varUseNodeIds.
	 * @uml.property name="varUseNodeIds"
	 */
	public List<Integer> getVarUseNodeIds() {
		return varUseNodeIds;
	}

	public void addVarUse(int nodeId) {
		varUseNodeIds.add(nodeId);
	}

	@Override
	public String getDetailedAction() {
		// Needs type to be non-null, as do getActionForLocalization and toString.
		return actualName + ", " + abstractName + ", " + type.getOriginalType();
	}

	@Override
	public String getActionForLocalization() {
		return type.getOriginalType();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((actualName == null) ? 0 : actualName.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof Variable) {
			Variable other = (Variable) obj;
			// A null name never compares equal, not even to the same object, so such variables are
			// always added again to the lookup.
			if (this.actualName == null || other.actualName == null)
				return false;
			if (!this.actualName.equals(other.actualName))
				return false;
			if (this.type == null || other.type == null)
				return false;
			if (!this.type.equals(other.type))
				return false;

			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return abstractName + ":" + type.getOriginalType();
	}

	@Override
	public String getAbstractAction() {

		// Which parts appear depends on global flags. With both on the result is, for example,
		// "$v1:appClass"; with neither it is "".
		List<String> actions = new ArrayList<String>();

		if (AbstractionsMasterList.IS_KEEP_VARIABLE_NAME) {
			actions.add(abstractName);
		}
		// The type is kept only when both flags are set.
		if (AbstractionsMasterList.IS_KEEP_TYPE
				&& AbstractionsMasterList.IS_REPLACE_SPECIFIC_TYPE_WITH_GENERIC_TYPE) {
			actions.add(type.getAbstractAction());
		}

		StringBuilder abstractAction = new StringBuilder();
		if (!actions.isEmpty()) {
			abstractAction.append(actions.get(0));
			for (int i = 1; i < actions.size(); i++)
				abstractAction.append(":" + actions.get(i));
		}
		return abstractAction.toString();
	}

	@Override
	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {
	}

	@Override
	public boolean typeEquals(Object obj) {

		if (!super.constructEquals(obj))
			return false;

		Variable other = (Variable) obj;

		// Needs this.type to be non-null; Type.equals applies its unknown, wildcard and boxing
		// rules.
		return this.type.equals(other.type);
	}

}
