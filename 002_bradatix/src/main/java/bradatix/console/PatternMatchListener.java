/*
 * Turns each console match of the stack-frame pattern into a MaestroHyperlink on the console
 * remembered by connect, which must run before any match is reported.
 */
package bradatix.console;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * コンソールの行番号解析処理はHyperlink(実際にはMaestroHyperlink)に任せており、
 * ここではコンソールへのリスナー追加部分が伝われば良い。
 */
public class PatternMatchListener implements IPatternMatchListener {
	TextConsole console = null;

	/**
	 * コンソールを記録する。
	 * 
	 * @param console
	 *            現在開いているコンソール
	 */
	public void connect(TextConsole console) {
		this.console = console;
	}

	public void disconnect() {
	}

	/**
	 * Stacktraceのチェック式に一致する箇所が見つかった際に呼ばれる。 当メソッド内部でMaestroHyperlinkをインスタンス化する。
	 * 
	 * @param event
	 *            チェック式にてマッチした箇所
	 */
	public void matchFound(PatternMatchEvent event) {
		try {
			String text = this.console.getDocument().get(event.getOffset(),
					event.getLength());
			MaestroHyperlink hyperlink = new MaestroHyperlink(this.console);
			// Skips the leading "at " and stops before "(": for "at com.a.B.run(B.java:42)" the
			// "(" is at index 14, so the link spans 11 characters, "com.a.B.run".
			this.console.addHyperlink(hyperlink, event.getOffset() + 3,
					text.indexOf("(") - 3);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stacktraceのチェック式。これに一致すると、 MaestroHyperlinkをインスタンス化しに行く。
	 */
	public String getPattern() {
		// Matches "at " followed by a non-blank name and a parenthesised ".java" location, such as
		// "at com.a.B.run(B.java:42)".
		return "at \\S*\\(\\w*\\.java\\S*\\)";
	}

	public int getCompilerFlags() {
		return 0;
	}

	public String getLineQualifier() {
		return null;
	}

}
