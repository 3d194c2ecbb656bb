/*
 * Registers variables and gives each newly added one a sequential abstract name: "$v1", "$v2"… for
 * ordinary variables and "$t1", "$t2"… for temporary ones. All state is static, so constructing an
 * instance resets the list and both counters for every caller. An instance must be constructed
 * before any static method is used.
 */
package lordenia;

import java.util.ArrayList;
import java.util.List;

public class VariableLookup {

	private static List<Variable> lookup;
	private static int varCount;
	private static int tempCount;

	public VariableLookup() {
		lookup = new ArrayList<Variable>();
		varCount = 1;
		tempCount = 1;
	}

	public static List<Variable> getLookup() {
		return lookup;
	}

	public static boolean addVariable(Variable v) {
		// Duplicates are judged by Variable.equals, so a rejected variable gets no name and uses
		// up no counter value.
		if (!lookup.contains(v)) {
			v.setAbstractName(generateAbstractName(v.getActualName(), false));
			lookup.add(v);
			return true;
		}
		return false;
	}

	public static boolean addTempVariable(Variable v) {
		if (!lookup.contains(v)) {
			v.setAbstractName(generateAbstractName(v.getActualName(), true));
			lookup.add(v);
			return true;
		}
		return false;
	}

	public static Variable getVariableByActualName(String actualName) {
		for (Variable v : lookup) {
			if (actualName.equals(v.getActualName())) {
				return v;
			}
		}
		return null;
	}

	private static String generateAbstractName(String actualName,
			boolean isTempVar) {
		// With varCount 3 and tempCount 1, a temporary call returns "$t1" and leaves varCount at
		// 3.
		String abstractName = "$v" + varCount;
		if (isTempVar) {
			abstractName = "$t" + tempCount;
			tempCount++;
		} else {
			varCount++;
		}
		return abstractName;
	}

}
