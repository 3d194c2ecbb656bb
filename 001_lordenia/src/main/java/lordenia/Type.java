package lordenia;

import java.io.Serializable;

import util.CollectionsMasterList;
import util.PrimitivesMasterList;
import util.Util;

/**
 * Type name reduced to a coarse category, computed lazily and cached until setOriginalType.
 */
public class Type implements Serializable {

	/**
	 * @uml.property name="serialVersionUID"
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @uml.property name="originalType"
	 */
	private String originalType;

	private String abstractedType;

	private boolean isComputationsDone = false;

	public Type() {

	}

	public Type(String type) {
		this();
		this.originalType = type;
	}

	/**
	 * Getter of the property <tt>originalType</tt>
	 * 
	 * @return Returns the abstracted type.
	 * @uml.property name="originalType"
	 */
	public String getOriginalType() {
		// Returns the abstracted form, not the raw string given to the constructor or setter.
		return getAbstractedType();
	}

	/**
	 * Setter of the property <tt>originalType</tt>
	 * 
	 * @param originalType
	 *            The originalType to set.
	 * @uml.property name="originalType"
	 */
	public void setOriginalType(String originalType) {
		this.originalType = originalType;
		// Clears the cache so the next read recomputes from the new value.
		isComputationsDone = false;
	}

	public String getAbstractedType() {
		doComputations();
		return abstractedType;
	}

	/**
	 * Needs originalType to be non-null.
	 */
	public boolean isUnknown() {
		return originalType.equals("?");
	}

	/**
	 * An array suffix is stripped, the base is classified, then the suffix is put back. For
	 * example "Foo[]" becomes "appClass[]" if Foo is in none of the lists. Collections are checked
	 * first and win over the other lists. "?" and the wildcard marker are kept as they are.
	 */
	private void doComputations() {
		if (!isComputationsDone) {
			abstractedType = originalType;
			boolean isArray = abstractedType
					.endsWith("[]");
			if (isArray)
				abstractedType = abstractedType.replace(
						"[]", "");
			if (computeCollectionsType()) {
				abstractedType = "CollectionOrArray";
			} else if (!computeJavaNativeType() && !computeAndroidNativeType()
					&& !computePrimitiveType()
					&& !abstractedType.equals("?") && !isWildcard()) {
				abstractedType = "appClass";
			}
			if (isArray)
				abstractedType = abstractedType + "[]";
		}
		isComputationsDone = true;
	}

	/**
	 * These checks also strip generic arguments from abstractedType as they run, so later checks
	 * see the bare name.
	 */
	private boolean computeJavaNativeType() {
		// If the type is generic then remove the generic part of the type
		abstractedType = abstractedType.replaceAll("<.*>", "");
		return Util.isJDKClass(abstractedType);
	}

	private boolean computeAndroidNativeType() {
		// If the type is generic then remove the generic part of the type
		abstractedType = abstractedType.replaceAll("<.*>", "");
		return Util.isAndroidClass(abstractedType);
	}

	private boolean computeCollectionsType() {
		abstractedType = abstractedType.replaceAll("<.*>", "");
		return abstractedType
				.equalsIgnoreCase("CollectionOrArray")
				|| CollectionsMasterList.COLLECTION_CLASSES
						.contains(abstractedType);
	}

	private boolean computePrimitiveType() {
		return PrimitivesMasterList.PRIMITIVE_TYPES.contains(abstractedType);
	}

	public String getAbstractAction() {
		return getAbstractedType();
	}

	/**
	 * True before the first computation, when abstractedType is still null.
	 */
	public boolean isWildcard() {
		if (abstractedType==null)
			return true;
		return abstractedType.startsWith("_WILDCARD_");
	}

	@Override
	public int hashCode() {
		// Hashes the raw type, while equals compares abstracted forms.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((originalType == null) ? 0 : originalType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Type other = (Type) obj;
		String thisObjType = getAbstractedType();
		String otherObjType = other.getAbstractedType();
		if (thisObjType == null) {
			if (otherObjType != null)
				return false;
		} else if (!thisObjType.equals("_WILDCARD_")
				&& !otherObjType.equals("_WILDCARD_")) {
			// An unknown type "?" matches any type.
			if (isUnknown() || other.isUnknown()) {
				return true;
			} else if (!getAbstractedType().equals(other.getAbstractedType())) {
				// A primitive type matches its boxed counterpart
				if (isEquivalent(thisObjType, otherObjType, "int", "Integer")
						|| isEquivalent(thisObjType, otherObjType, "char",
								"Character")
						|| isEquivalent(thisObjType, otherObjType, "boolean",
								"Boolean")
						|| isEquivalent(thisObjType, otherObjType, "short",
								"Short")
						|| isEquivalent(thisObjType, otherObjType, "long",
								"Long")
						|| isEquivalent(thisObjType, otherObjType, "float",
								"Float")
						|| isEquivalent(thisObjType, otherObjType, "double",
								"Double")
						|| isEquivalent(thisObjType, otherObjType, "byte",
								"Byte")) {
					return true;
				} else
					return false;
			}
		} else {
			// A wildcard or not-yet-computed type matches anything. Otherwise the match is a
			// substring containment of one type in the other.
			if (isWildcard() || other.isWildcard())
				return true;
			else if (thisObjType != null) {
				return thisObjType.contains(otherObjType);
			} else if (otherObjType != null) {
				return otherObjType.contains(thisObjType);
			}
		}

		return true;
	}

	private boolean isEquivalent(String type1, String type2, String val1,
			String val2) {
		// Symmetric, so "int" against "Integer" and "Integer" against "int" both match.
		if ((type1.equals(val1) && type2.equals(val2))
				|| (type1.equals(val2) && type2.equals(val1))) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return getAbstractedType();
	}

}
