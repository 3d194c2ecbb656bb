/*
 * Stands for a piece of code kept only as raw text, optionally flagged as a nested action. The
 * flag decides whether the renderings show the text or a placeholder, and it also decides whether
 * the object can type-match at all.
 */
package lordenia;

import com.github.javaparser.ast.Node;

public class DummyAction extends SemanticRepresentation {
	private static final String ACTION_KEYWORD = "dummy";
	
	private String text;
	private boolean isNestedAction;

	/**
	 * Private base constructor that leaves the text unset; the public constructor chains here and
	 * then fills both fields.
	 */
	private DummyAction(Node astNode){
		super(astNode, ACTION_KEYWORD);
	}

	public DummyAction(String text, boolean isNestedAction, Node astNode){
		this(astNode);
		this.text = text;
		this.isNestedAction = isNestedAction;

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isNestedAction() {
		return isNestedAction;
	}

	public void setNestedAction(boolean isNestedAction) {
		this.isNestedAction = isNestedAction;
	}

	@Override
	public String getDetailedAction() {
		// Marks a nested dummy so it stays distinct from a plain one with the same text, e.g.
		// "<<NESTED:foo>>" versus "foo".
		if(isNestedAction)
			return "<<NESTED:" + text + ">>";
		else
			return text;
	}

	@Override
	public String getActionForLocalization() {
		return text;
	}

	@Override
	public String toString() {
		return getDetailedAction();
	}

	@Override
	public String getAbstractAction() {
		StringBuilder abstractAction = new StringBuilder();

		// Drops the text for nested actions, so every nested dummy has the same abstract form
		// "<<NESTED>>".
		if(this.isNestedAction){
			abstractAction.append("<<NESTED>>");
			
		}
		else{
			
			abstractAction.append(text);
		}

		return abstractAction.toString();
	}

	public void updateNestedAction(SemanticRepresentation oldAction,
			SemanticRepresentation newAction) {

	}

	@Override
	public boolean typeEquals(Object obj) {
		// A non-nested dummy matches any object without checking its class or keyword.
		if(isNestedAction) return false; // cannot compare non-leaf nodes of different subtress
		
		return true;
		
	}
	



}
