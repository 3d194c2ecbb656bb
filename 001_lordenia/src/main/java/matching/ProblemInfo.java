/*
 * Immutable holder for one problem's class source, instance string and failing line, where
 * PatternSolver compares the begin lines of mapped code nodes against the failing line.
 */
package matching;

public class ProblemInfo {
	private final String WHOLE_CLASS_CODE;
	private final String GITHUB_INSTANCE;
	private final int FAILING_LINE;
	
	public ProblemInfo(String code, String github, int line) {
		this.WHOLE_CLASS_CODE = code;
		this.GITHUB_INSTANCE = github;
		this.FAILING_LINE = line;
	}

	public String getCode() {
		return WHOLE_CLASS_CODE;
	}

	public String getInstance() {
		return GITHUB_INSTANCE;
	}

	public int getFailingLine() {
		return FAILING_LINE;
	}
}
