/*
 * Adds console hyperlinks on Java stack-trace frames. Clicking one opens the frame's source line
 * and passes the exception name found in the console, the line and the editor to
 * MaestroHandler.executeFromConsole. linkActivated handles a clicked frame. startOnePushSearch
 * scans the whole console for the last exception line and the first frame after it whose type is
 * workspace source. Both hand a type name and line to the inherited startSourceSearch.
 * processSearchResult overrides the parent's result handler and calls getExceptionName, which
 * scans upward from the shared consoleLineNumber field, so that field must be set before a result
 * is processed.
 */
package bradatix.console;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bradatix.handlers.MaestroHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jdt.internal.debug.ui.actions.OpenTypeAction;
import org.eclipse.jdt.internal.debug.ui.console.ConsoleMessages;
import org.eclipse.jdt.internal.debug.ui.console.JavaStackTraceHyperlink;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings({ "rawtypes", "restriction" })
public class MaestroHyperlink extends JavaStackTraceHyperlink {
	// Zero-based console line that getExceptionName scans upward from; set to the clicked link's
	// line by linkActivated and to the last line read by getString.
	private int consoleLineNumber;

	public MaestroHyperlink(TextConsole console) {
		super(console);
	}

	// Returns the text of a zero-based console line without its delimiter, or an empty string when
	// the line is out of range; it also records that line in consoleLineNumber, so the last call
	// decides where getExceptionName starts.
	private String getString(int lineNumber) {
		String line = "";
		try {
			this.consoleLineNumber = lineNumber;
			IDocument document = getConsole().getDocument();
			IRegion lineInformation;
			lineInformation = document.getLineInformation(lineNumber);
			int lineOffset = lineInformation.getOffset();
			line = document.get(lineOffset, lineInformation.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return line;
	}

	public void startOnePushSearch() {
		// A dot must come before the name, so "java.lang.IllegalStateException: boom" matches with
		// group 1 "IllegalStateException", while a line holding only a bare simple name does not.
		String exceptionRegex = ".*\\.(\\w+Exception).*";
		Pattern exceptionPattern = Pattern.compile(exceptionRegex);
		Shell shell = Display.getDefault().getActiveShell();

		try {
			IDocument document = getConsole().getDocument();
			int lineNumber = document.getNumberOfLines();

			/*
			 * 例外名のチェック Check exception name
			 */
			boolean hasException = false;
			while (lineNumber > 0) {
				lineNumber--;

				String line = getString(lineNumber);

				// ログシートから、例外名を探す。
				Matcher matcher = exceptionPattern.matcher(line);
				if (matcher.matches()) {
					hasException = true;
					break;
				}
			}
			if (!hasException) {
				MessageDialog.openInformation(shell,
						"Maestro StackOverflow Search",
						"コンソール内でExceptionが見つかりませんでした。\nException name not found in the console");
				return;
			}

			/*
			 * 行番号のチェック Check line number of console
			 */
			boolean hasLine = false;
			// Walks down from the exception line to the end; each line read updates
			// consoleLineNumber, so the frame finally chosen is the line getExceptionName later
			// scans up from.
			while (lineNumber + 1 < document.getNumberOfLines()) {
				lineNumber++;

				String line = getString(lineNumber);

				// ログシートから、クラス名、行番号を取得する。
				int linkEnd = line.indexOf(')');
				int linkStart = line.indexOf("at ");
				// For "\tat com.a.B.run(B.java:42)" this yields "com.a.B.run(B.java:42)", the same
				// form getLinkText gives for a clicked link; a line without "at " is taken from
				// its start.
				String linkText = line.substring(linkStart == -1 ? 0 : linkStart + 3, linkEnd + 1);
				String typeName = getTypeName(linkText);
				Object result = null;
				try {
					result = OpenTypeAction.findTypeInWorkspace(typeName, false);
				} catch (CoreException e) {
					e.printStackTrace();
				}

				/*
				 * プロジェクト内のクラスが見つかったかのチェック Check file in workspace
				 */
				if (result != null && result instanceof SourceType) {
					hasLine = true;
					this.startSourceSearch(typeName, getLineNumber(linkText));
					break;
				}
			}

			if (!hasLine) {
				MessageDialog.openInformation(shell,
						"Maestro StackOverflow Search",
						"どの行番号で検索すればよいか分かりませんでした。\nLine number not found in the console");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * コンソールで見つかったSTACKTRACE行がクリックされた際、 本メソッドが呼ばれる。 検索用クエリの生成、コンソールから処理の依頼を行う。
	 * When console line clicked, this method is called.
	 * Query generating for search, request of processing.
	 */
	public void linkActivated() {
		String typeName = "";
		int lineNumber = 0;
		try {
			IDocument document = getConsole().getDocument();
			IRegion region = getConsole().getRegion(this);
			int regionOffset = region.getOffset();
			// Records the link's line so getExceptionName looks for the exception in the lines
			// above the clicked frame.
			this.consoleLineNumber = document.getLineOfOffset(regionOffset);
			String linkText = getLinkText();
			typeName = getTypeName(linkText);
			lineNumber = getLineNumber(linkText);
		} catch (CoreException e1) {
			ErrorDialog.openError(JDIDebugUIPlugin.getActiveWorkbenchShell(),
					ConsoleMessages.JavaStackTraceHyperlink_Error,
					ConsoleMessages.JavaStackTraceHyperlink_Error,
					e1.getStatus());
			return;
		} catch (BadLocationException e2) {
			e2.printStackTrace();
		}

		this.startSourceSearch(typeName, lineNumber);
	}

	protected String getExceptionName() {
		String result = "";
		int lineNumber = this.consoleLineNumber;
		String regex = ".*\\.(\\w+Exception).*";
		Pattern pattern = Pattern.compile(regex);

		// Decrements before reading, so the frame line itself is skipped; when consoleLineNumber
		// is 0 nothing is read and the empty result shows the dialog.
		while (lineNumber > 0) {
			lineNumber--;

			String line = getString(lineNumber);

			// ログシートから、例外名を取得する。
			Matcher matcher = pattern.matcher(line);
			if (matcher.matches()) {
				result = matcher.group(1);
				break;
			}
		}
		if (result.equals("")) {
			Shell shell = Display.getDefault().getActiveShell();
			MessageDialog.openInformation(shell,
					"Maestro StackOverflow Search",
					"コンソール内でExceptionが見つかりませんでした。\nException name not found in the console");
		}
		return result;
	}

	/**
	 * 検索結果を処理し、エディタで指定された行をオープンする。\n
	 * 本メソッドは、JavaStackTraceHyperlinkのもの((super.startSourceSearchでのiterator))を
	 * オーバーライドしている。
	 * 
	 * @param sourceElement
	 *            検索結果を格納する。
	 * @param typeName
	 *            クラス名を示す。
	 * @param lineNumber
	 *            実際のエディタ上の行番号。
	 */
	protected void processSearchResult(Object sourceElement, String typeName, int lineNumber) {
		// Read before the editor opens, while consoleLineNumber still points at the frame's
		// console line; an empty name is passed on when none was found.
		String expName = getExceptionName();
		IDebugModelPresentation pres = JDIDebugUIPlugin.getDefault().getModelPresentation();
		IEditorInput editorInput = pres.getEditorInput(sourceElement);

		if (editorInput == null) {
			return;
		}

		String editorId = pres.getEditorId(editorInput, sourceElement);
		if (editorId == null) {
			return;
		}

		try {
			IEditorPart part = JDIDebugUIPlugin.getActivePage().openEditor(
					editorInput, editorId);
			if (part instanceof ITextEditor) {
				if (lineNumber >= 0) {
					ITextEditor editor = (ITextEditor) part;
					IDocumentProvider provider = editor.getDocumentProvider();
					provider.connect(editorInput);
					IDocument document = provider.getDocument(editorInput);
					try {
						// lineNumber is the one-based line of the trace; document lines are
						// zero-based.
						IRegion line = document.getLineInformation(lineNumber - 1);
						editor.selectAndReveal(line.getOffset(),
								line.getLength());
					} catch (BadLocationException e) {
						MessageDialog.openInformation(
								JDIDebugUIPlugin.getActiveWorkbenchShell(),
								ConsoleMessages.JavaStackTraceHyperlink_0,
								NLS.bind("{0}{1}{2}", new String[] {
										lineNumber + "", //$NON-NLS-2$
										ConsoleMessages.JavaStackTraceHyperlink_1,
										typeName }));
					}
					provider.disconnect(editorInput);
					MaestroHandler handler = new MaestroHandler();
					handler.executeFromConsole(expName, lineNumber, editor);
				}
			}
		} catch (CoreException e1) {
			JDIDebugUIPlugin.statusDialog(e1.getStatus());
		}
	}
}
